/*
 * Unlocks an item for a host either by a purchase or by watching a rewarded video.
 * showRewardedVideo plays a ready video at once. Otherwise it shows a loading dialog, reuses or
 * loads the shared ad manager held by the AdRegistry singleton, and arms a 60 s timeout. The ad
 * manager then calls back onRewardedVideoLoaded, onRewardedVideoFailed or onRewardComplete. These
 * end the wait through stopWaiting and then show the video, offer a retry, or apply the item to
 * the host. Purchase results arrive through onPurchaseFinished and are matched by requestCode, and
 * the boolean flags carry state between these calls.
 */
package app.videoad.unlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.mopub.mobileads.MoPubRewardedVideos;

import app.context.ActivityHelper;

import app.playlist2.Analytics;
import app.ads.AdHelper;
import app.ads.AdRegistry;
import app.ads.AdTimeoutTask;
import app.ads.RewardedVideoManager;
import app.context.AppContext;
import app.music.ui.ThemeFragment;
import app.billing.DelegatingClickListener;
import app.billing.PurchaseController;
import app.billing.PurchaseController.PurchaseFlowListener;
import app.billing.PurchaseController.PurchaseState;

import player.videoplayer.xdplayer.R;

public class RewardUnlocker<T> implements PurchaseFlowListener, RewardedVideoManager.Callback {
    /**
     * This is a random tag in [0, 1000000) that onPurchaseFinished checks, so results from flows
     * started elsewhere are ignored. For example, Math.random() returning 0.4271 gives 427100.
     */
    public final int requestCode = (int) (Math.random() * 1000000);

    public final String screenTag;
    public Activity activity;
    public RewardCallback<T> host;
    public T item;
    public Runnable timeoutTask;
    public PurchaseState listener;
    public PurchaseController rewardManager;
    public RewardedVideoManager rewardedVideo;
    public Dialog loadingDialog;
    /**
     * needsReload forces a fresh ad load after a failure, and waitingForAd is true while the
     * loading dialog is up. unlockFailed gates the failure dialog, and rewardPending records a
     * reward that arrived while rewardReady was false.
     */
    public boolean needsReload, waitingForAd, unlockFailed, rewardReady, rewardPending;

    public void showRewardedVideo() {
        if (rewardedVideo != null) {
            // A video counts as available when MoPub reports one for the unit, or when the Google
            // rewarded ad exists and is loaded. Even then, an expired manager is not shown.
            boolean isAvailable = MoPubRewardedVideos.hasRewardedVideo(
                    "YOUR_MOPUB_AD_UNIT_ID") ||
                    rewardedVideo.rewardedVideoAd != null && ((RewardedVideoAd) rewardedVideo.rewardedVideoAd).isLoaded();
            if (isAvailable && !rewardedVideo.isExpired()) {
                rewardedVideo.listener = this;
                rewardedVideo.showAd();
                return;
            }
        }

        // The dialog is built once and reused on later waits. It is not cancelable, so it stays up
        // until a load, a failure or the timeout dismisses it.
        if (loadingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
            builder.setView(R.layout.dialog_unlock_loading);
            builder.setCancelable(false);
            loadingDialog = builder.create();
        }
        loadingDialog.show();
        waitingForAd = true;

        // A load is started only when there is no manager yet or a failure asked for a reload.
        // Otherwise the load already in progress is awaited.
        if (rewardedVideo == null || needsReload) {
            needsReload = false;
            if (AdRegistry.instance == null) {
                AdRegistry.instance = new AdRegistry();
            }
            AdRegistry registry = AdRegistry.instance;
            RewardedVideoManager current = registry.rewardedVideo;
            if (current != null && !current.destroyed && !current.isExpired()) {
                // reuse the ad that is still valid
                current.listener = this;
            } else {
                // A stale manager that is still live is destroyed before it is replaced in the
                // shared registry.
                if (current != null && !current.destroyed) {
                    registry.rewardedVideo.destroy();
                }
                RewardedVideoManager created = new RewardedVideoManager(activity);
                registry.rewardedVideo = created;
                created.listener = this;
                if (created.timeoutTask == null) {
                    created.timeoutTask = new AdTimeoutTask(created);
                }
                // This is a separate 120 s guard on the load itself, run by AdTimeoutTask. It is
                // independent of this unlocker's own 60 s wait.
                AppContext.instance.mainHandler.postDelayed(created.timeoutTask, 120000L);
                Analytics.logEvent("rvAD", "MoPubLoad");
                Log.e("rvAD", "MoPubLoad");
                // The listener is set before loading so that the load's events reach the new
                // manager.
                MoPubRewardedVideos.setRewardedVideoListener(created.moPubListener);
                MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
            }
            // This is assigned on the reuse path as well, so this instance always points at the
            // registry's current manager.
            rewardedVideo = registry.rewardedVideo;
        }

        if (timeoutTask == null) {
            // stops waiting for the rewarded video after the delay below
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    waitingForAd = false;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // On timeout, if AdHelper has an ad loaded, that ad is shown and the item is
                    // applied with false. Otherwise the item is applied with true.
                    if (AdHelper.getInstance().isAdLoaded()) {
                        AdHelper.getInstance().showAd(null, true);
                        Analytics.logEvent(screenTag, "VideoAd/Reward/FullAd");
                        ((ThemeFragment) host).applyTheme(item, false);
                    } else {
                        ((ThemeFragment) host).applyTheme(item, true);
                    }
                }
            };
        }
        // The timeout is posted each time this path runs. stopWaiting removes it when the load
        // ends sooner.
        AppContext.instance.mainHandler.postDelayed(timeoutTask, 60 * 1000);
    }


    public void showUnlockFailedDialog() {
        // The dialog appears only after onRewardedVideoFailed has set this flag while a user
        // waited. A completed reward clears the flag again.
        if (unlockFailed) {
            Analytics.logEvent(screenTag, "Unlock/Failed");
            new AlertDialog.Builder(activity, R.style.AlertDialogLight)
                    .setTitle(R.string.unlock_failed_title)
                    .setMessage(R.string.unlock_failed_tip)
                    .setPositiveButton(R.string.retry, new DelegatingClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Analytics.logEvent(screenTag, "Unlock/Failed/Retry");
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            // A retry reruns the whole path, and the needsReload set by the
                            // failure makes it load a new ad.
                            showRewardedVideo();
                        }
                    }))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }


    @Override
    public void onStateChanged(PurchaseState listener) {
        // The latest purchase state is kept, and while the fragment is alive every theme row is
        // redrawn with a payload so the rows can reflect it.
        this.listener = listener;
        ThemeFragment fragment = (ThemeFragment) host;
        if (fragment.isAlive()) {
            fragment.adapter.notifyItemRangeChanged(0, fragment.themes.size(), true);
        }
    }

    /**
     * The rewarded video arrived while the loading dialog was up: stop waiting and show it.
     */
    @Override
    public void onRewardedVideoLoaded() {
        // A load that completes after the timeout, or with no user waiting, changes nothing here.
        if (!waitingForAd || activity == null || activity.isFinishing()) {
            return;
        }
        // Ending the wait first removes the pending timeout, so the timeout cannot fire after the
        // video has been shown.
        stopWaiting();
        showRewardedVideo();
    }

    /**
     * No video could be had: the next try loads afresh, and a user who is waiting gets the
     * failure dialog (with retry) instead of the unlock.
     */
    @Override
    public void onRewardedVideoFailed() {
        // This flag is set before the guard, so even a failure nobody was waiting for forces a
        // fresh load on the next try.
        needsReload = true;
        if (!waitingForAd || activity == null || activity.isFinishing()) {
            return;
        }
        stopWaiting();
        unlockFailed = true;
        showUnlockFailedDialog();
    }

    /**
     * Ends the wait started by showRewardedVideo: the loading dialog and its 60 s timeout.
     */
    public void stopWaiting() {
        waitingForAd = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Removing the pending 60 s run means a wait ended here never also takes the timeout
        // branch.
        if (timeoutTask != null) {
            AppContext.instance.mainHandler.removeCallbacks(timeoutTask);
        }
    }

    @Override
    public void onRewardComplete() {
        Analytics.logEvent(screenTag, "VideoAd/Reward");
        unlockFailed = false;
        // If the host is not ready, the reward is remembered in rewardPending instead of being
        // applied now.
        if (rewardReady) {
            ((ThemeFragment) host).applyTheme(item, false);
        } else {
            rewardPending = true;
        }
    }

    @Override
    public void onPurchaseFinished(final int requestCode, boolean success, int reason) {
        // Results for another request code, such as another unlocker's flow, are ignored, as are
        // results that arrive while the activity is finishing.
        if (requestCode != this.requestCode
                || activity == null || activity.isFinishing()) {
            return;
        }

        String page, action;
        if (success) {
            ((ThemeFragment) host).applyTheme(item, false);
            page = screenTag;
            action = "RemoveAd/Success";
        } else {
            // A failure shows the purchase-failed dialog. Both branches log under screenTag with
            // an action that names the result.
            ActivityHelper.showPurchaseFailedDialog(activity, rewardManager, true);
            page = screenTag;
            action = "RemoveAd/Failed";
        }
        Analytics.logEvent(page, action);
    }

    public RewardUnlocker(Activity activity, RewardCallback<T> host, String screenTag, PurchaseController rewardManager) {
        this.activity = activity;
        this.screenTag = screenTag;
        this.host = host;
        this.rewardManager = rewardManager;
    }

    public interface RewardCallback<T> {
        /**
         * Applies the unlocked value; success shows the unlock dialog, false marks it unlocked
         * quietly.
         */
        void applyTheme(Object value, boolean success);
    }
}
