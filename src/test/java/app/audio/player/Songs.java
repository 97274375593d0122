package app.audio.player;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import player.videoplayer.xdplayer.Device;

/**
 * Music files on the emulated external storage for the music tests.
 */
public final class Songs {

    private Songs() {
    }

    /** A playable song at that path (64 KB, three minutes: the library lists songs over 50 KB and one minute). */
    public static File put(String relative) throws IOException {
        File file = Device.media(new File(Environment.getExternalStorageDirectory(), relative), 64 * 1024);
        file.setLastModified(System.currentTimeMillis());
        return file;
    }
}
