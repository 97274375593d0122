package app.ads;

/**
 * Holds the one rewarded video manager the theme page shares between its unlock attempts, so a
 * video still loading or loaded is reused instead of requested again. Created on first use.
 */
public class AdRegistry {
    public static AdRegistry instance;

    public RewardedVideoManager rewardedVideo;

    public AdRegistry() {
    }
}
