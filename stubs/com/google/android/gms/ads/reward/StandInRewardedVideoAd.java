/*
 * The stand-in's RewardedVideoAd (play-services-ads is not served from Maven Central; the real SDK
 * keeps its implementation internal). There is no ad network here: a load is answered, on the main
 * thread, with ERROR_CODE_NO_FILL, so no video is ever loaded or shown.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class StandInRewardedVideoAd implements RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void show() {
        // Nothing has loaded, so nothing is shown.
    }

    @Override
    public void pause(Context context) {
        // No video ever plays here, so there is nothing to pause.
    }

    @Override
    public void resume(Context context) {
        // No video ever plays here, so there is nothing to resume.
    }

    @Override
    public void destroy(Context context) {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
