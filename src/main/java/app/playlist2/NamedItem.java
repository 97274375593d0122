/*
 * Contract for items that can describe their playback information as a string.
 */
package app.playlist2;

public interface NamedItem {
   String getPlaybackInfo();
}
