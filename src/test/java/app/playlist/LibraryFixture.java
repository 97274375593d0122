package app.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import player.videoplayer.xdplayer.Device;

/**
 * What the library tests share: the device's media store, a plain themed screen to host sheets and
 * dialogs, taps on dialog rows by their text, and media files of a given size.
 */
public final class LibraryFixture {

    private LibraryFixture() {
    }

    /** The device's media store: the audio rows it is given, filtered by _data when asked. */
    public static class AudioStore extends ContentProvider {
        public static final String[] COLUMNS = {"_id", "_data", "title", "artist", "artist_id", "album",
                "album_id", "duration", "_size", "is_music", "date_added"};
        public static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : rows) {
                if (args == null || args[0].equals(row[1])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's media store, empty: the tests add its audio rows. */
    public static void mediaStore() {
        AudioStore.rows.clear();
        Robolectric.setupContentProvider(AudioStore.class, "media");
    }

    /** A started screen (in the application's theme) to host sheets and dialogs. */
    public static Activity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Taps the view showing this text in the dialog (or its clickable parent), then idles. */
    public static void tap(Dialog dialog, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = Device.find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file of that many bytes in the folder (made when missing). */
    public static File file(File folder, String name, int size) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
