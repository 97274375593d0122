package app.playlist2;

/**
 * Posted on EventBus when the player deletes the video it was showing; playlist screens drop the
 * item with this path.
 */
public class PlayEvent {
    public String path;

    public PlayEvent() {
    }
}
