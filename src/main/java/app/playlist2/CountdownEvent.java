package app.playlist2;

/**
 * One tick of the sleep timer, posted on EventBus by AppCountDownTimer. The music player shows
 * the remaining time and stops playback when finished is true.
 */
public class CountdownEvent {
    /** Milliseconds left; 0 with the final event. */
    public final long remaining;
    /** True only for the event sent when the timer runs out. */
    public final boolean finished;

    public CountdownEvent(long remaining, boolean finished) {
        this.remaining = remaining;
        this.finished = finished;
    }
}
