package app.player.page;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.bridania.xdplayer.activities.PlayerActivity;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import player.videoplayer.xdplayer.Device;

/**
 * A user watching a video on the player screen, opened as the video list opens it, who reaches
 * the subtitle menu by tapping the picture and then "Subtitle".
 */
public class PlayerUser {
    public final Device device = new Device();
    public File video;
    public PlayerActivity activity;
    public DialogHost host;

    /** A video file of the given size in the Movies folder; its bytes differ by seed. */
    public static File videoFile(String name, int size, int seed) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + seed);
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    public static File write(File file, String text, String charset) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return file;
    }

    /** Opens the video in the player (the gesture guide seen before) and waits until it plays. */
    public PlayerUser play(File video) {
        this.video = video;
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit().putBoolean("videoGuide", true).commit();
        // The emulated decoder plays it for an hour, so the tests never reach its end.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), info);
        activity = (PlayerActivity) device.launch(new Intent(Device.application(), PlayerActivity.class)
                .putExtra("path", video.getAbsolutePath()));
        host = activity.dialogHost;
        return this;
    }

    /** Taps the picture (the controls show), "Subtitle", then the menu entry. */
    public void menu(String entry) {
        long t = SystemClock.uptimeMillis();
        host.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        host.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        device.settle();
        device.tap("Subtitle");
        device.tap(entry);
    }

    /** Lets the app work (background threads, the local server) until the condition holds. */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        device.settle();
    }

    /** The window shown last: a popup or dialog over the player. */
    public View lastWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
