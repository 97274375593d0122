/*
 * Runs after a confirmed delete of the current item. It posts events for the deleted path. Then it
 * either closes the activity, when the playlist has at most one entry or play-next is off, or
 * removes the path from the playlist, plays the entry that moved into its slot and updates the
 * count view. It ends with a success toast.
 */
package app.player.page;

import android.widget.TextView;

import com.bridania.inplayer.bean.VideoPlayListBean;

import app.utils.PreferenceUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.context.AppContext;
import app.playlist2.FileUtils;
import app.playlist2.Flag;
import app.playlist2.PlayEvent;

import player.videoplayer.xdplayer.R;

public class PlaylistDeleteTask implements Runnable {
    public final DialogHost host;
    public final List paths;

    public PlaylistDeleteTask(DialogHost host, List paths) {
        this.host = host;
        this.paths = paths;
    }

    @Override
    public void run() {
        if (host.finished) {
            return;
        }
        // 更新界面
        String path = (String) paths.get(0);
        if (!host.isFromLibrary()) {
            EventBus.getDefault().post(new Flag());
        }
        PlayEvent event = new PlayEvent();
        event.path = path;
        EventBus.getDefault().post(event);
        // 播放下一个
        if (host.playlist != null && host.playlist.size() > 1) {
            // The playNext preference counts as true when unset.
            if (!PreferenceUtils.getPreferences(AppContext.application).getBoolean("playNext", true)) {
                host.exiting = true;
                host.audioMode = false;
                host.activity.finish();
                FileUtils.showToastResource(R.string.delete_success);
                return;
            }
            Iterator<VideoPlayListBean> iterator = host.playlist.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                if (path.equals(iterator.next().path)) {
                    iterator.remove();
                    // After the removal, the following entry sits at index. If the deleted item
                    // was last, index equals the new size and wraps to 0; for example, deleting
                    // item 2 of 3 plays item 0.
                    if (index == host.playlist.size()) {
                        index = 0;
                    }
                    host.playlist.get(index).lastPosition = -1;
                    host.uri = null;
                    host.currentItem = null;
                    host.playAt(index, true);

                    if (host.playListView != null) {
                        TextView count = (TextView) host.playListView.findViewById(R.id.play_list_count);
                        if (count != null) {
                            count.setText(String.valueOf(host.playlist.size()));
                        }
                    }
                    // The continue skips index++, because the next element now occupies this
                    // index.
                    continue;
                }
                index++;
            }

        } else {
            host.exiting = true;
            host.audioMode = false;
            host.activity.finish();
        }
        FileUtils.showToastResource(R.string.delete_success);
    }
}
