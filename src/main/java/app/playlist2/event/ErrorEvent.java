package app.playlist2.event;

/**
 * Posted on EventBus when a track fails to play, so the screens can tell the user which one.
 * The music player and the main screen both subscribe to this one class.
 */
public class ErrorEvent {
    /** Title of the track that failed. */
    public final String track;

    public ErrorEvent(String track) {
        this.track = track;
    }
}
