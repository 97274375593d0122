/*
 * Moves playlists from the legacy playlist.db into the current store on a background thread. If no
 * internal copy exists, it first copies the legacy file from the legacy directory into the app's
 * database folder. It then reads each music_playlist row into a PlaylistDraft and adds the legacy
 * default list as a special draft. Each draft's paths are resolved to media entries, and the
 * drafts are handed to PlaylistSync.applyPlaylists on the main thread. Both copies of the legacy
 * file are then deleted and the legacy default list is cleared, so a later run finds no legacy
 * file to copy.
 */
package app.playlist;

import android.database.Cursor;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.xdplayer.content.MediaFileInfo;

import app.context.AppContext;
import app.playlist2.FileUtils;
import app.playlist2.MediaUtils;

import app.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class PlaylistMigrationThread extends Thread
{
    @Override
    public void run() {
        System.currentTimeMillis();
        final HashMap<String, MediaFileInfo> hashMap = new HashMap<String, MediaFileInfo>();
        final ArrayList<PlaylistDraft> list = new ArrayList<PlaylistDraft>();
        final File databasePath = AppContext.application.getDatabasePath("playlist.db");
        // bring the legacy database in from external storage if it is not there yet
        if (!databasePath.exists()) {
            final File file = new File(PreferenceUtils.getLegacyDir(), "playlist.db");
            if (file.exists()) {
                if (!databasePath.getParentFile().exists()) {
                    databasePath.getParentFile().mkdir();
                }
                FileUtils.copyFile(file, databasePath);
            }
        }
        // The helper's onCreate gives even a newly created empty file the music_playlist table, so
        // the query below works when no legacy data was found.
        final LegacyPlaylistHelper sqLiteOpenHelper = new LegacyPlaylistHelper(AppContext.application, "playlist.db", null, 1, new DefaultDatabaseErrorHandler());
        final SQLiteDatabase readableDatabase = sqLiteOpenHelper.getReadableDatabase();
        if (readableDatabase.isOpen()) {
            final Cursor query = readableDatabase.query("music_playlist", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
            while (query.moveToNext()) {
                // Rows without file_path are skipped; a null list_name gives a draft with a null
                // title.
                final String string = query.getString(query.getColumnIndex("file_path"));
                if (string == null) {
                    continue;
                }
                final String string2 = query.getString(query.getColumnIndex("list_name"));
                final PlaylistDraft e = new PlaylistDraft();
                e.title = string2;
                // Paths are stored joined by ':', so "/a.mp3:/b.mp3" gives two paths. Each row
                // becomes its own draft, and applyPlaylists later merges drafts that share a
                // title.
                e.paths = string.split(":");
                list.add(e);
            }
            query.close();
        }
        if (readableDatabase.isOpen()) {
            readableDatabase.close();
        }
        // The default list is added last, so it is applied after all named drafts.
        final String[] array = LegacyDefaultList.getPaths();
        if (array != null && array.length > 0) {
            final PlaylistDraft e2 = new PlaylistDraft();
            e2.special = true;
            e2.paths = array;
            list.add(e2);
        }
        for (final PlaylistDraft playlistDraft : list) {
            final String[] paths = playlistDraft.paths;
            final ArrayList<MediaFileInfo> list2 = new ArrayList<MediaFileInfo>(paths.length);
            final int length = paths.length;
            // The outer loop runs its body once; the break ends it after one pass over the paths.
            while (true) {
                int n = 0;
                while (n < length) {
                    final String s = paths[n];
                    MediaFileInfo mediaFileInfo;
                    // The map caches lookups across all drafts, so a path in several playlists is
                    // resolved once; paths that resolve to nothing are not cached and are tried
                    // again each time.
                    if ((mediaFileInfo = hashMap.get(s)) == null) {
                        // The media store is asked first, and createFileInfo builds an entry from
                        // the path when the store has none; if both return null, the path is
                        // dropped.
                        final MediaFileInfo queryAudioByPath = MediaUtils.queryAudioByPath(s);
                        if ((mediaFileInfo = queryAudioByPath) == null) {
                            mediaFileInfo = MediaUtils.createFileInfo(s);
                        }
                        if (mediaFileInfo != null) {
                            hashMap.put(s, mediaFileInfo);
                        }
                    }
                    if (mediaFileInfo != null) {
                        list2.add(mediaFileInfo);
                    }
                    ++n;
                }
                break;
            }
            playlistDraft.videos = MediaUtils.toPlayListBeans(list2);
            // Resolved drafts keep only videos, which is all applyPlaylists reads.
            playlistDraft.paths = null;
        }
        // applyPlaylists runs later on the main thread while this thread continues; the drafts
        // already hold their resolved entries, so deleting the files below does not affect them.
        AppContext.instance.runOnMainThread(new Runnable() {
            private final ArrayList<PlaylistDraft> pending = list;
            
            @Override
            public final void run() {
                PlaylistSync.applyPlaylists(this.pending);
            }
        });
        hashMap.clear();
        // Close errors are ignored; the files are deleted next either way.
        try {
            sqLiteOpenHelper.close();
        }
        catch (Exception ex) {}
        final File databasePath2 = AppContext.application.getDatabasePath("playlist.db");
        final File file2 = new File(PreferenceUtils.getLegacyDir(), "playlist.db");
        if (databasePath2.exists()) {
            databasePath2.delete();
        }
        if (file2.exists()) {
            file2.delete();
        }
        LegacyDefaultList.clear();
    }
}
