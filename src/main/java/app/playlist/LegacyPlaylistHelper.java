/*
 * Opens the legacy playlist database, whose music_playlist table holds a list id, list name and
 * file_path per row.
 */
package app.playlist;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LegacyPlaylistHelper extends SQLiteOpenHelper
{
    public LegacyPlaylistHelper(final Context context, final String s, final SQLiteDatabase.CursorFactory factory, final int n, final DatabaseErrorHandler databaseErrorHandler) {
        super(context, s, null, n, databaseErrorHandler);
    }
    
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // The "if not exists" form also gives a new, empty file this table, so the migration's
        // query returns no rows instead of failing.
        sqLiteDatabase.execSQL("create table if not exists music_playlist(_ID integer primary key autoincrement, list_id integer, list_name varchar(255), file_path text)");
    }
    
    /**
     * Empty, so any version change keeps the existing schema.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    }
}
