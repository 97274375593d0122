/*
 * Worker lookup of recent-media records for a list of paths. Each path is queried from
 * RecentMediaStorage, and paths that have a record go into a map keyed by path. The map is posted
 * as message 0 to the fragment's messageHandler.
 */
package app.music.ui;

import app.context.AppContext;

import com.bridania.xdplayer.content.RecentMediaStorage;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentMediaLoadTask implements Runnable {

    public final SearchPanelFragment fragment;

    public final ArrayList paths;

    public RecentMediaLoadTask(SearchPanelFragment fragment, ArrayList paths) {
        this.fragment = fragment;
        this.paths = paths;
    }

    @Override
    public void run() {
        // Load from database for each item
        final RecentMediaStorage storage = new RecentMediaStorage(AppContext.application);
        final HashMap<String, RecentMediaStorage.DBBean> recentMediaMap = new HashMap<>();
        // The raw list is cast to strings. Paths without a stored record are left out, so empty
        // input or no matches posts an empty map rather than null.
        for (String path : (ArrayList<String>) paths) {
            final RecentMediaStorage.DBBean bean = storage.findByPath(path);
            if (bean != null) {
                recentMediaMap.put(path, bean);
            }
        }
        fragment.messageHandler.obtainMessage(0, recentMediaMap).sendToTarget();
    }
}
