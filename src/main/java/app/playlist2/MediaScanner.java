/*
 * Builds one deduplicated list of playable audio files from three sources that run in parallel on
 * a thread pool: the list from MediaUtils.getAllAudio, the app's cached "music_list" data, and a
 * breadth-first walk of storage roots. Each background task posts its result to a main-looper
 * Handler with its own message code (1, 2 or 3). The handler drops missing files and hidden
 * folders, appends paths it has not seen, re-sorts, and reports to the listener. On the third
 * message it reports code 5 and rewrites the "music_list" table from a snapshot on a single-thread
 * executor. startScan sets the listener and launches the tasks, and the handler updates
 * knownPaths, mediaFiles and messageCount on the main thread.
 */
package app.playlist2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.bridania.xdplayer.content.ExMusicInfo;
import com.bridania.xdplayer.content.MediaFileInfo;

import app.context.AppContext;
import app.music.ui.HideListFragment;
import app.playlist.MusicLibrary;
import app.playlist.PathCollator;
import app.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MediaScanner {
	/**
	 * Created when the class loads; its constructor assigns the static handler that all three
	 * tasks post to.
	 */
	public static MediaScanner instance = new MediaScanner();
	public ResultCallback<MediaFileInfo> listener;
	/**
	 * The three loaders run concurrently here, so their messages can reach the handler in any
	 * order.
	 */
	public Executor threadPool = AsyncTask.THREAD_POOL_EXECUTOR;
	/**
	 * Database rewrites queue here and run one at a time, so two rewrites of "music_list" cannot
	 * interleave.
	 */
	public Executor singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Static and reassigned by each constructor call, so tasks post to the handler of the most
     * recently built instance.
     */
    public static Handler handler;

    /**
     * Holds exactly the paths in mediaFiles for quick duplicate checks; removeMissingFiles removes
     * from both so they stay in step.
     */
    public Set<String> knownPaths = new HashSet<String>();
    public ArrayList<MediaFileInfo> mediaFiles = new ArrayList<MediaFileInfo>();
    /**
     * Counts handler messages since the last save; reaching 3 triggers the save and resets it to
     * 0.
     */
    public int messageCount;

    /**
     * Loads previously known files and posts them with code 2, or posts null if the database read
     * fails.
     */
    public static class CacheLoadTask implements Runnable {

        @Override
        public void run() {
            ArrayList<MediaFileInfo> items = null;
            // reuse the library's in-memory list, keeping only files that still exist
            if (MusicLibrary.mediaFiles != null) {
                items = new ArrayList<MediaFileInfo>(MusicLibrary.mediaFiles.size());
                for (int i = 0; i < MusicLibrary.mediaFiles.size(); i++) {
                    MediaFileInfo info = MusicLibrary.mediaFiles.get(i);
                    if (info != null && new File(info.path).exists()) {
                        items.add(info);
                    }
                }
            }
            // Falls back to the database when the in-memory list is absent or every entry's file
            // is gone; items is cleared so a failure before the new list exists posts null.
            if(items == null || items.size() <= 0) {
                items = null;
				// With the defaults, the processPath check runs (first flag false) and the
				// isBlockedPath check is skipped (second flag true).
				boolean ignoreHideFile = PreferenceUtils.getPreferences(AppContext.application).getBoolean("lH9wboin", false);
				boolean ignoreNoMedia = PreferenceUtils.getPreferences(AppContext.application).getBoolean("ml5vN2yI", true);
				MusicLibrary.MusicDbHelper helper = null;
                SQLiteDatabase db = null;
                Cursor cur = null;
                try {
                    helper = new MusicLibrary.MusicDbHelper(AppContext.application);
                    db = helper.getReadableDatabase();
                    // Reads every row with no filter or order; the columns match those the
                    // handler's save step writes.
                    cur = db.query("music_list", new String[]{"path", "name", "rate", "modified", "album", "album_id", "artist", "artist_id", "duration", "size", "thumb_id"},
                            null, null, null, null, null);
                    items = new ArrayList<MediaFileInfo>();
                    while (cur != null && cur.moveToNext()) {
                        MediaFileInfo info = new MediaFileInfo();
                        String path = cur.getString(cur.getColumnIndex("path"));
                        // Rows whose files no longer exist are skipped, so a stale table cannot
                        // bring deleted files back.
                        if (!new File(path).exists()) {
                            continue;
                        }
                        if(!ignoreHideFile) {
							if(MediaInfoUtils.processPath(path)) {
								continue;
							}
						}
						if(!ignoreNoMedia) {
							if(MediaInfoUtils.isBlockedPath(path)) {
								continue;
							}
						}
                        info.setPath(path);
                        info.name = cur.getString(cur.getColumnIndex("name"));
                        info.setDuration(cur.getLong(cur.getColumnIndex("duration")));
                        info.dateModified = cur.getLong(cur.getColumnIndex("modified"));
                        info.size = cur.getLong(cur.getColumnIndex("size"));
                        // Only rows that pass isPlayable get an ExMusicInfo and are kept; the
                        // others are dropped.
                        if (MediaUtils.isPlayable(info)) {
                            ExMusicInfo musicInfo = new ExMusicInfo();
                            musicInfo.rate = cur.getInt(cur.getColumnIndex("rate"));
                            musicInfo.album = cur.getString(cur.getColumnIndex("album"));
                            musicInfo.albumId = cur.getInt(cur.getColumnIndex("album_id"));
                            musicInfo.artist = cur.getString(cur.getColumnIndex("artist"));
                            musicInfo.artistId = cur.getInt(cur.getColumnIndex("artist_id"));
                            musicInfo.thumbId = cur.getInt(cur.getColumnIndex("thumb_id"));
                            info.musicInfo = musicInfo;
                            items.add(info);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception discards rows already read, and null is posted; the handler
                    // then only counts the message.
                    items = null;
                } finally {
                    // Closing errors are swallowed so the message below is always posted.
                    if (cur != null) {
                        try {
                            cur.close();
                        } catch (Exception e) {

                        }
                    }
                    if (helper != null) {
                        try {
                            helper.close();
                        } catch (Exception e) {

                        }
                    }
                }
            }
            // processPath runs on every returned path whatever the flags say, and its result is
            // ignored here.
            if (items != null) {
			    for (MediaFileInfo info : items) {
				    MediaInfoUtils.processPath(info.path);
			    }
            }
			// Code 2 marks this source; sendToTarget queues the message on the main looper.
			handler.obtainMessage(2, items).sendToTarget();
        }
    }

    /**
     * Walks the given roots breadth-first and posts newly modified playable audio files with code
     * 3.
     */
    public static class DirectoryScanTask implements Runnable {
        public ArrayList<String> directories;

        public DirectoryScanTask(ArrayList<String> paths) {
            directories = paths;
        }

        @Override
        public void run() {
			boolean ignoreHideFile = PreferenceUtils.getPreferences(AppContext.application).getBoolean("lH9wboin", false);
			boolean ignoreNoMedia = PreferenceUtils.getPreferences(AppContext.application).getBoolean("ml5vN2yI", true);
            // Defaults to 0 on the first run, so every file passes the age check below.
            long lastScanned = PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                    .getLong("time_scanned", 0);
            // The FIFO queue gives breadth-first order. A root listed twice is walked twice, and
            // the handler's path set drops the repeats.
            LinkedList<File> queue = new LinkedList<File>();
            for (String path : directories) {
                queue.offer(new File(path));
            }
            ArrayList<MediaFileInfo> items = new ArrayList<MediaFileInfo>(queue.size());
            File file = null;
            while ((file = queue.poll()) != null) {
                // A file last modified before the previous scan is skipped. Directories are always
                // walked, since a file added deeper down changes only its own folder's time.
                if (file.isFile() && file.lastModified() < lastScanned) {
                    continue;
                }
				// These filters apply to directories as well as files, so a skipped directory
				// prunes its whole subtree.
				if(!ignoreHideFile) {
					if (MediaInfoUtils.processPath(file.getAbsolutePath())) {
						continue;
					}
				}
				if(!ignoreNoMedia) {
					if (MediaInfoUtils.isBlockedPath(file.getAbsolutePath())) {
						continue;
					}
				}
                if (!file.isFile()) {
                    File[] subItems = file.listFiles();
                    // An unlistable or empty directory adds nothing to the queue.
                    if (subItems == null || subItems.length == 0) {
                        continue;
                    }
                    for (File item : subItems) {
                        queue.offer(item);
                    }
                } else {
                    // createFileInfo is only called for paths that pass isAudioFile, and the
                    // result is kept only if it is playable.
                    if (MediaUtils.isAudioFile(file.getAbsolutePath())) {
                        MediaFileInfo info = MediaUtils.createFileInfo(file.getAbsolutePath());
                        if (MediaUtils.isPlayable(info)) {
                            items.add(info);
                        }
                    }
                }
            }
            // save
            PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                    .edit().putLong("time_scanned", System.currentTimeMillis()).apply();
            for (MediaFileInfo info : items) {
				MediaInfoUtils.processPath(info.path);
            }
            // Code 3 marks the file-system source.
            handler.obtainMessage(3, items).sendToTarget();
        }
    }

    /**
     * Posts the list from MediaUtils.getAllAudio with code 1 after passing each path through
     * processPath.
     */
    public static class MediaStoreLoader implements Runnable {

        @Override
        public void run() {
            ArrayList<MediaFileInfo> items = MediaUtils.getAllAudio(AppContext.application);
			for (MediaFileInfo info : items) {
				MediaInfoUtils.processPath(info.path);
			}
			handler.obtainMessage(1, items).sendToTarget();
        }
    }

    public MediaScanner() {
        // Bound to the main looper, so merging and listener calls run on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                boolean bigChanged = false;
                // Pruning first removes stale paths from knownPaths, so a file that reappears can
                // be added again below.
                removeMissingFiles();
                List<MediaFileInfo> items = (List<MediaFileInfo>) msg.obj;
                if (items != null) {
					// Folders are lower-cased with the English locale before lookup, so
					// "Music/Podcasts" matches only if the set holds "music/podcasts".
					Set<String> hidedFolders = HideListFragment.getScanList(true);
                    for (MediaFileInfo info : items) {
                    	if(hidedFolders != null) {
							if(info.folder != null) {
								if(hidedFolders.contains(info.folder.toLowerCase(Locale.ENGLISH))) {
									continue;
								}
							}
						}
                        // The first source to deliver a path wins and later entries for it are
                        // ignored. Because task order varies, whose metadata is kept varies too.
                        if (!knownPaths.contains(info.path)) {
                            if (!new File(info.path).exists()) {
                                continue;
                            }
                            mediaFiles.add(info);
                            knownPaths.add(info.path);
                            bigChanged = true;
                        }
                    }
					// Re-sorts only when this message added something.
					if(bigChanged) {
						PathCollator.sortByPath(mediaFiles, false);
					}
                }
                // Counted even when the list is null, so a failed cache load still counts toward
                // three.
                messageCount++;
                switch (msg.what) {
                    case 1:
                        // 系统媒体库读取完毕
                        if (listener != null) {
                            listener.onItemsLoaded(mediaFiles, 1);
                        }
                        break;
                    case 2:
                        // 从应用数据库读取
                        if (listener != null) {
                            listener.onItemsLoaded(mediaFiles, 2);
                        }
                        break;
                    case 3:
                        // file system scan finished
                        if (listener != null) {
                            listener.onItemsLoaded(mediaFiles, 3);
                        }
                        break;
                    default:
                        break;
                }
                // every source has reported once: the whole list is stored in the app database
                if (messageCount >= 3) {
                    messageCount = 0;
                    if (listener != null) {
                        listener.onItemsLoaded(mediaFiles, 5);
                    }
                    // The snapshot lets the writer thread iterate while the main thread keeps
                    // changing mediaFiles.
                    final ArrayList<MediaFileInfo> list = new ArrayList<MediaFileInfo>(mediaFiles);
                    singleExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            // An empty list returns before touching the table, so the previous
                            // cached rows survive.
                            if (list.size() == 0) {
                                return;
                            }
                            MusicLibrary.MusicDbHelper helper = null;
                            SQLiteDatabase db = null;
                            try {
                                helper = new MusicLibrary.MusicDbHelper(AppContext.application);
                                db = helper.getWritableDatabase();
                                // The delete and all inserts share one transaction. If anything in
                                // the loop throws, setTransactionSuccessful is skipped and
                                // endTransaction rolls back, keeping the old rows.
                                db.beginTransaction();
                                db.delete("music_list", null, null);
                                for (int i = 0; i < list.size(); i++) {
                                    MediaFileInfo info = list.get(i);
                                    ContentValues values = new ContentValues();
                                    values.put("path", info.path);
                                    values.put("name", info.name);
                                    values.put("duration", Long.valueOf(info.duration));
                                    values.put("size", Long.valueOf(info.size));
                                    values.put("artist", info.musicInfo.artist);
                                    values.put("artist_id", Integer.valueOf(info.musicInfo.artistId));
                                    values.put("album", info.musicInfo.album);
                                    values.put("album_id", Integer.valueOf(info.musicInfo.albumId));
                                    values.put("modified", Long.valueOf(info.dateModified));
                                    values.put("rate", Integer.valueOf(info.musicInfo.rate));
                                    values.put("thumb_id", Integer.valueOf(info.musicInfo.thumbId));
                                    db.insert("music_list", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (db != null) {
                                    try {
                                        // Guards endTransaction so it runs only when a transaction
                                        // was actually begun.
                                        if (db.inTransaction()) {
                                            db.endTransaction();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (helper != null) {
                                    try {
                                        helper.close();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Stores the callback and calls onLoadFinished before any task starts, then queues the three
     * loaders. mediaFiles and knownPaths are not cleared, so a repeat scan only adds paths not
     * already held.
     */
    public void startScan(ResultCallback<MediaFileInfo> callback) {
        listener = callback;
        callback.onLoadFinished();
        // load system media store
        threadPool.execute(new MediaStoreLoader());
        // load exist database
        threadPool.execute(new CacheLoadTask());
        // scan file system
        ArrayList<String> paths = SystemUiCompat.getStorageRoots();
        // The primary external storage directory is appended to the roots SystemUiCompat reports,
        // and the walk may cover it twice.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        paths.add(root);
        DirectoryScanTask task = new DirectoryScanTask(paths);
        threadPool.execute(task);
    }

    /**
     * Returns null rather than an empty list when nothing has loaded. The size check comes before
     * pruning, so if every held file is missing the result is an empty list, not null. Callers get
     * a copy, so changing it leaves mediaFiles untouched.
     */
    public ArrayList<MediaFileInfo> getMediaFiles() {
        if (mediaFiles.size() <= 0) {
            return null;
        }
        removeMissingFiles();
        ArrayList<MediaFileInfo> items = new ArrayList<MediaFileInfo>();
        items.addAll(mediaFiles);
        return items;
    }

    /**
     * Collects missing entries during the index loop and removes them afterwards, so the list is
     * not changed while it is being walked.
     */
    public void removeMissingFiles() {
        if (mediaFiles.size() > 0) {
            ArrayList<MediaFileInfo> removeList = new ArrayList<MediaFileInfo>();
            ArrayList<String> removedPaths = new ArrayList<String>();
            for (int i = 0; i < mediaFiles.size(); i++) {
                MediaFileInfo info = mediaFiles.get(i);
                File file = new File(info.path);
                if (!file.exists()) {
                    removedPaths.add(info.path);
                    removeList.add(info);
                }
            }
            if (removedPaths.size() > 0) {
                knownPaths.removeAll(removedPaths);
            }
            if (removeList.size() > 0) {
                mediaFiles.removeAll(removeList);
            }
        }
    }

}
