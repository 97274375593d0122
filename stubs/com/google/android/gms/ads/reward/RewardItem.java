/*
 * Stand-in for Google Mobile Ads' RewardItem (play-services-ads is not served from Maven Central):
 * what a watched rewarded video earned.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
