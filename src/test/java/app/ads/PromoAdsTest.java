package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PromoAdsTest {
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        // Storage access is granted before the clip is created under external storage, which
        // openFileMenu then expects to find listed in Movies.
        Device.allowStorage();
        Device.media(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 1024);
    }

    private Activity openFileMenu() {
        Activity explorer = device.launchApp();
        device.tap("Movies");
        assertTrue(device.texts().contains("clip.mp4"));
        device.tap("\u22ee");
        return explorer;
    }

    /** Taps without letting the device follow what the tap starts, so the test can read it. */
    private void click(String text) {
        View view = Device.find(device.window(), text);
        assertNotNull("no \"" + text + "\" in " + device.texts(), view);
        // The matched view may be a label inside a row, so this climbs to the nearest clickable
        // ancestor and clicks that.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void assertSharesTheClip(Intent started) {
        assertNotNull("nothing started", started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.toString(), stream.getPath().endsWith("clip.mp4"));
    }

    @Test
    public void shareAFileThroughTheChooser() {
        Activity explorer = openFileMenu();
        click(explorer.getString(R.string.share));
        // getNextStartedActivity returns and removes the oldest intent recorded on the explorer's
        // shadow, or null if there is none; assertSharesTheClip reports null as "nothing started".
        assertSharesTheClip(shadowOf(explorer).getNextStartedActivity());
    }

    @Test
    public void withTheTransferPromoOnOtherAppsAreOfferedInASheet() throws Exception {
        app.playlist2.Analytics.getConfig().put("xshareAd", true);
        try {
            Activity explorer = openFileMenu();
            click(explorer.getString(R.string.share));
            // The transfer app is not installed here: the sheet offers it and the other apps.
            assertTrue(device.texts().toString(), device.texts().contains(explorer.getString(R.string.share_with_others)));
            click(explorer.getString(R.string.share_with_others));
            assertSharesTheClip(shadowOf(explorer).getNextStartedActivity());
        } finally {
            app.playlist2.Analytics.getConfig().remove("xshareAd");
        }
    }
}
