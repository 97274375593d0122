package app.music.ui;

import android.content.DialogInterface;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.ArrayList;
import java.util.Set;

import app.playlist2.Analytics;

/**
 * The "lock" answer of the search result's lock dialog: the videos move into the private folder
 * and leave the library and the results.
 */
public class LockVideosListener implements DialogInterface.OnClickListener {
    public final FolderFragment fragment;
    public final ArrayList<MediaFileInfo> files;

    public LockVideosListener(FolderFragment fragment, ArrayList<MediaFileInfo> files) {
        this.fragment = fragment;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!fragment.isAlive() || files.isEmpty()) {
            return;
        }
        Analytics.logEvent(fragment.screenName, "lockVideo/Yes");
        fragment.lockTask = new VideoLockTask(fragment, files, new VideoLockTask.LockCallback() {
            @Override
            public void onLocked(Set<String> lockedPaths) {
                fragment.lockTask = null;
                fragment.removeFiles(lockedPaths);
            }
        });
        fragment.lockTask.start();
    }
}
