/*
 * Stores playlists in plist.db: table plist has one row per playlist and pdata one row per entry,
 * linked through pid to the playlist id. Every write method first sets the shared changed flag,
 * which PlaylistSync reads to decide whether to export the file or queue a sync, and the flag
 * stays set even when the write fails. Writes run in a transaction that is ended in a finally
 * block. Errors are printed rather than thrown, so callers see only a return value. The read
 * methods take columns by position, so cursors must select playlistColumns or pdataColumns in that
 * order.
 */
package app.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistDao {
    public static final AtomicBoolean changed;
    /**
     * readPlayList reads these as indexes 0 to 4, and readVideo reads pdataColumns the same way.
     */
    public static final String[] playlistColumns;
    public static final String[] pdataColumns;
    public PlaylistDbHelper helper;

    static {
        changed = new AtomicBoolean();
        playlistColumns = new String[] { "id", "name", "cover", "acount", "vcount" };
        pdataColumns = new String[] { "id", "path", "mtype", "duration", "json" };
    }

    public PlaylistDao(final Context context) {
        this.helper = new PlaylistDbHelper(context);
    }

    /**
     * id is null so AUTOINCREMENT assigns one. mtype is 0 for audio and 1 for video, and pid is the
     * playlist's id.
     */
    public final ContentValues toValues(final VideoPlayListBean videoPlayListBean, final int pid) {
        final ContentValues contentValues = new ContentValues();
        contentValues.putNull("id");
        contentValues.put("path", videoPlayListBean.path);
        contentValues.put("mtype", (videoPlayListBean.isAudio ? 0 : 1));
        contentValues.put("pid", pid);
        contentValues.put("duration", videoPlayListBean.duration);
        // Video entries keep json null, which readVideo treats as having no extra metadata.
        String string = null;
        // audio entries keep their extra metadata as JSON
        if (videoPlayListBean.isAudio) {
            final JSONObject jsonObject = new JSONObject();
            try {
                // Keys a, d, b and c hold media id, album id, artist and album; readVideo reads
                // the same keys back.
                jsonObject.put("a", videoPlayListBean.mediaId);
                jsonObject.put("d", videoPlayListBean.albumId);
                jsonObject.put("b", videoPlayListBean.artist);
                jsonObject.put("c", videoPlayListBean.album);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            string = jsonObject.toString();
        }
        contentValues.put("json", string);
        return contentValues;
    }

    /**
     * Column 3 (acount) goes into videoCount and column 4 (vcount) into fileCount.
     */
    public final PlayListManager.PlayListBean readPlayList(final Cursor cursor) {
        final PlayListManager.PlayListBean playListBean = new PlayListManager.PlayListBean();
        playListBean.id = cursor.getInt(0);
        playListBean.name = cursor.getString(1);
        playListBean.coverPath = cursor.getString(2);
        playListBean.videoCount = cursor.getInt(3);
        playListBean.fileCount = cursor.getInt(4);
        return playListBean;
    }

    public final VideoPlayListBean readVideo(final Cursor cursor) {
        final VideoPlayListBean videoPlayListBean = new VideoPlayListBean();
        // Column 0 is the pdata row id; for entries with JSON it is replaced below by the stored
        // media id.
        videoPlayListBean.mediaId = cursor.getInt(0);
        videoPlayListBean.path = cursor.getString(1);
        // mtype 0 means audio, matching the value toValues writes.
        videoPlayListBean.isAudio = cursor.getInt(2) == 0;
        videoPlayListBean.duration = cursor.getLong(3);
        final String json = cursor.getString(4);
        // A null or empty json leaves mediaId as the row id and the album and artist fields at
        // their defaults.
        if (json != null && json.length() != 0) {
            try {
                final JSONObject jsonObject = new JSONObject(json);
                // Missing keys give 0 or an empty string rather than an exception.
                videoPlayListBean.mediaId = jsonObject.optInt("a");
                videoPlayListBean.albumId = jsonObject.optInt("d");
                videoPlayListBean.artist = jsonObject.optString("b");
                videoPlayListBean.album = jsonObject.optString("c");
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return videoPlayListBean;
    }

    /**
     * Inserts or overwrites the plist row and returns its row id, or -1 when the database cannot
     * be opened or the replace fails. For example, a bean with id -1 gets a new AUTOINCREMENT id,
     * while one with id 3 replaces row 3, and a replaced row keeps only the columns set here, so
     * json becomes null. mtime is stamped with the current time on every save.
     */
    public int savePlayList(final PlayListManager.PlayListBean playListBean) {
        PlaylistDao.changed.set(true);
        final ContentValues contentValues = new ContentValues();
        final int id = playListBean.id;
        int result = -1;
        // -1 marks a playlist that has no row yet
        if (id == -1) {
            contentValues.putNull("id");
        }
        else {
            contentValues.put("id", id);
        }
        contentValues.put("name", playListBean.name);
        contentValues.put("cover", playListBean.coverPath);
        contentValues.put("acount", playListBean.videoCount);
        contentValues.put("vcount", playListBean.fileCount);
        contentValues.put("mtime", System.currentTimeMillis());
        final SQLiteDatabase writableDatabase;
        try {
            writableDatabase = this.helper.getWritableDatabase();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
        try {
            writableDatabase.beginTransaction();
            result = (int)writableDatabase.replace("plist", (String)null, contentValues);
            writableDatabase.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Ending without the success mark rolls the replace back.
                if (writableDatabase.inTransaction()) {
                    writableDatabase.endTransaction();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Adds every bean as a pdata row under pid in one transaction and returns how many inserts
     * produced a row id. Any exception rolls back the whole batch and returns 0. Paths already in
     * the playlist are inserted again, since no existing rows are checked.
     */
    public int insertVideos(final int pid, final Iterable<VideoPlayListBean> iterable) {
        PlaylistDao.changed.set(true);
        int count = 0;
        try {
            final SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
            try {
                writableDatabase.beginTransaction();
                for (final VideoPlayListBean videoPlayListBean : iterable) {
                    // insert returns -1 for a row it could not add; that row is not counted, and
                    // the batch goes on.
                    if (writableDatabase.insert("pdata", null, this.toValues(videoPlayListBean, pid)) >= 0L) {
                        ++count;
                    }
                }
                writableDatabase.setTransactionSuccessful();
                // The transaction is ended here so the count can be returned; the finally block
                // then finds no open transaction.
                try {
                    if (writableDatabase.inTransaction()) {
                        writableDatabase.endTransaction();
                    }
                    return count;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return count;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                count = 0;
            }
            finally {
                if (writableDatabase != null) {
                    try {
                        if (writableDatabase.inTransaction()) {
                            writableDatabase.endTransaction();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            // Reached when the database cannot be opened.
            return 0;
        }
        return count;
    }

    /**
     * Deletes in one transaction every pdata row of playlist pid whose path matches a bean's path,
     * so repeated entries of one path all go. Failures are only printed, and they roll the batch
     * back.
     */
    public void removeVideos(final int pid, final Iterable<VideoPlayListBean> iterable) {
        PlaylistDao.changed.set(true);
        try {
            final SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
            try {
                writableDatabase.beginTransaction();
                for (final VideoPlayListBean instance : iterable) {
                    writableDatabase.delete("pdata", "pid=? AND path=?", new String[] { String.valueOf(pid), instance.path });
                }
                writableDatabase.setTransactionSuccessful();
                try {
                    if (writableDatabase.inTransaction()) {
                        writableDatabase.endTransaction();
                    }
                    return;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (writableDatabase != null) {
                    try {
                        if (writableDatabase.inTransaction()) {
                            writableDatabase.endTransaction();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates plist.db at version 1; onUpgrade is empty, so raising the version keeps the old
     * tables as they are.
     */
    public static class PlaylistDbHelper extends SQLiteOpenHelper
    {
        public PlaylistDbHelper(final Context context) {
            super(context, "plist.db", (SQLiteDatabase.CursorFactory)null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS plist (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, cover VARCHAR, acount INTEGER, vcount INTEGER, mtime INTEGER, json VARCHAR)");
            sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS pdata (id INTEGER PRIMARY KEY AUTOINCREMENT, path VARCHAR, pid INTEGER, mtype INTEGER, duration INTEGER, json VARCHAR)");
            // seed the unnamed default playlist
            final ContentValues contentValues = new ContentValues();
            contentValues.putNull("id");
            contentValues.putNull("name");
            contentValues.put("mtime", System.currentTimeMillis());
            contentValues.put("acount", 0);
            contentValues.put("vcount", 0);
            // On the newly created table this row takes id 1, and both counts start at 0.
            sqLiteDatabase.insert("plist", (String)null, contentValues);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        }
    }
}
