/*
 * Saves a playback position for a file into recent-media storage when run. The record is looked up
 * by id when one is given (-1 means none), then by path, and is created otherwise. Its path,
 * position and time are then overwritten and it is saved.
 */
package app.playlist;

import com.bridania.xdplayer.content.RecentMediaStorage;

public class RecentBeanUpdater implements Runnable
{
    public final RecentMediaStorage storage;
    public final int id;
    public final String path;
    public final long position;
    
    public RecentBeanUpdater(final RecentMediaStorage storage, final int id, final String path, final long position) {
        this.storage = storage;
        this.id = id;
        this.path = path;
        this.position = position;
    }
    
    @Override
    public void run() {
        RecentMediaStorage.DBBean bean = null;
        if (this.id != -1) {
            bean = this.storage.findById(this.id);
        }
        // An id with no stored record falls back to the path lookup.
        if (bean == null) {
            bean = this.storage.findByPath(this.path, true);
        }
        if (bean == null) {
            bean = new RecentMediaStorage.DBBean();
        }
        bean.path = this.path;
        bean.lastPosition = this.position;
        // Saving a position is a play: it becomes the record's last played time.
        bean.lastPlayedTime = System.currentTimeMillis();
        this.storage.save(bean);
    }
}
