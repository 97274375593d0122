/*
 * Stand-in for the rate-us component's RateButtonClickListener (lib.rate.dialog, not served by any
 * registry): the dialog's button after a rating. A high rating opens the app's store page, a low
 * one offers an e-mail with feedback (when the config allows it). Either way the user has rated:
 * "hasRated" is saved, so the app does not ask again, and the dialog closes.
 */
package lib.rate.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import lib.rate.dialog.base.RateConfig;
import lib.rate.dialog.base.RateEventListener;
import player.videoplayer.xdplayer.R;

public class RateButtonClickListener implements View.OnClickListener {
    public final RateDialog rateDialog;
    public final Activity activity;
    public final RateConfig config;
    public final RateEventListener listener;

    public RateButtonClickListener(RateDialog rateDialog, Activity activity, RateConfig config, RateEventListener listener) {
        this.rateDialog = rateDialog;
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int rating = rateDialog.rating;
        if (rating == 0 || activity.isFinishing()) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hasRated", true).apply();
        if (rating >= RateDialog.HIGH_RATING) {
            listener.onEvent("AppRate_new", "Rate", String.valueOf(rating));
            openStore();
        } else if (config.feedbackEnabled) {
            listener.onEvent("AppRate_new", "Feedback", String.valueOf(rating));
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.lib_rate_feedback_subject,
                    activity.getString(R.string.app_name), rating));
            start(intent);
        } else {
            listener.onEvent("AppRate_new", "Done", String.valueOf(rating));
        }
        if (rateDialog.dialog != null) {
            rateDialog.dialog.dismiss();
        }
    }

    private void openStore() {
        // The store app if there is one, else the store's web page.
        if (!start(new Intent(Intent.ACTION_VIEW, Uri.parse(config.storeUrl)))) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(config.webStoreUrl)));
        }
    }

    private boolean start(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
