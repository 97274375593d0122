package app.playlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridania.xdplayer.content.MediaFileInfo;

import app.util.ViewInflater;

import java.io.Closeable;
import java.util.ArrayList;

public class MusicLibrary {
    public static ArrayList<MediaFileInfo> mediaFiles = new ArrayList<MediaFileInfo>();
    public static MusicLibrary instance;
    /**
     * Combines the external audio media base, the media id n and the "/albumart" suffix through
     * ViewInflater.format.
     * Callers pass the album id, so the album-art table is addressed rather than the media one.
     */
    public static String albumArtUri(final int n) {
        return ViewInflater.format("content://media/external/audio/albumart/", n, "");
    }

    public static class MusicDbHelper extends SQLiteOpenHelper implements Closeable
    {
        public MusicDbHelper(final Context context) {
            // Schema version 1: onCreate runs only when the file is first created, so a changed
            // table reaches existing installs only through onUpgrade, which does nothing.
            super(context, "music_storage", (SQLiteDatabase.CursorFactory)null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("create table if not exists music_list (_id integer primary key autoincrement, path varchar, duration integer, size integer, artist varchar, artist_id integer, album_id integer, album varchar, name varchar, modified integer, rate integer,thumb_id integer)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        }
    }

    static {
        // Created eagerly when the class loads.
        instance = new MusicLibrary();
    }
}
