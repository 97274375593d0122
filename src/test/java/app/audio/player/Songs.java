package app.audio.player;

import android.os.Environment;

import app.context.AppContext;
import app.playlist.MusicLibrary;
import app.playlist.PlaylistSync;
import app.playlist2.EqualizerHelper;
import app.playlist2.FileUtils;
import app.playlist2.MediaScanner;

import com.bridania.xdplayer.content.PlayListManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import player.videoplayer.xdplayer.Device;

/**
 * Music files on the emulated external storage for the music tests, and the process-wide state
 * the app keeps in statics put back to a fresh start (one JVM runs every test).
 */
public final class Songs {

    private Songs() {
    }

    /** A fresh process: the app's singletons are dropped and made again for this test's application. */
    public static void freshProcess() {
        if (PlaybackManager.instance != null && PlaybackManager.instance.player != null) {
            PlaybackManager.instance.player.release();
        }
        PlaybackManager.instance = null;
        AppContext.instance = null;
        AppContext.init(Device.application());
        MediaScanner.instance = new MediaScanner();
        MusicLibrary.mediaFiles = new java.util.ArrayList<>();
        PlayListManager.instance = null;
        // The playlists' copy in shared storage sits at a path fixed in the first test: an
        // earlier test's copy would come back as a restored database.
        PlaylistSync.syncPending = false;
        new File(PlaylistSync.dbPath).delete();
        new File(PlaylistSync.backupPath).delete();
        EqualizerHelper.enabled = false;
        EqualizerHelper.equalizer = null;
        EqualizerHelper.bandLevels = EqualizerHelper.presetLevels = EqualizerHelper.customLevels = null;
        EqualizerHelper.centerFreqs = null;
        EqualizerHelper.presetNames = null;
        EqualizerHelper.currentPreset = EqualizerHelper.savedPreset = -1;
        EqualizerHelper.presetApplied = false;
        FileUtils.virtualizer = null;
        try {
            // Subscribers left by an earlier test's screens would hear this test's events.
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A playable song at that path (64 KB, three minutes: the library lists songs over 50 KB and one minute). */
    public static File put(String relative) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64 * 1024]);
        }
        file.setLastModified(System.currentTimeMillis());
        Device.playable(file);
        return file;
    }
}
