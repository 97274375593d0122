/*
 * Drives a FileListFragment's UI through an unlock run by FileOperationHelper. Progress appears on
 * onReadComplete. On success the unlocked entries are removed from the current folder, the list
 * redraws, a snackbar gives the count and a Flag event is posted. Success and error both clear
 * operationHelper; onPdfReady keeps it and reattaches it to the fragment with request code 52131.
 */
package app.music.ui;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.Iterator;
import java.util.List;

import app.playlist.FileOperationHelper;
import app.playlist.FolderItem;
import app.playlist2.FileUtils;
import app.playlist2.Flag;

import org.greenrobot.eventbus.EventBus;

import player.videoplayer.xdplayer.R;

public class VideoUnlockCallback implements FileOperationHelper.ResultListener {
    public final FileListFragment fragment;

    public VideoUnlockCallback(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReadComplete() {
        if (fragment.isAlive()) {
            fragment.showProgress(R.string.unlock, true);
        }
    }

    @Override
    public void onError(String error) {
        // Cleared before the isAlive check, so a dead fragment does not keep the helper.
        fragment.operationHelper = null;
        if (fragment.isAlive()) {
            FileUtils.showToastResource(R.string.unlock_failed);
            fragment.hideProgress();
        }
    }

    @Override
    public void onFilesReady(List<MediaFileInfo> files) {
        fragment.operationHelper = null;
        if (fragment.isAlive()) {
            fragment.hideProgress();
            FolderItem currentFolder = fragment.currentFolder;
            if (currentFolder != null && currentFolder.files != null) {
                // An Iterator allows removing entries during the walk without a
                // ConcurrentModificationException.
                Iterator<MediaFileInfo> iterator = currentFolder.files.iterator();
                while (iterator.hasNext()) {
                    // Entries are removed when their path is in selectedPaths, not by matching the
                    // returned list; that list only supplies the count for the message.
                    if (fragment.selectedPaths.contains(iterator.next().path)) {
                        iterator.remove();
                    }
                }
            }
            fragment.refreshList();
            String message = fragment.getString(R.string.unlock_video_success, files.size()) +
                    " " +
                    fragment.getString(R.string.unlock_video_desc2);
            FileUtils.showSnackbarText(fragment.getView(), message);
            EventBus.getDefault().post(new Flag());
        }
    }

    @Override
    public void onPdfReady(String path) {
        if (fragment.isAlive()) {
            fragment.hideProgress();
            if (fragment.operationHelper != null) {
                // Marks the permission request as pending before the helper is attached with its
                // request code.
                fragment.pendingPermissionRequest = true;
                fragment.operationHelper.attachFragment(fragment, 52131);
            }
        }
    }
}
