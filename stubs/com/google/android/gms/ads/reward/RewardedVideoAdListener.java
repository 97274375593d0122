/*
 * Stand-in for Google Mobile Ads' RewardedVideoAdListener (play-services-ads is not served from
 * Maven Central): the rewarded video callbacks the app handles.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();
}
