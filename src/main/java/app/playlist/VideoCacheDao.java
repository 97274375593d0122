package app.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Rows of table PrivateVideos (private_videos.db): one per locked video, with its place in the
 * private folder (url), where it came from (oldURL) and what it was (name, duration, change time).
 * MoveMediaTask writes a row before it touches a file; unlocking drops the rows again.
 */
public class VideoCacheDao {
    public static final String DB_NAME = "private_videos.db";
    public static final String TABLE = "PrivateVideos";

    public final Context context;

    public VideoCacheDao(Context context) {
        this.context = context;
    }

    /** Rewrites the row of a record that already has one (id != -1); false if that fails. */
    public boolean update(VideoCacheRecord record) {
        if (record == null || record.id == -1) {
            return false;
        }
        VideoCacheDbHelper helper = new VideoCacheDbHelper(context, null);
        try {
            return helper.getWritableDatabase().update(TABLE, toValues(record), "id=?",
                    new String[]{String.valueOf(record.id)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            helper.close();
        }
    }

    /** A record's columns without its id: what MoveMediaTask writes first and update rewrites. */
    public static ContentValues toValues(VideoCacheRecord record) {
        ContentValues values = new ContentValues();
        values.put("url", record.url);
        values.put("oldURL", record.oldUrl);
        values.put("name", record.name);
        values.put("type", record.type);
        values.put("add_time", record.addTime);
        values.put("duration", record.duration);
        values.put("modify_time", record.modifyTime);
        return values;
    }

    /** Drops the rows of the videos that came from these original paths (they were unlocked). */
    public void deleteByOldUrls(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        VideoCacheDbHelper helper = new VideoCacheDbHelper(context, null);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            for (String path : paths) {
                if (path != null) {
                    db.delete(TABLE, "oldURL=?", new String[]{path});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            helper.close();
        }
    }

    /** One locked video. id is -1 until its row has been written. type 1 marks a copied file. */
    public class VideoCacheRecord {
        public int id = -1;
        /** Path in the private folder. */
        public String url;
        /** Original path. */
        public String oldUrl;
        public String name;
        public int type;
        public long addTime;
        public long duration;
        public long modifyTime;
    }

    public static class VideoCacheDbHelper extends SQLiteOpenHelper {
        public VideoCacheDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
            super(context, DB_NAME, factory, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS PrivateVideos (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, oldURL TEXT, name TEXT, type INTEGER, add_time INTEGER, "
                    + "duration INTEGER, modify_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
