/*
 * Stand-in for MoPub's MoPubRewardedVideos (the MoPub SDK is not served). There is no ad network
 * here: a load is answered, on the main thread, with NETWORK_NO_FILL, so no rewarded video is
 * ever ready and none is shown.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

public class MoPubRewardedVideos {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener in place when the answer arrives gets it, as with the real SDK.
                if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    /**
     * No load ever succeeds here, so no unit has a video ready.
     */
    public static boolean hasRewardedVideo(String adUnitId) {
        return false;
    }

    /**
     * Nothing is ready to show, so nothing is shown and no callback follows.
     */
    public static void showRewardedVideo(String adUnitId) {
    }
}
