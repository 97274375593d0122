package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubReward;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

import app.context.AppContext;
import app.playlist2.Analytics;

/**
 * One rewarded video for the theme unlock. The MoPub load is started by its user with
 * moPubListener in place; when MoPub has no video, the AdMob rewarded video is tried. The result
 * goes to listener: loaded, failed (no video from either network, or the load timed out), and the
 * reward once a video was watched to the end. A manager is used for one video: after a failure, a
 * timeout or a show it is expired and its user makes a new one.
 */
public class RewardedVideoManager {
    public interface Callback {
        /**
         * The video was watched to the end.
         */
        void onRewardComplete();

        /**
         * A video has loaded and can be shown.
         */
        void onRewardedVideoLoaded();

        /**
         * No network had a video, or the load ran out of time.
         */
        void onRewardedVideoFailed();
    }

    public static final String MOPUB_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";
    public static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

    public final Activity activity;
    public Callback listener;
    public boolean destroyed;
    /**
     * Set once the manager's video failed, timed out or was shown.
     */
    public boolean spent;
    public boolean loaded;
    /**
     * Posted by the user when the load starts; gives the load up when it fires.
     */
    public Runnable timeoutTask;
    public RewardedVideoAd rewardedVideoAd;

    public final MoPubRewardedVideoListener moPubListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            onLoaded("MoPub");
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            Analytics.logEvent("rvAD", "MoPubFailed/" + errorCode);
            loadAdMob();
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            // The reward, if the video was watched to the end, has come before the close.
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            if (reward != null && reward.isSuccessful()) {
                onRewarded();
            }
        }
    };

    public final RewardedVideoAdListener adMobListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            onLoaded("AdMob");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            Analytics.logEvent("rvAD", "AdMobFailed/" + errorCode);
            onFailed();
        }

        @Override
        public void onRewarded(RewardItem reward) {
            RewardedVideoManager.this.onRewarded();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The reward, if the video was watched to the end, has come before the close.
        }
    };

    public RewardedVideoManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The second network, tried after MoPub had no video.
     */
    public void loadAdMob() {
        if (destroyed || spent) {
            return;
        }
        Analytics.logEvent("rvAD", "AdMobLoad");
        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        }
        rewardedVideoAd.setRewardedVideoAdListener(adMobListener);
        rewardedVideoAd.loadAd(ADMOB_AD_UNIT_ID, new AdRequest.Builder().build());
    }

    public void onLoaded(String network) {
        if (destroyed || spent) {
            return;
        }
        Analytics.logEvent("rvAD", network + "Loaded");
        loaded = true;
        cancelTimeout();
        if (listener != null) {
            listener.onRewardedVideoLoaded();
        }
    }

    /**
     * Called on the second network's failure and by the load timeout.
     */
    public void onFailed() {
        if (destroyed || spent) {
            return;
        }
        spent = true;
        cancelTimeout();
        if (listener != null) {
            listener.onRewardedVideoFailed();
        }
    }

    public void onRewarded() {
        if (!destroyed && listener != null) {
            listener.onRewardComplete();
        }
    }

    public boolean isExpired() {
        return destroyed || spent;
    }

    /**
     * Shows the loaded video of whichever network has one; a video is shown once.
     */
    public void showAd() {
        if (destroyed || spent) {
            return;
        }
        if (MoPubRewardedVideos.hasRewardedVideo(MOPUB_AD_UNIT_ID)) {
            spent = true;
            MoPubRewardedVideos.showRewardedVideo(MOPUB_AD_UNIT_ID);
        } else if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            spent = true;
            rewardedVideoAd.show();
        }
    }

    public void cancelTimeout() {
        if (timeoutTask != null && AppContext.instance != null) {
            AppContext.instance.mainHandler.removeCallbacks(timeoutTask);
        }
    }

    public void destroy() {
        destroyed = true;
        cancelTimeout();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(activity);
            rewardedVideoAd = null;
        }
        listener = null;
    }
}
