package com.bridania.xdplayer.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Recently played media: one row per path in table "recent" of recent_media.db, holding the
 * resume position, when it was last played, its duration and size, and the per-video extra
 * settings (ExInfo, kept as JSON). Lock/unlock moves carry a record over to the new path.
 */
public class RecentMediaStorage {
    public static final String DB_NAME = "recent_media.db";
    public static final String TABLE = "recent";
    /** Order matches readBean. */
    public static final String[] COLUMNS = {"id", "path", "size", "duration", "last_position",
            "last_played_time", "ex_info"};

    /**
     * One helper per application: the storage is opened from many threads, and one connection
     * pool keeps their writes from locking each other out.
     */
    private static RecentDbHelper sharedHelper;
    private static Context sharedContext;

    public final RecentDbHelper helper;

    public RecentMediaStorage(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (RecentMediaStorage.class) {
            if (sharedHelper == null || sharedContext != app) {
                sharedHelper = new RecentDbHelper(app);
                sharedContext = app;
            }
            helper = sharedHelper;
        }
    }

    /** The record with this row id, or null. */
    public DBBean findById(int id) {
        return queryOne("id=?", String.valueOf(id), true);
    }

    /** The record of this path, with its extra settings, or null. */
    public DBBean findByPath(String path) {
        return findByPath(path, true);
    }

    /**
     * The record of this path, or null. With withExInfo false the extra settings are not parsed
     * and exInfo stays null; save then keeps the stored ones.
     */
    public DBBean findByPath(String path, boolean withExInfo) {
        if (path == null) {
            return null;
        }
        return queryOne("path=?", path, withExInfo);
    }

    private DBBean queryOne(String selection, String arg, boolean withExInfo) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(TABLE, COLUMNS, selection, new String[]{arg}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return readBean(cursor, withExInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static DBBean readBean(Cursor cursor, boolean withExInfo) {
        DBBean bean = new DBBean();
        bean.id = cursor.getInt(0);
        bean.path = cursor.getString(1);
        bean.size = cursor.getLong(2);
        bean.duration = cursor.getLong(3);
        bean.lastPosition = cursor.getLong(4);
        bean.lastPlayedTime = cursor.getLong(5);
        if (withExInfo) {
            bean.exInfo = ExInfo.fromJson(cursor.getString(6));
        }
        return bean;
    }

    /**
     * Inserts the record, or updates the one with its id (or, without an id, its path). The
     * size is refreshed from the file when it exists. A null exInfo keeps the stored settings.
     * The new row id is written back into bean.id.
     */
    public void save(DBBean bean) {
        if (bean == null || bean.path == null) {
            return;
        }
        File file = new File(bean.path);
        if (file.isFile()) {
            bean.size = file.length();
        }
        ContentValues values = new ContentValues();
        values.put("path", bean.path);
        values.put("size", bean.size);
        values.put("duration", bean.duration);
        values.put("last_position", bean.lastPosition);
        values.put("last_played_time", bean.lastPlayedTime);
        if (bean.exInfo != null) {
            values.put("ex_info", bean.exInfo.toJson());
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                int updated = 0;
                if (bean.id > 0) {
                    updated = db.update(TABLE, values, "id=?", new String[]{String.valueOf(bean.id)});
                }
                if (updated == 0) {
                    updated = db.update(TABLE, values, "path=?", new String[]{bean.path});
                    if (updated > 0) {
                        DBBean stored = queryIn(db, bean.path);
                        if (stored != null) {
                            bean.id = stored.id;
                        }
                    } else {
                        long rowId = db.insert(TABLE, null, values);
                        if (rowId != -1) {
                            bean.id = (int) rowId;
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DBBean queryIn(SQLiteDatabase db, String path) {
        Cursor cursor = db.query(TABLE, COLUMNS, "path=?", new String[]{path}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? readBean(cursor, false) : null;
        } finally {
            cursor.close();
        }
    }

    /** Forgets the record of a deleted file. */
    public void delete(String path) {
        if (path == null) {
            return;
        }
        try {
            helper.getWritableDatabase().delete(TABLE, "path=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A file moved from oldPath to newPath (into the private folder when toPrivate, back out of
     * it otherwise): its record follows it, so the resume point survives lock and unlock. A
     * record already standing at newPath gives way to the moved one. The flag is kept in the
     * row's private column.
     */
    public void recordMove(String oldPath, String newPath, boolean toPrivate) {
        if (oldPath == null || newPath == null || oldPath.equals(newPath)) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                if (queryIn(db, oldPath) != null) {
                    db.delete(TABLE, "path=?", new String[]{newPath});
                    ContentValues values = new ContentValues();
                    values.put("path", newPath);
                    values.put("private", toPrivate ? 1 : 0);
                    db.update(TABLE, values, "path=?", new String[]{oldPath});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class RecentDbHelper extends SQLiteOpenHelper {
        public RecentDbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS recent (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "path TEXT UNIQUE, size INTEGER, duration INTEGER, last_position INTEGER, "
                    + "last_played_time INTEGER, ex_info TEXT, private INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** One stored record. id is -1 until it has been saved. */
    public static class DBBean implements Parcelable {
        public int id = -1;
        public String path;
        public long size;
        /** Milliseconds. */
        public long duration;
        /** Resume point in milliseconds. */
        public long lastPosition;
        /** Epoch milliseconds of the last play. */
        public long lastPlayedTime;
        public ExInfo exInfo;

        public DBBean() {
        }

        protected DBBean(Parcel in) {
            id = in.readInt();
            path = in.readString();
            size = in.readLong();
            duration = in.readLong();
            lastPosition = in.readLong();
            lastPlayedTime = in.readLong();
            exInfo = in.readParcelable(ExInfo.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(path);
            dest.writeLong(size);
            dest.writeLong(duration);
            dest.writeLong(lastPosition);
            dest.writeLong(lastPlayedTime);
            dest.writeParcelable(exInfo, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DBBean> CREATOR = new Creator<DBBean>() {
            @Override
            public DBBean createFromParcel(Parcel in) {
                return new DBBean(in);
            }

            @Override
            public DBBean[] newArray(int size) {
                return new DBBean[size];
            }
        };
    }

    /** Per-video settings the player remembers. */
    public static class ExInfo implements Parcelable {
        /** Display mode chosen for the video. */
        public int mode;
        /** Audio track to select on prepare; -1 for the default. */
        public int audioTrack = -1;
        /** Decoder chosen for the video: -1 default, 0 hardware, 1 software. */
        public int decoder = -1;
        /** Audio delay in seconds, as the delay controls show it. */
        public float audioDelay;
        public String mimeType;

        public ExInfo() {
        }

        protected ExInfo(Parcel in) {
            mode = in.readInt();
            audioTrack = in.readInt();
            decoder = in.readInt();
            audioDelay = in.readFloat();
            mimeType = in.readString();
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("mode", mode);
                json.put("audioTrack", audioTrack);
                json.put("decoder", decoder);
                json.put("audioDelay", (double) audioDelay);
                if (mimeType != null) {
                    json.put("mimeType", mimeType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        /** Null for a null, empty or unreadable text. */
        public static ExInfo fromJson(String text) {
            if (text == null || text.isEmpty()) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(text);
                ExInfo info = new ExInfo();
                info.mode = json.optInt("mode");
                info.audioTrack = json.optInt("audioTrack", -1);
                info.decoder = json.optInt("decoder", -1);
                info.audioDelay = (float) json.optDouble("audioDelay", 0);
                info.mimeType = json.optString("mimeType", null);
                return info;
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mode);
            dest.writeInt(audioTrack);
            dest.writeInt(decoder);
            dest.writeFloat(audioDelay);
            dest.writeString(mimeType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ExInfo> CREATOR = new Creator<ExInfo>() {
            @Override
            public ExInfo createFromParcel(Parcel in) {
                return new ExInfo(in);
            }

            @Override
            public ExInfo[] newArray(int size) {
                return new ExInfo[size];
            }
        };
    }
}
