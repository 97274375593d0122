/*
 * Stand-in for ijkplayer's MediaInfo: which player and decoders play the current source.
 */
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mMediaPlayerName;
    // Codec names of the selected video and audio tracks; null when the source has none.
    public String mVideoDecoder;
    public String mAudioDecoder;
}
