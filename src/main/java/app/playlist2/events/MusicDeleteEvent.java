package app.playlist2.events;

/**
 * Posted on EventBus when a song file has been deleted from the device; every music list that
 * shows it removes or reloads it.
 */
public class MusicDeleteEvent {
    /** Path of the deleted file. */
    public final String path;

    public MusicDeleteEvent(String path) {
        this.path = path;
    }
}
