/*
 * Drives the video folder screen through the stages of a delete run by SdCardTipDialog. At the
 * start it shows progress. On success it removes the deleted folders from the fragment's list and
 * reloads. When access is needed it shows the dialog's prompt. On failure it shows an alert. It
 * shares state with VideoFolderFragment: selectedPaths names the folders being deleted and
 * deleteTask holds the running dialog. Each callback does nothing to the UI once isAlive() reports
 * the fragment gone.
 */
package app.music.ui;

import java.util.Iterator;

import app.playlist.FolderItem;
import app.playlist2.FileUtils;
import app.playlist2.SdCardTipDialog;

import player.videoplayer.xdplayer.R;

public class FolderDeleteCallback implements SdCardTipDialog.PermissionCallback {

    public final VideoFolderFragment fragment;

    public FolderDeleteCallback(VideoFolderFragment f) {
        fragment = f;
    }

    @Override
    public void onCheckStart() {
        if (!fragment.isAlive()) {
            return;
        }
        fragment.showProgress(R.string.delete, true);
    }

    @Override
    public void onAccessible() {
        // Cleared before the liveness check, so a finished task is dropped even when the fragment
        // is already gone.
        fragment.deleteTask = null;
        if (!fragment.isAlive()) {
            return;
        }
        fragment.hideProgress();


        if (fragment.folders != null) {
            Iterator<FolderItem> iterator = fragment.folders.iterator();
            while (iterator.hasNext()) {
                FolderItem folderItem = iterator.next();
                // Only folders whose path is in selectedPaths are removed, through the iterator so
                // the list can shrink while it is walked.
                if (fragment.selectedPaths.contains(folderItem.path)) {
                    iterator.remove();
                }
            }
        }
        // Select mode is left only after the loop, which still reads selectedPaths.
        fragment.exitSelectMode();
        fragment.showEmptyView();

        // The refresh spinner is turned on before refreshContent(false) reloads the list.
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.setRefreshing(true);
        }
        fragment.refreshContent(false);

        FileUtils.showSnackbar(fragment.rootView, R.string.delete_success);
    }

    @Override
    public void onPermissionNeeded() {
        if (!fragment.isAlive()) {
            return;
        }
        fragment.hideProgress();
        // deleteTask is kept here, unlike the terminal callbacks, because it is the dialog that
        // shows the prompt.
        SdCardTipDialog tipDialog = fragment.deleteTask;
        if (tipDialog != null) {
            tipDialog.showFragmentPrompt(fragment, 51875);
        }
    }

    @Override
    public void onFailed() {
        fragment.deleteTask = null;
        if (!fragment.isAlive()) {
            return;
        }
        fragment.hideProgress();
        fragment.showEmptyView();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.delete_failed);
        builder.setMessage(R.string.delete_failed_cant_write);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
}
