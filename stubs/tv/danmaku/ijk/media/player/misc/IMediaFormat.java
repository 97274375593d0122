/*
 * Stand-in for ijkplayer's misc.IMediaFormat: key/value lookups on a track's format
 * (implemented by the app's player.meta.IjkMediaFormat).
 */
package tv.danmaku.ijk.media.player.misc;

public interface IMediaFormat {
    int getInteger(String name);

    String getString(String name);
}
