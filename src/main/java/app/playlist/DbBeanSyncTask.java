/*
 * Copies a stored recent-media record onto the matching in-memory file entry in the shared folder
 * list of MediaStore2, so that the entry carries the record and its size.
 */
package app.playlist;

import app.storage.MediaStore2;

import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.RecentMediaStorage;

import java.util.List;

public final class DbBeanSyncTask implements Runnable {
    public final RecentMediaStorage.DBBean bean;

    @Override
    public final void run() {
        RecentMediaStorage.DBBean dbBean = this.bean;
        List<FolderItem> folders = MediaStore2.folders;
        if (folders != null) {
            for (FolderItem folder : folders) {
                if (folder != null) {
                    List<MediaFileInfo> files = folder.files;
                    if (files != null) {
                        // attach the bean to the first file with the same path
                        for (MediaFileInfo mFileInfo : files) {
                            // Paths must match exactly, and the bean's path must not be null or
                            // this throws. Only the first match across all folders is updated, and
                            // then the search stops.
                            if (dbBean.path.equals(mFileInfo.path)) {
                                mFileInfo.dbBean = dbBean;
                                mFileInfo.setSize(dbBean.size);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public DbBeanSyncTask(RecentMediaStorage.DBBean bean) {
        this.bean = bean;
    }
}
