/*
 * Runs after a media file has been deleted, updating the search panel's folder listing and a
 * stored count. It stops early if the fragment is not alive. Otherwise it hides the progress
 * indicator, removes every list entry whose path equals the deleted file's path, and rebuilds the
 * adapter. It then shows a success snackbar and lowers the media_size preference by one.
 */
package app.music.ui;

import android.preference.PreferenceManager;

import app.context.AppContext;
import app.playlist2.FileUtils;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.Iterator;

import player.videoplayer.xdplayer.R;

public class DeleteMediaTask implements Runnable {

    public final SearchPanelFragment fragment;

    public final MediaFileInfo mediaInfo;

    public DeleteMediaTask(SearchPanelFragment fragment, MediaFileInfo mediaInfo) {
        this.fragment = fragment;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void run() {
        // Stops here when the fragment reports it is not alive, so none of the UI or preference
        // steps below run.
        if (!fragment.isAlive()) {
            return;
        }
        fragment.dismissProgress();
        if (fragment.folder != null && fragment.folder.files != null) {
            // An explicit iterator lets matching entries be removed while walking the list;
            // removing through the list in a for-each loop would throw
            // ConcurrentModificationException. Every entry with an equal path is removed, not only
            // the first.
            for (final Iterator<MediaFileInfo> itr = fragment.folder.files.iterator(); itr.hasNext(); ) {
                final MediaFileInfo item = itr.next();
                if (mediaInfo.path.equals(item.path)) {
                    itr.remove();
                }
            }
            fragment.createAdapter().notifyDataSetChanged();
        }
        FileUtils.showSnackbar(fragment.getView(), R.string.delete_success);
        // Reads media_size (0 when absent) and writes it back one lower, so a count of 5 becomes 4
        // and a missing value becomes -1.
        PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                .edit().putInt("media_size", PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                        .getInt("media_size", 0) - 1).apply();
    }
}
