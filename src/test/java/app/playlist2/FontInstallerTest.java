/*
 * Robolectric tests that launch the app, wait for the FontInstaller thread it starts, and then
 * check what it left in files/selfFT and in the cache. The server comes from
 * TestXPlayerApplication: it counts requests and can be set down; one test instead points font_url
 * at a second server built with a hostile entry.
 */
package app.playlist2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bridania.xdplayer.application.TestXPlayerApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import player.videoplayer.xdplayer.Device;
import standin.font.FontZipServer;

/**
 * The subtitle fonts: the first activity resume starts FontInstaller, which downloads the font
 * archive (from the stand-in that "font_url" points at) and unzips it into files/selfFT.
 */
@RunWith(RobolectricTestRunner.class)
public class FontInstallerTest {
    /**
     * Taken from the application, so its request count can carry over from earlier launches; the
     * tests compare counts before and after.
     */
    public FontZipServer server;

    @Before
    public void setUp() {
        server = TestXPlayerApplication.fontServer();
    }

    @After
    public void tearDown() {
        // Resets down, so a later test does not start against a refusing server.
        server.down = false;
    }

    /** Starts the app as the launcher does and waits for the installer it starts. */
    public File startApp() throws InterruptedException {
        new Device().launchApp();
        // Waits up to 20 seconds for each live FontInstaller thread. The folder is returned
        // whether or not the installer created it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof FontInstaller) {
                thread.join(20000);
            }
        }
        return new File(Device.application().getFilesDir(), "selfFT");
    }

    @Test
    public void startDownloadsAndUnzipsTheFonts() throws Exception {
        int before = server.requests.get();
        File selfFt = startApp();

        // Each launch makes exactly one request.
        assertEquals(before + 1, server.requests.get());
        String[] names = selfFt.list();
        assertNotNull(names);
        Arrays.sort(names);
        assertEquals("[AndroidClock.ttf, NotoSansOgham-Regular.ttf]", Arrays.toString(names));
        assertArrayEquals(server.fonts.get("AndroidClock.ttf"),
                java.nio.file.Files.readAllBytes(new File(selfFt, "AndroidClock.ttf").toPath()));
        // FileUtils.hasPref reports nxrnjTol as set after a successful install.
        assertTrue(FileUtils.hasPref("nxrnjTol"));
        // the downloaded archive is not left in the cache
        assertEquals(0, Device.application().getCacheDir().list((dir, name) -> name.startsWith("ttf2181_")).length);
        assertEquals(selfFt.getPath(), FileUtils.findFtPath(Device.application()));
    }

    @Test
    public void failedDownloadLeavesNoFontsAndNoArchive() throws Exception {
        server.down = true;
        int before = server.requests.get();
        File selfFt = startApp();

        assertEquals(before + 1, server.requests.get());
        // A failed download still leaves the folder, but empty.
        assertTrue(selfFt.isDirectory());
        assertEquals(0, selfFt.list().length);
        assertEquals(0, Device.application().getCacheDir().list((dir, name) -> name.startsWith("ttf2181_")).length);
    }

    @Test
    public void archiveEntryOutsideTheFontFolderIsNotWritten() throws Exception {
        // The entry ../escaped.ttf would resolve to a file beside selfFT rather than inside it.
        FontZipServer evil = new FontZipServer().add("../escaped.ttf", new byte[] {1, 2, 3}).start();
        try {
            // commit writes synchronously, so the installer reads this URL on launch.
            android.preference.PreferenceManager.getDefaultSharedPreferences(Device.application()).edit()
                    .putString("font_url", evil.url()).commit();
            File selfFt = startApp();

            assertEquals(1, evil.requests.get());
            // Nothing is written outside the folder, and nothing lands inside it either.
            assertFalse(new File(selfFt.getParentFile(), "escaped.ttf").exists());
            assertEquals(0, selfFt.list().length);
        } finally {
            // The second server is stopped even when an assertion fails.
            evil.stop();
        }
    }
}
