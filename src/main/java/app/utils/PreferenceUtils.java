package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.context.AppContext;

/**
 * The app's preferences and the folders it keeps on storage: the default preference store every
 * screen shares, the audio-effect session records, and the app, subtitle and cache folders.
 */
public class PreferenceUtils {

    /** Name of the app's folder on shared storage. */
    public static final String APP_FOLDER = "XDPlayer";

    // The preset the equalizer screen saved last lives in the equalizer's own store.
    private static final String EQUALIZER_STORE = "instashot";
    // Which audio session the equalizer and virtualizer are attached to, and whether they are on.
    private static final String EFFECT_STORE = "audio_effect_session";

    /** True while the equalizer is attached to the playing session. */
    public static boolean equalizerPrefEnabled;
    /** True while the virtualizer is attached to the playing session. */
    public static boolean virtualizerPrefEnabled;

    private static SharedPreferences effectPrefs;

    /** The default preference store, shared by the settings screen and everything that reads it. */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The equalizer preset saved last; -1 (custom levels) when none was saved. */
    public static int getSavedPreset(Context context) {
        return context.getSharedPreferences(EQUALIZER_STORE, 0).getInt("equalizer_effect_current", -1);
    }

    /** Forgets the equalizer's previous session before it is attached to a new one. */
    public static void resetEqualizerPrefs(Context context) {
        effectPrefs = context.getSharedPreferences(EFFECT_STORE, 0);
        clearEqualizerPrefs();
    }

    /** Records the audio session the equalizer is attached to. */
    public static void saveSessionId(int sessionId) {
        effectPrefs().edit().putInt("equalizer_session", sessionId).apply();
    }

    public static void setEqualizerPrefEnabled(boolean enabled) {
        equalizerPrefEnabled = enabled;
        effectPrefs().edit().putBoolean("equalizer_enabled", enabled).apply();
    }

    /** Drops the equalizer's session record once the player is released. */
    public static void clearEqualizerPrefs() {
        effectPrefs().edit().remove("equalizer_session").remove("equalizer_enabled").apply();
    }

    /** Forgets the virtualizer's previous session before it is attached to a new one. */
    public static void resetVirtualizerPrefs(Context context) {
        effectPrefs = context.getSharedPreferences(EFFECT_STORE, 0);
        clearVirtualizerPrefs();
    }

    /** Records the audio session the virtualizer is attached to. */
    public static void saveVirtualizerSession(int sessionId) {
        effectPrefs().edit().putInt("virtualizer_session", sessionId).apply();
    }

    public static void setVirtualizerPrefEnabled(boolean enabled) {
        virtualizerPrefEnabled = enabled;
        effectPrefs().edit().putBoolean("virtualizer_enabled", enabled).apply();
    }

    /** Drops the virtualizer's session record once the player is released. */
    public static void clearVirtualizerPrefs() {
        effectPrefs().edit().remove("virtualizer_session").remove("virtualizer_enabled").apply();
    }

    private static SharedPreferences effectPrefs() {
        if (effectPrefs == null) {
            effectPrefs = AppContext.application.getSharedPreferences(EFFECT_STORE, 0);
        }
        return effectPrefs;
    }

    /** The app's folder on shared storage, e.g. "/storage/emulated/0/XDPlayer". */
    public static String getStorageRoot() {
        return new File(Environment.getExternalStorageDirectory(), APP_FOLDER).getAbsolutePath();
    }

    /** The folder where earlier versions kept their playlist.db: the app folder itself. */
    public static File getLegacyDir() {
        return new File(getStorageRoot());
    }

    /** True when there is a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sum of the block read as little-endian 64-bit words (a trailing part shorter than 8 bytes
     * is left out); the sum wraps on overflow. This is the block part of the subtitle file hash.
     */
    public static long checksumOf(ByteBuffer buffer) {
        ByteBuffer block = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        while (block.remaining() >= 8) {
            sum += block.getLong();
        }
        return sum;
    }

    /** True for a path of an existing file or folder. */
    public static boolean isValidPath(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * Where the subtitle browser starts when it has no path: the app's subtitle folder when it
     * exists, else the root of shared storage.
     */
    public static String getDefaultSubtitleDir() {
        File dir = new File(getStorageRoot(), "Subtitles");
        if (dir.isDirectory()) {
            return dir.getAbsolutePath();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The cache folder for UTF-8 copies of subtitle files, created if missing. */
    public static String getSubtitleCacheDir() {
        File dir = new File(AppContext.application.getCacheDir(), "subtitle");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
