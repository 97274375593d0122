/*
 * Stand-in for the rate-us component's RateDialogBuilder (lib.rate.dialog, not served by any
 * registry): fills the dialog's RateConfig from the activity (its locale's direction, its package
 * for the store links) and the caller's choices.
 */
package lib.rate.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import lib.rate.dialog.base.RateConfig;
import player.videoplayer.xdplayer.R;

public class RateDialogBuilder {
    public final RateConfig config = new RateConfig();

    public RateDialogBuilder(Activity activity, boolean feedbackEnabled, boolean darkMode) {
        Locale locale = activity.getResources().getConfiguration().locale;
        config.rtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
        config.useLtrLayout = false;
        config.darkMode = darkMode;
        config.feedbackEnabled = feedbackEnabled;
        config.tipText = activity.getString(R.string.lib_rate_tip, activity.getString(R.string.app_name));
        config.buttonTextRes = R.string.lib_rate_button;
        config.storeUrl = "market://details?id=" + activity.getPackageName();
        config.webStoreUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }
}
