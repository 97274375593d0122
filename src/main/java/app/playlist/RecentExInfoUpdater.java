/*
 * Sets the extra-info mode on the recent-media record for a path when run. A path with no record
 * is left alone, and a record without extra info first gets a new ExInfo.
 */
package app.playlist;

import com.bridania.xdplayer.content.RecentMediaStorage;

public class RecentExInfoUpdater implements Runnable
{
    public final RecentMediaStorage storage;
    public final String path;
    public final int mode;
    
    public RecentExInfoUpdater(final RecentMediaStorage storage, final String path, final int mode) {
        this.storage = storage;
        this.path = path;
        this.mode = mode;
    }
    
    @Override
    public void run() {
        final RecentMediaStorage.DBBean bean = this.storage.findByPath(this.path, true);
        if (bean != null) {
            if (bean.exInfo == null) {
                bean.exInfo = new RecentMediaStorage.ExInfo();
            }
            bean.exInfo.mode = this.mode;
            this.storage.save(bean);
        }
    }
}
