/*
 * Handles rename-dialog callbacks for a VideoFolderFragment: it shows and hides the fragment's
 * progress and, after a rename, rewrites cached folder and file paths so the list matches the new
 * name. Each callback checks owner.isAlive() before touching the UI. The failure and success paths
 * clear owner.renameDialog before that check, so the reference is dropped even when the screen is
 * gone. A finished rename is also recorded in HideListFragment.scanDefaults and posted on the
 * EventBus as a LabeledOption.
 */
package app.music.ui;

import com.bridania.xdplayer.content.MediaFileInfo;

import app.context.AppContext;
import app.playlist.FolderItem;
import app.playlist.PathCollator;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;
import app.playlist2.LabeledOption;
import app.playlist2.MediaInfoUtils;
import app.playlist2.RenameDialog;
import app.playlist2.SdCardPermissionHelper;

import org.greenrobot.eventbus.EventBus;

import player.videoplayer.xdplayer.R;

public class RenameTaskListener implements RenameDialog.RenameListener {
    public final VideoFolderFragment owner;

    public RenameTaskListener(VideoFolderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRenameRequested() {
        if (!owner.isAlive()) return;
        owner.hideProgress();
        RenameDialog renameDialog = owner.renameDialog;
        if (renameDialog != null) {
            // Helper is created lazily on first use
            if (renameDialog.permissionHelper == null) {
                // The permission helper is created on first use, bound to the dialog and its
                // target, and kept on the dialog for later calls.
                renameDialog.permissionHelper = new SdCardPermissionHelper(renameDialog,
                        renameDialog.target);
            }
            renameDialog.permissionHelper.showSdCardTips(owner);
        }
    }

    @Override
    public void onRenameFailed() {
        owner.renameDialog = null;
        if (!owner.isAlive()) return;
        owner.hideProgress();
        FileUtils.showToastResource(R.string.rename_failed);
    }

    @Override
    public void onRenameStarted() {
        if (!owner.isAlive()) return;
        owner.showProgress(R.string.rename, true);
    }

    @Override
    public void onRenamed(String src, String dst, Object extra) {
        owner.renameDialog = null;
        if (!owner.isAlive()) return;
        owner.hideProgress();
        if (owner.folders != null && src != null && dst != null) {
            // The trailing slash keeps siblings that share a prefix from matching: renaming
            // /sdcard/A to /sdcard/B turns /sdcard/A/sub into /sdcard/B/sub but leaves /sdcard/AB
            // alone.
            String srcPrefix = src.endsWith("/") ? src : src + "/";
            for (FolderItem folderItem : owner.folders) {
                if (folderItem == null || folderItem.path == null) continue;
                if (folderItem.path.equals(src)) {
                    folderItem.path = dst;
                    folderItem.name = FileFormatter.getFileName(folderItem.path);
                } else if (folderItem.path.startsWith(srcPrefix)) {
                    folderItem.path = dst + folderItem.path.substring(src.length());
                }
                // Runs for every folder, renamed or not, with its current path.
                PathCollator.refreshPath(folderItem.path, false);
                if (folderItem.files != null) {
                    for (MediaFileInfo video : folderItem.files) {
                        String fileSrcPath = video.path;
                        // Files under src get the same prefix swap, and all others keep their
                        // path.
                        String fileDstPath = fileSrcPath != null
                                && (fileSrcPath.equals(src) || fileSrcPath.startsWith(srcPrefix))
                                ? dst + fileSrcPath.substring(src.length())
                                : fileSrcPath;
                        video.setPath(fileDstPath);
                        video.name = FileFormatter.getFileName(fileDstPath);
                        // The old and the new path are both scanned for each file, including files
                        // whose path did not change.
                        MediaInfoUtils.scanMediaFile(AppContext.application, fileSrcPath);
                        MediaInfoUtils.scanMediaFile(AppContext.application, fileDstPath);
                    }
                }
            }
        }
        // Recorded even when no folders are loaded.
        HideListFragment.scanDefaults.put(src, dst);
        EventBus.getDefault().post(new LabeledOption(src, dst, true));
        if (owner.adapter != null) {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
