package app.playlist2;

/**
 * EventBus events of the PIN screens.
 */
public class Events {

    /** Posted when the PIN recovery e-mail has been set or changed. */
    public static class PinSetupFinished {
        public PinSetupFinished() {
        }
    }
}
