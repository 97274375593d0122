/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served from Maven
 * Central): the full-screen ad callbacks the app handles.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
