/*
 * Reacts to RenameDialog progress for a FileListFragment. It shows progress when a rename starts,
 * hides it and shows a toast on failure, and shows the SD card tips when a rename asks for access.
 * On success it updates the current folder's entries, posts a LabeledOption event and rebinds the
 * list. The fragment's renameDialog reference is cleared on success and on failure.
 */
package app.music.ui;

import com.bridania.xdplayer.content.MediaFileInfo;

import app.context.AppContext;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;
import app.playlist2.LabeledOption;
import app.playlist2.MediaInfoUtils;
import app.playlist2.RenameDialog;
import app.playlist2.SdCardPermissionHelper;

import org.greenrobot.eventbus.EventBus;

import app.playlist.FolderItem;

import player.videoplayer.xdplayer.R;

public class RenameCallback implements RenameDialog.RenameListener {
    public final FileListFragment owner;

    public RenameCallback(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRenamed(String oldPath, String newPath, Object tag) {
        // Cleared before the isAlive check, so the dialog reference is released even for a dead
        // fragment.
        owner.renameDialog = null;
        if (!owner.isAlive()) {
            return;
        }

        owner.hideProgress();
        FolderItem currentFolder = owner.currentFolder;
        // point the renamed item at its new path
        if (currentFolder != null && oldPath != null && newPath != null) {
            if (currentFolder.files != null) {
                // Every entry in the folder is passed to setPath, gets its name recomputed and is
                // scanned, not just the renamed one. Paths match case-insensitively, so
                // "/a/Song.mp3" matches an oldPath of "/a/song.mp3".
                for (MediaFileInfo song : currentFolder.files) {
                    String oldSongPath = song.path;

                    if (oldSongPath != null && oldSongPath.equalsIgnoreCase(oldPath)) {
                        oldSongPath = newPath;
                    }

                    song.setPath(oldSongPath);
                    song.name = FileFormatter.getFileName(oldSongPath);
                    MediaInfoUtils.scanMediaFile(AppContext.application, oldSongPath);
                }
            }
        }
        // Posted even when the folder could not be updated.
        EventBus.getDefault().post(new LabeledOption(oldPath, newPath, false));

        FileListFragment.FileAdapter adapter = owner.fileAdapter;

        if (adapter != null) {
            // Rebinds every row with a RefreshPayload rather than replacing the data.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), owner.new RefreshPayload(null));
        }

        // Scans the old path as well, after the event has been posted.
        MediaInfoUtils.scanMediaFile(AppContext.application, oldPath);
    }

    @Override
    public void onRenameStarted() {
        if (owner.isAlive()) {
            owner.showProgress(R.string.rename, true);
        }
    }

    @Override
    public void onRenameFailed() {
        owner.renameDialog = null;
        if (owner.isAlive()) {
            owner.hideProgress();
            FileUtils.showToastResource(R.string.rename_failed);
        }
    }

    @Override
    public void onRenameRequested() {
        if (owner.isAlive()) {
            owner.hideProgress();
            RenameDialog renameDialog = owner.renameDialog;
            if (renameDialog != null) {
                SdCardPermissionHelper sdCardPermissionHelper = renameDialog.permissionHelper;

                if (sdCardPermissionHelper == null) {
                    // Created on first need and stored on the dialog, so later requests reuse it.
                    sdCardPermissionHelper = new SdCardPermissionHelper(renameDialog, renameDialog.target);
                    renameDialog.permissionHelper = sdCardPermissionHelper;
                }

                sdCardPermissionHelper.showSdCardTips(owner);
            }
        }
    }
}
