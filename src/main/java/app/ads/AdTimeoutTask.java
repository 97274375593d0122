package app.ads;

/**
 * Gives up a rewarded video load that has not finished in time (posted 120 s after the load
 * started): the manager counts as failed, which its user hears about.
 */
public class AdTimeoutTask implements Runnable {
    public final RewardedVideoManager manager;

    public AdTimeoutTask(RewardedVideoManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (!manager.loaded) {
            manager.onFailed();
        }
    }
}
