/*
 * Finishes deleting a song from the music player. It removes the entry with the deleted path from
 * the playback queue, refreshes the current index and the playlist count view, and tells media
 * storage and event listeners about the deletion. If the queue ends up empty, it stops playback
 * and closes the screen, then shows a toast with how many songs were removed. The target path is
 * read from the activity's deletePath, and nothing happens if the activity is destroyed or
 * finishing.
 */
package app.ui.listeners;

import android.widget.Toast;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.MusicPlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.audio.player.PlaybackManager;
import app.playlist2.events.MusicDeleteEvent;
import app.playlist2.MediaInfoUtils;

import player.videoplayer.xdplayer.R;

public class DeleteSongTask implements Runnable {

    public final MusicPlayActivity activity;

    public DeleteSongTask(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.dismissProgress();
            List<VideoPlayListBean> list = new ArrayList<>();
            if (PlaybackManager.getInstance().playlist != null) {
                int count = PlaybackManager.getInstance().playlist.size();
                // The loop breaks on the first matching path, so list holds either zero or one
                // entry.
                for (int i = 0; i < count; i++) {
                    VideoPlayListBean data = PlaybackManager.getInstance().playlist.get(i);
                    if (data.path.equals(activity.deletePath)) {
                        list.add(data);
                        break;
                    }
                }
                if (list.size() > 0) {
                    // removeAll drops every queue element equal to the matched bean.
                    PlaybackManager.getInstance().playlist.removeAll(list);
                }
            }

            // The current index is refreshed even when nothing was removed.
            PlaybackManager.getInstance().updateCurrentIndex();
            ArrayList<VideoPlayListBean> playlist = PlaybackManager.getInstance().playlist;

            if (activity.playListDialogHelper != null && activity.playListDialogHelper.countView != null) {
                activity.playListDialogHelper.countView.setText(playlist != null ? playlist.size() + "" : "0");
            }

            MediaInfoUtils.notifyFileDeleted(activity, activity.deletePath);
            EventBus.getDefault().post(new MusicDeleteEvent(activity.deletePath));

            // A missing or empty queue stops playback and finishes the activity; the toast below
            // still runs afterwards.
            if (playlist == null || playlist.size() == 0) {
                PlaybackManager.getInstance().stop(activity, true);
                activity.finish();
            }

            Toast.makeText(activity, activity.getResources().getString(list.size() > 1 ? R.string.songs_deleted : R.string.song_deleted, list.size()), Toast.LENGTH_SHORT).show();
        }
    }
}
