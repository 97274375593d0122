package com.bridania.xdplayer.application;

import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

import app.context.AppContext;
import app.playlist2.mail.Session;
import standin.font.FontZipServer;
import standin.mail.MailDropServer;

/**
 * The application every test and the start run: Robolectric takes a class named "Test" + the
 * manifest's application class when the class path has one. It is the app's own application with
 * the font download (FontInstaller, started by every activity's first resume) and the PIN-recovery
 * mail pointed at the stand-ins on this machine, so no run reaches the app's web host (the font
 * archive holds two fonts of Robolectric's runtime), and each test starting as a new process would.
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

    @Override
    public void onCreate() {
        // Robolectric makes a new application for each test but keeps the app's statics: the
        // shared context is set up again for this one, and the event bus holds no subscriber of
        // an earlier test's screens, as in a new process.
        AppContext.instance = null;
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("font_url", fontServer().url())
                .putString(Session.PREF_SERVER_URL, mailServer().url()).commit();
        super.onCreate();
    }
}
