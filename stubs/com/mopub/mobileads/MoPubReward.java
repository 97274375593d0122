/*
 * Stand-in for MoPub's MoPubReward (the MoPub SDK is not served): the reward of a watched video.
 */
package com.mopub.mobileads;

public final class MoPubReward {
    private final boolean successful;

    MoPubReward(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
