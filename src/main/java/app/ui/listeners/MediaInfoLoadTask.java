/*
 * Gathers playback details for a set of files, then hands the results to the main thread so the
 * player can merge them into its playlist. Each file gets a fresh bean that is filled from its
 * recent-media record. If there is no record, only a duration probed from the file is set. Results
 * are keyed by path, and the loop returns early, posting nothing, once the activity is finishing.
 */
package app.ui.listeners;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.bridania.xdplayer.content.RecentMediaStorage;

import java.io.File;
import java.util.HashMap;

import app.context.AppContext;
import app.playlist2.MediaInfoUtils;

public class MediaInfoLoadTask implements Runnable {

    public final PlayerActivity activity;

    public final File[] files;
    public final String path;
    /**
     * Record already loaded for path; it is reused so that file is not looked up again.
     */
    public final RecentMediaStorage.DBBean bean;

    public MediaInfoLoadTask(PlayerActivity activity, File[] files, String path, RecentMediaStorage.DBBean bean) {
        this.activity = activity;
        this.files = files;
        this.path = path;
        this.bean = bean;
    }

    @Override
    public final void run() {
        HashMap<String, VideoPlayListBean> map = new HashMap<>();
        RecentMediaStorage storage = new RecentMediaStorage(AppContext.application);
        for (File file : files) {
            if (activity.isFinishing()) {
                return;
            }
            VideoPlayListBean data = new VideoPlayListBean();
            RecentMediaStorage.DBBean record;
            // The file that matches path takes the supplied record instead of a database lookup;
            // if that record is null, the file falls back to probing its duration.
            if (path.equals(file.getPath())) {
                record = bean;
            } else {
                record = storage.findByPath(file.getPath());
            }
            if (record != null) {
                data.duration = record.duration;
                data.exInfo = record.exInfo;
                data.lastPosition = record.lastPosition;
                data.lastPlayedTime = record.lastPlayedTime;
            } else {
                data.duration = MediaInfoUtils.getDuration(file.getPath());
            }
            // A repeated path overwrites the earlier entry, so each path maps to a single bean.
            map.put(file.getPath(), data);
        }
        AppContext.instance.runOnMainThread(new PlaylistInfoUpdater(activity, map));
    }
}
