package player.videoplayer.xdplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The app's start under Robolectric: media from -Dmedia are copied into the emulated external
 * storage, the launcher activity is started with the launcher intent, started activities are
 * followed, permission requests are granted as the user would, the views named by -Dtaps are tapped
 * in order (a step such as 185s lets that many seconds pass), and the last screen's texts are
 * printed and drawn to -Dpng. -Dsubtitles names a folder of subtitle files the stand-in subtitle
 * service answers searches from. The device's equalizer (DeviceEqualizer) is the host's part, as
 * the decoder is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceEqualizer.class)
public class StartRun {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media", "");
        if (!media.isEmpty()) {
            Device.copyMedia(new File(media), Environment.getExternalStorageDirectory());
        }
        String subtitles = System.getProperty("subtitles", "");
        if (!subtitles.isEmpty()) {
            // The online subtitle search asks the stand-in service, which answers from this folder.
            System.setProperty("subtitle.server", new standin.subtitles.SubtitleServer(new File(subtitles)).start().url());
        }
        Device.installStore(new standin.billing.StandInBillingService());
        Device device = new Device();
        device.launchApp();
        for (String step : System.getProperty("taps", "").split(";")) {
            String text = step.trim();
            if (text.matches("\\d+s")) {
                // The user lets that many seconds pass: what plays goes on.
                System.out.println("> wait " + text);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(text.replace("s", ""))));
                device.settle();
            } else if (!text.isEmpty()) {
                System.out.println("> tap \"" + text + "\"");
                device.tap(text);
            }
        }
        Activity top = device.top();
        System.out.println("screen: " + top.getClass().getName());
        for (String line : device.texts()) {
            System.out.println("  " + line);
        }
        File png = new File(System.getProperty("png", "target/screen.png"));
        device.savePng(png);
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
