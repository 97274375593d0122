/*
 * Moves playlists between the app's plist.db, a copy on shared storage and the legacy migration.
 * applyPlaylists merges migrated drafts into PlayListManager. exportDatabase copies plist.db out
 * to dbPath and keeps the earlier copy at backupPath, and restoreDatabase copies one of them back
 * when plist.db is absent. The PlaylistDao.changed flag ties these together: writes set it,
 * scheduleSync queues work only while it is set, and a successful export clears it.
 */
package app.playlist;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;
import com.bridania.xdplayer.content.PlayListManager.PlayListBean;

import app.context.AppContext;
import app.playlist2.FileUtils;

import app.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PlaylistSync
{
    /**
     * Created on the first scheduleSync call that finds changes; with a single thread, queued
     * syncs run one after another in order.
     */
    public static Executor executor;
    public static boolean syncPending;
    public static final String dbPath;
    public static final String backupPath;

    static {
        dbPath = PreferenceUtils.getStorageRoot() + "/.data/.plist.db";
        backupPath = PreferenceUtils.getStorageRoot() + "/.data/.plist.db.bak";
    }

    /**
     * Merges drafts into the loaded playlists by name. A named draft adds its entries to the
     * existing playlist with the same title, or to a new playlist that is created and put in the
     * map, so later drafts with that title join it. Special drafts go into the default playlist,
     * and their paths are also appended to playlistPaths; with no default playlist they are
     * dropped. Drafts whose videos were never set are skipped.
     */
    public static void applyPlaylists(final ArrayList<PlaylistDraft> list) {
        System.currentTimeMillis();
        final PlayListManager playListManager = PlayListManager.getInstance();
        playListManager.ensureLoaded();
        final ArrayList<PlayListBean> playLists = playListManager.playLists;
        final HashMap hashMap = new HashMap();
        PlayListBean playlistPaths = null;
        for (final PlayListBean playListBean : playLists) {
            // If several playlists report isDefault, the last one wins; the default is kept out of
            // the name map.
            if (playListBean.isDefault()) {
                playlistPaths = playListBean;
            }
            else {
                hashMap.put(playListBean.name, playListBean);
            }
        }
        for (final PlaylistDraft playlistDraft : list) {
            final ArrayList videos = playlistDraft.videos;
            if (videos == null) {
                continue;
            }
            if (!playlistDraft.special) {
                PlayListBean clone;
                if ((clone = (PlayListBean)hashMap.get(playlistDraft.title)) == null) {
                    clone = new PlayListBean();
                    clone.name = playlistDraft.title;
                    playListManager.addPlayList(clone);
                    hashMap.put(clone.name, clone);
                }
                playListManager.showAddMessage(playListManager.addVideos(clone, (ArrayList)playlistDraft.videos, false), null);
            }
            else {
                if (playlistPaths == null) {
                    continue;
                }
                playListManager.showAddMessage(playListManager.addVideos(playlistPaths, (ArrayList)videos, false), null);
                final Iterator<VideoPlayListBean> iterator2 = playlistDraft.videos.iterator();
                while (iterator2.hasNext()) {
                    playListManager.playlistPaths.add(iterator2.next().path);
                }
            }
        }
    }

    // copies the database out to storage, keeping the previous copy as backup
    public static void exportDatabase() {
        // Nothing happens unless the internal plist.db exists.
        final File databasePath = AppContext.instance.getDatabasePath("plist.db");
        final File file = new File(PlaylistSync.dbPath);
        if (databasePath.exists()) {
            final File parentFile = file.getParentFile();
            if (file.exists()) {
                // Returns when nothing was written since the last export, or when both files share
                // a modification time. For example, with changed false it returns even if the
                // times differ.
                if (!PlaylistDao.changed.get() || file.lastModified() == databasePath.lastModified()) {
                    return;
                }
                // The previous export becomes the backup before the new copy is written, so a
                // failed copy still leaves the backup in place.
                file.renameTo(new File(PlaylistSync.backupPath));
            }
            else if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // A failed copy deletes the partial target and leaves changed set, so a later call
            // tries again.
            if (!FileUtils.copyFile(databasePath, file)) {
                file.delete();
            }
            else {
                PlaylistDao.changed.set(false);
            }
        }
    }

    /**
     * Acts only when plist.db is missing, preferring the primary copy and falling back to the
     * backup. It must run before PlaylistDbHelper opens the database, since opening creates the
     * file and this method then does nothing.
     */
    public static void restoreDatabase() {
        final File databasePath = AppContext.instance.getDatabasePath("plist.db");
        if (!databasePath.exists()) {
            final File file = new File(PlaylistSync.dbPath);
            if (file.exists()) {
                FileUtils.copyFile(file, databasePath);
                return;
            }
            final File file2 = new File(PlaylistSync.backupPath);
            if (file2.exists()) {
                FileUtils.copyFile(file2, databasePath);
            }
        }
    }

    /**
     * Queues PlaylistSyncTask.instance only while changed is set; if nothing was written, no
     * executor is created.
     */
    public static void scheduleSync() {
        if (PlaylistDao.changed.get()) {
            if (PlaylistSync.executor == null) {
                PlaylistSync.executor = Executors.newSingleThreadExecutor();
            }
            PlaylistSync.executor.execute(PlaylistSyncTask.instance);
        }
    }
}
