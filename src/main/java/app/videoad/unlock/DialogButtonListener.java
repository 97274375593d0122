/*
 * Routes clicks from the unlock dialog's two buttons to the owning RewardUnlocker. One button
 * starts a purchase under the unlocker's request code, and the other starts its rewarded-video
 * path.
 */
package app.videoad.unlock;

import android.app.Activity;
import android.view.View;

import app.playlist2.Analytics;

import player.videoplayer.xdplayer.R;

public class DialogButtonListener implements View.OnClickListener {
    public final RewardUnlocker owner;

    public DialogButtonListener(RewardUnlocker owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Activity activity = owner.activity;
        // Clicks are ignored once the activity is gone or finishing, because both paths need that
        // activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (view.getId() == R.id.btn_iab) {
            Analytics.logEvent(owner.screenTag, "VIPDialog/RemoveAd");
            owner.rewardManager.launchPurchaseFlow(owner.activity, owner.requestCode);
        } else if (view.getId() == R.id.btn_watch_ad) {
            owner.showRewardedVideo();
        }
    }
}
