/*
 * Copies loaded media info into the player's current playlist; MediaInfoLoadTask posts it to the
 * main thread. Each non-null playlist bean whose path is a key in the map takes that entry's extra
 * info, last position, last played time and duration. Beans without an entry keep their values.
 * Nothing happens if the activity is finishing or has no dialog host or playlist.
 */
package app.ui.listeners;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.PlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.player.page.DialogHost;

public class PlaylistInfoUpdater implements Runnable {

    public final PlayerActivity activity;
    public final HashMap infoMap;
    /**
     * Refers to the same map as infoMap; lookups go through this field.
     */
    public final HashMap cachedInfo;

    public PlaylistInfoUpdater(PlayerActivity activity, HashMap map) {
        this.activity = activity;
        this.infoMap = map;
        this.cachedInfo = infoMap;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            DialogHost host = activity.dialogHost;
            if (host != null) {
                ArrayList<VideoPlayListBean> playlist = host.playlist;
                if (playlist != null) {
                    for (VideoPlayListBean bean : playlist) {
                        if (bean != null) {
                            // The lookup is by path, the same key MediaInfoLoadTask uses when it
                            // builds the map.
                            VideoPlayListBean info = (VideoPlayListBean) cachedInfo.get(bean.path);
                            if (info != null) {
                                bean.exInfo = info.exInfo;
                                bean.lastPosition = info.lastPosition;
                                bean.lastPlayedTime = info.lastPlayedTime;
                                bean.duration = info.duration;
                            }
                        }
                    }
                }
            }
        }
    }
}
