/*
 * Stand-in for ijkplayer's MediaInfo: which player and decoders play the current source.
 */
package tv.danmaku.ijk.media.player;

public class MediaInfo {
}
