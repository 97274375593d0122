package com.bridania.xdplayer.application;

import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import androidx.mediarouter.media.MediaRouter;

import com.bridania.xdplayer.content.PlayListManager;
import com.google.android.gms.cast.framework.CastContext;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import app.audio.player.PlaybackManager;
import app.billing.PurchaseController;
import app.context.AppContext;
import app.music.ui.HideListFragment;
import app.music.ui.SettingFragment;
import app.playlist.MusicLibrary;
import app.playlist.PathCollator;
import app.playlist.PlaylistDao;
import app.playlist.PlaylistSync;
import app.playlist2.EqualizerHelper;
import app.playlist2.FileUtils;
import app.playlist2.MediaScanner;
import app.playlist2.ThemeManager;
import app.playlist2.mail.Session;
import app.storage.MediaStore2;
import standin.font.FontZipServer;
import standin.mail.MailDropServer;

/**
 * The application every test and the start run: Robolectric takes a class named "Test" + the
 * manifest's application class when the class path has one. It is the app's own application with
 * the font download (FontInstaller, started by every activity's first resume) and the PIN-recovery
 * mail pointed at the stand-ins on this machine, so no run reaches the app's web host (the font
 * archive holds two fonts of Robolectric's runtime), and each test starting as a new process would
 * (freshProcess).
 */
public class TestXPlayerApplication extends XPlayerApplication {
    public static final String[] FONTS = {"fonts/AndroidClock.ttf", "fonts/NotoSansOgham-Regular.ttf"};

    public static FontZipServer fontServer;
    public static MailDropServer mailServer;

    public static synchronized FontZipServer fontServer() {
        if (fontServer == null) {
            try {
                FontZipServer server = new FontZipServer();
                for (String font : FONTS) {
                    server.add(font.substring(font.lastIndexOf('/') + 1), resource(font));
                }
                fontServer = server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return fontServer;
    }

    public static synchronized MailDropServer mailServer() {
        if (mailServer == null) {
            try {
                mailServer = new MailDropServer().start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return mailServer;
    }

    public static byte[] resource(String name) throws IOException {
        try (InputStream in = TestXPlayerApplication.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("not on the class path: " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The rest of a new process: Robolectric makes a new application for each test but keeps the
     * app's statics from one test to the next, so the singletons, caches and flags a process starts
     * without are dropped. It runs after the app's onCreate, as some of these classes read the
     * shared context when they load.
     */
    private static void freshProcess() {
        // the router and the cast context would keep an earlier test's application
        ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        ReflectionHelpers.setStaticField(CastContext.class, "sharedInstance", null);
        if (PlaybackManager.instance != null && PlaybackManager.instance.player != null) {
            PlaybackManager.instance.player.release();
        }
        PlaybackManager.instance = null;
        PlayListManager.instance = null;
        PlaylistDao.changed.set(false);
        PlaylistSync.syncPending = false;
        // its paths are fixed at the first load, under the first test's storage: a copy an
        // earlier test exported would come back as a restored database
        new File(PlaylistSync.dbPath).delete();
        new File(PlaylistSync.backupPath).delete();
        // folder lists cached by an earlier test name that test's (gone) storage
        MediaStore2.folders = null;
        MediaStore2.currentPlayListId = -1;
        PathCollator.handler = null;
        HideListFragment.scanDefaults.clear();
        MusicLibrary.mediaFiles = new ArrayList<>();
        MediaScanner.instance = new MediaScanner();
        EqualizerHelper.enabled = false;
        EqualizerHelper.equalizer = null;
        EqualizerHelper.bandLevels = EqualizerHelper.presetLevels = EqualizerHelper.customLevels = null;
        EqualizerHelper.centerFreqs = null;
        EqualizerHelper.presetNames = null;
        EqualizerHelper.currentPreset = EqualizerHelper.savedPreset = -1;
        EqualizerHelper.presetApplied = false;
        FileUtils.virtualizer = null;
        // the font download runs once per process, at the first screen's resume
        FileUtils.ftStarted = false;
        ThemeManager.currentTheme = -1;
        SettingFragment.pendingAdRemoval = false;
        PurchaseController.skuPrice = null;
    }

    /** Also what a test calls to restart the app within it. */
    @Override
    public void onCreate() {
        // Robolectric makes a new application for each test but keeps the app's statics: the
        // shared context is set up again for this one, and the event bus holds no subscriber of
        // an earlier test's screens, as in a new process.
        AppContext.instance = null;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("font_url", fontServer().url())
                .putString(Session.PREF_SERVER_URL, mailServer().url()).commit();
        super.onCreate();
        freshProcess();
    }
}
