/*
 * Pairs an IMediaPlayer with a mute flag that is false only for audio players.
 */
package app.player.page;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerHolder {
    public boolean muted = true;
    public IMediaPlayer player;

    public PlayerHolder(boolean audioPlayer) {
        this.muted = !audioPlayer;
    }
}
