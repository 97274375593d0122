/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd (play-services-ads is not served from Maven
 * Central): the rewarded video ad the app loads, shows, pauses and resumes.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
