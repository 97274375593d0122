/*
 * Stand-in for ijkplayer's IjkMediaMeta: the per-stream description a track carries. Only the
 * codec name is read (SubtitleTrackManager, through player.meta.IjkMediaFormat.streamMeta).
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaMeta {
    public static class IjkStreamMeta {
        // Decoder name in lower case, e.g. "aac", "subrip", "mov_text"; null when unknown.
        public String mCodecName;
    }
}
