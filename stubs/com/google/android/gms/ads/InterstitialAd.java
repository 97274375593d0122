/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served from Maven
 * Central). There is no ad network here: a load is answered, on the main thread, with
 * ERROR_CODE_NO_FILL, so the ad never loads and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * No load ever succeeds here.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing has loaded, so nothing is shown and no callback follows.
     */
    public void show() {
    }
}
