package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PromoAdsTest {
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        shadowOf(Device.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[1024]);
        }
        Device.playable(clip);
    }

    private Activity openFileMenu() {
        Activity explorer = device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Device.application().getPackageName(), Device.launcherActivity()));
        device.tap("Movies");
        assertTrue(device.texts().contains("clip.mp4"));
        device.tap("\u22ee");
        return explorer;
    }

    /** Taps without letting the device follow what the tap starts, so the test can read it. */
    private void click(String text) {
        View view = Device.find(device.window(), text);
        assertNotNull("no \"" + text + "\" in " + device.texts(), view);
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
