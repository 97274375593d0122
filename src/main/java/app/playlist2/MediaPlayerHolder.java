/*
 * Holds one shared MediaPlayer reference in a static, process-wide instance.
 */
package app.playlist2;

import android.media.MediaPlayer;

public class MediaPlayerHolder {

    public MediaPlayer mediaPlayer;

    public static MediaPlayerHolder instance = new MediaPlayerHolder();

}
