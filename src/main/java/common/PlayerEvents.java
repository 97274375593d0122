package common;

/**
 * EventBus events of the music play queue.
 */
public class PlayerEvents {

    /** Posted when the queue's current item moved to another position. */
    public static class PlayEvent {
        public PlayEvent() {
        }
    }

    /** Posted when the repeat mode ("sKrMspmkr") changed; the music player refreshes its icon. */
    public static class PlaylistChangedEvent {
        public PlaylistChangedEvent() {
        }
    }
}
