/*
 * Stand-in for ijkplayer's misc.ITrackInfo: one stream of the playing source. Track types use
 * the numbers of android.media.MediaPlayer.TrackInfo, so they pass through unchanged.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    // Every text subtitle track reports this type (3), whatever the container calls it.
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    IMediaFormat getFormat();

    String getLanguage();

    int getTrackType();

    /**
     * One line describing the track, e.g. "audio, aac, eng".
     */
    String getInfoInline();
}
