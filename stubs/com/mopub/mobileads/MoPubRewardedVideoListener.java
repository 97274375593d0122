/*
 * Stand-in for MoPub's MoPubRewardedVideoListener (the MoPub SDK is not served): the rewarded
 * video callbacks the app handles.
 */
package com.mopub.mobileads;

import java.util.Set;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);

    void onRewardedVideoClosed(String adUnitId);

    void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward);
}
