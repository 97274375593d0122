package app.playlist2;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

import app.context.AppContext;

/**
 * Device facts the screens need: the storage volumes and whether the device draws a navigation
 * bar.
 */
public class SystemUiCompat {

    /** Root of the primary (internal) shared storage. */
    public static final String INTERNAL_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Set by detectNavigationBar. */
    public static boolean hasNavigationBar;

    /**
     * Roots of the other mounted volumes (SD cards, USB drives), without the internal storage.
     * A new list each call, so callers may add to it.
     */
    public static ArrayList<String> getStorageRoots() {
        ArrayList<String> roots = new ArrayList<>();
        Context context = AppContext.application;
        if (context == null) {
            return roots;
        }
        for (File root : FileUtils.getExternalStorageRoots(context)) {
            String path = root.getAbsolutePath();
            if (!path.equals(INTERNAL_ROOT_PATH) && !roots.contains(path)) {
                roots.add(path);
            }
        }
        return roots;
    }

    /**
     * Finds out whether the screen has a navigation bar: the display's real size is larger than
     * the part the app may use.
     */
    public static void detectNavigationBar() {
        Context context = AppContext.application;
        if (context == null) {
            return;
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return;
        }
        Display display = manager.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        hasNavigationBar = real.x > usable.x || real.y > usable.y;
    }
}
