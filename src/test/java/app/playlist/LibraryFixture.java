package app.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bridania.xdplayer.content.PlayListManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.context.AppContext;
import app.storage.MediaStore2;
import player.videoplayer.xdplayer.Device;

/**
 * What the library tests share: the app's static state set back to a fresh start (Robolectric
 * keeps statics from one test to the next), a plain themed screen to host sheets and dialogs,
 * taps on dialog rows by their text, and media files of a given size.
 */
public final class LibraryFixture {

    private LibraryFixture() {
    }

    /** A new process: the singletons and caches the library keeps are dropped. */
    public static void reset() {
        Application application = RuntimeEnvironment.getApplication();
        if (AppContext.application != application) {
            AppContext.instance = null;
            AppContext.init(application);
        }
        PlayListManager.instance = null;
        PlaylistDao.changed.set(false);
        PlaylistSync.syncPending = false;
        MediaStore2.folders = null;
        MediaStore2.currentPlayListId = -1;
        PathCollator.handler = null;
        MusicLibrary.mediaFiles.clear();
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
