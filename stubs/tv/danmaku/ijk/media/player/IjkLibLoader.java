/*
 * Stand-in for ijkplayer's IjkLibLoader: the hook that loads the native libraries. The stand-in
 * IjkMediaPlayer decodes through android.media.MediaPlayer, so it has no library to load and
 * calls a given loader for nothing.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
