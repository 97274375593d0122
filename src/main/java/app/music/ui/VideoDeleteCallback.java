/*
 * Handles the stages of a delete run by SdCardTipDialog for the music folder screen
 * (MusicFolderFragment). A single progress dialog is created lazily and reused. On success the
 * deleted paths are pruned from both the shared PlaybackManager playlist and the fragment's folder
 * list before the content is refreshed. When access is needed, the prompt comes from the
 * fragment's deleteTask. On failure an alert is shown. The two terminal callbacks clear deleteTask
 * before checking whether the fragment is alive.
 */
package app.music.ui;

import androidx.appcompat.app.AlertDialog;

import com.bridania.inplayer.bean.VideoPlayListBean;

import java.util.Iterator;

import app.audio.player.PlaybackManager;
import app.playlist2.ColoredProgressDialog;
import app.playlist2.FileUtils;
import app.playlist2.SdCardTipDialog;

import player.videoplayer.xdplayer.R;

public class VideoDeleteCallback implements SdCardTipDialog.PermissionCallback {

    public final MusicFolderFragment fragment;

    public VideoDeleteCallback(MusicFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckStart() {
        if (!fragment.isAlive()) {
            return;
        }
        // Built only once, non-cancelable and indeterminate; later starts only reset the message
        // and show it again.
        if (fragment.progressDialog == null) {
            (fragment.progressDialog = new ColoredProgressDialog(fragment.getActivity())).setCancelable(false);
            fragment.progressDialog.setIndeterminate(true);
        }
        String message = fragment.getResources().getString(R.string.delete) + "...";
        fragment.progressDialog.setMessage(message);
        fragment.progressDialog.show();
    }

    @Override
    public void onAccessible() {
        fragment.deleteTask = null;
        if (!fragment.isAlive()) {
            return;
        }
        fragment.dismissProgressDialog();
        //Remove from local video playlist
        if (PlaybackManager.getInstance() != null) {
            if (PlaybackManager.getInstance().playlist != null) {
                VideoPlayListBean temp;
                // The size is re-read each pass because removal shrinks the list, and i-- rechecks
                // the slot the next item moves into. For example, with [a, b, c] and a, b
                // selected, a is removed at i=0, then b, now at index 0, is removed, and c stays.
                for (int i = 0; i < PlaybackManager.getInstance().playlist.size(); i++) {
                    temp = PlaybackManager.getInstance().playlist.get(i);

                    if (fragment.selectedPaths.contains(temp.path)) {
                        PlaybackManager.getInstance().playlist.remove(temp);
                        i--;
                    }
                }
            }

            // Runs after pruning so the current index is worked out against the shortened
            // playlist.
            PlaybackManager.getInstance().updateCurrentIndex();
        }

        if (fragment.folders != null) {
            Iterator<MusicFolderFragment.FolderItem> iterator = fragment.folders.iterator();
            while (iterator.hasNext()) {
                MusicFolderFragment.FolderItem folderItem = iterator.next();
                if (fragment.selectedPaths.contains(folderItem.path)) {
                    iterator.remove();
                }
            }
        }
        fragment.exitSelectMode();

        fragment.refreshContent();
        // The empty view is shown only when no folders remain after the refresh.
        if (fragment.folders.isEmpty()) {
            fragment.showEmptyView();
        }
        FileUtils.showSnackbar(fragment.getView(), R.string.delete_success);
    }

    @Override
    public void onPermissionNeeded() {
        if (!fragment.isAlive()) {
            return;
        }
        fragment.dismissProgressDialog();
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
        fragment.dismissProgressDialog();
        // On failure select mode is still left, so the selection does not stay on screen behind
        // the alert.
        fragment.exitSelectMode();

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.delete_failed);
        builder.setMessage(R.string.delete_failed_cant_write);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
}
