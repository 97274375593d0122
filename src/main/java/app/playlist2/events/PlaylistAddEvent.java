package app.playlist2.events;

/**
 * Posted on EventBus when the contents of a playlist changed (items added, favourite toggled), so
 * the playlist screens reload it.
 */
public class PlaylistAddEvent {
    /** Id of the changed playlist (PlayListManager.PlayListBean.id). */
    public final int playlistId;

    public PlaylistAddEvent(int playlistId) {
        this.playlistId = playlistId;
    }
}
