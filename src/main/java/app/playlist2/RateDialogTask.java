/*
 * Runnable that shows the rating dialog unless the activity is finishing or a locale or trigger
 * check rules it out. It builds the rate view from the library layouts and wires the star, button,
 * cancel and dismiss listeners through RateDialog. It then registers the dialog with the
 * DialogManager singleton, which dismisses any earlier tracked dialogs, and starts the star
 * animation after a delay. Whether or not the dialog appears, every run on a non-finishing
 * activity records rateCount in the default preferences.
 */
package app.playlist2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.context.AppContext;

import com.us.rateus.view.StarCheckView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import lib.rate.dialog.DialogManager;
import lib.rate.dialog.ManagedDialogHolder;
import lib.rate.dialog.RateButtonClickListener;
import lib.rate.dialog.RateCancelListener;
import lib.rate.dialog.RateDialog;
import lib.rate.dialog.RateDialogBuilder;
import lib.rate.dialog.RateDismissListener;
import lib.rate.dialog.ScrollViewRunnable;
import lib.rate.dialog.StartStarAnimationRunnable;
import lib.rate.dialog.anim.StarAnimator;
import lib.rate.dialog.base.RateAlertBuilder;
import lib.rate.dialog.base.RateConfig;
import player.videoplayer.xdplayer.R;

public final class RateDialogTask implements Runnable {

    public final Activity activity;

    /**
     * The value 1 suppresses the dialog; any other value allows it.
     */
    public final int trigger;

    /**
     * Written to showRateCount at the end of run.
     */
    public final int rateCount;

    public RateDialogTask(Activity activity, int trigger, int rateCount) {
        this.activity = activity;
        this.trigger = trigger;
        this.rateCount = rateCount;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            // isNI is true when either the default locale or the application's configuration
            // locale passes FileUtils.isIndonesianLocale. The second locale is checked only when
            // the first fails.
            boolean isNI = false;
            Context mApp = AppContext.application;
            if (!FileUtils.isIndonesianLocale(Locale.getDefault())) {
                Configuration systemConfig = mApp.getResources().getConfiguration();
                if (systemConfig != null) {
                    Locale systemLocale = systemConfig.locale;
                    if (FileUtils.isIndonesianLocale(systemLocale)) {
                        isNI = true;
                    }
                }
            } else {
                isNI = true;
            }
            // For such locales the dialog is built only when the Analytics config flag
            // rateAllowInNi is true; the flag defaults to false.
            if (!(isNI && !Analytics.getConfig().optBoolean("rateAllowInNi", false))) {
                // Trigger 1 never shows the dialog but still reaches the preference update below.
                if (trigger != 1) {
                    int currentMode = ThemeManager.getThemeMode();
                    // Theme modes 1 and 2 are passed to the builder as dark; every other mode is
                    // passed as light.
                    boolean isDarkMode = currentMode == 1 || currentMode == 2;

                    RateDialogBuilder builder = new RateDialogBuilder(activity, true, isDarkMode);
                    ActivityEventLogger logger = new ActivityEventLogger(activity);
                    RateDialog rateDialog = new RateDialog();
                    RateConfig config = builder.config;
                    try {
                        boolean isExcluded = false;
                        // The same two-locale test, using RateDialog.isExcludedLocale on the
                        // default locale and then on the activity's configuration locale. Either
                        // match suppresses the dialog and logs no event.
                        if (!rateDialog.isExcludedLocale(Locale.getDefault())) {
                            Configuration configuration = activity.getResources().getConfiguration();
                            if (configuration != null && rateDialog.isExcludedLocale(configuration.locale)) {
                                isExcluded = true;
                            }
                        } else {
                            isExcluded = true;
                        }
                        if (!isExcluded) {
                            // The logger turns this into category AppRate_new with action "Show/".
                            logger.onEvent("AppRate_new", "Show", "");
                            AlertDialog.Builder dialogBuilder = new RateAlertBuilder(activity);
                            View view;
                            // The dedicated RTL layout is used only when rtl is set and
                            // useLtrLayout is not. RTL with useLtrLayout keeps the LTR layout but
                            // mirrors the hand images.
                            if (config.rtl && !config.useLtrLayout) {
                                view = LayoutInflater.from(activity).inflate(R.layout.lib_rate_dialog_rtl, null);
                            } else {
                                view = LayoutInflater.from(activity).inflate(R.layout.lib_rate_dialog, null);
                                if (config.rtl) {
                                    // mirror the pointing hand and its shine for right-to-left locales
                                    ((ImageView) view.findViewById(R.id.rate_hand)).setScaleX(-1.0F);
                                    view.findViewById(R.id.lib_rate_shining_view).setScaleX(-1.0F);
                                }
                            }
                            rateDialog.emojiView = (ImageView) view.findViewById(R.id.rate_emoji);
                            rateDialog.tipView = (TextView) view.findViewById(R.id.rate_tip);
                            rateDialog.buttonBackground = (LinearLayout) view.findViewById(R.id.lib_rate_button_bg);
                            rateDialog.buttonView = (TextView) view.findViewById(R.id.lib_rate_button);
                            rateDialog.resultTitleView = (TextView) view.findViewById(R.id.rate_result_title);
                            rateDialog.resultTipView = (TextView) view.findViewById(R.id.rate_result_tip);
                            if (config.darkMode) {
                                view.setBackgroundResource(R.drawable.lib_rate_dialog_bg_dark);
                                rateDialog.tipView.setTextColor(ContextCompat.getColor(activity, R.color.lib_rate_dialog_message_text_color_dark));
                                rateDialog.resultTitleView.setTextColor(ContextCompat.getColor(activity, R.color.lib_rate_dialog_message_text_color_dark));
                                rateDialog.resultTipView.setTextColor(ContextCompat.getColor(activity, R.color.lib_rate_dialog_message_text_color_dark));
                            }
                            // Starts with the zero-star emoji and the action button disabled and
                            // half transparent.
                            rateDialog.emojiView.setImageResource(R.mipmap.lib_rate_emoji_star_0);
                            rateDialog.tipView.setText(config.tipText);
                            rateDialog.tipView.setVisibility(View.VISIBLE);
                            rateDialog.resultTitleView.setVisibility(View.INVISIBLE);
                            rateDialog.resultTipView.setVisibility(View.INVISIBLE);
                            rateDialog.buttonView.setEnabled(false);
                            rateDialog.buttonView.setAlpha(0.5F);
                            rateDialog.buttonBackground.setAlpha(0.5F);
                            rateDialog.buttonView.setText(activity.getString(config.buttonTextRes).toUpperCase());
                            rateDialog.star1 = (StarCheckView) view.findViewById(R.id.rate_star_1);
                            rateDialog.star2 = (StarCheckView) view.findViewById(R.id.rate_star_2);
                            rateDialog.star3 = (StarCheckView) view.findViewById(R.id.rate_star_3);
                            rateDialog.star4 = (StarCheckView) view.findViewById(R.id.rate_star_4);
                            rateDialog.star5 = (StarCheckView) view.findViewById(R.id.rate_star_5);
                            // A single inner-class listener, built with config and logger, is
                            // shared by all five stars.
                            RateDialog.StarClickListener starClickListener = rateDialog.new StarClickListener(config, logger);
                            rateDialog.star1.setOnClickListener(starClickListener);
                            rateDialog.star2.setOnClickListener(starClickListener);
                            rateDialog.star3.setOnClickListener(starClickListener);
                            rateDialog.star4.setOnClickListener(starClickListener);
                            rateDialog.star5.setOnClickListener(starClickListener);
                            dialogBuilder.setView(view);
                            rateDialog.dialog = dialogBuilder.create();
                            rateDialog.dialog.setOnCancelListener(new RateCancelListener(rateDialog, logger));
                            rateDialog.buttonView.setOnClickListener(new RateButtonClickListener(rateDialog, activity, config, logger));
                            rateDialog.dialog.setOnDismissListener(new RateDismissListener(rateDialog, logger));
                            rateDialog.dialog.show();
                            // In landscape, ScrollViewRunnable is posted to the scroll view's
                            // queue instead of running immediately after show.
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
                                scrollView.post(new ScrollViewRunnable(rateDialog, activity, scrollView));
                            }
                            // DialogManager.instance is created here if nothing has set it yet.
                            if (DialogManager.instance == null) {
                                DialogManager.instance = new DialogManager();
                            }
                            DialogManager manager = DialogManager.instance;
                            Dialog dialog = rateDialog.dialog;
                            if (dialog != null) {
                                // dismiss any dialog still tracked before registering the new one
                                Iterator<DialogManager.Holder> iterator = manager.dialogs.iterator();
                                while (iterator.hasNext()) {
                                    DialogManager.Holder holder = iterator.next();
                                    if (holder != null) {
                                        Dialog shownDialog = holder.dialog;
                                        if (shownDialog != null) {
                                            shownDialog.dismiss();
                                            holder.dialog = null;
                                            // Removing through the iterator avoids a
                                            // ConcurrentModificationException during the walk.
                                            // Holders that are null or already hold no dialog stay
                                            // in the list.
                                            iterator.remove();
                                        }
                                    }
                                }
                                // The new dialog is tracked through ManagedDialogHolder, so a
                                // later registration through this loop dismisses it.
                                manager.dialogs.add(new ManagedDialogHolder(manager, dialog, 1));
                            }
                            // Stars go to StarAnimator in layout order: star5 down to star1 for
                            // the RTL layout, star1 up to star5 otherwise. The last star is added
                            // after the branch.
                            ArrayList<StarCheckView> stars = new ArrayList<>();
                            StarCheckView lastStar;
                            if (config.rtl && !config.useLtrLayout) {
                                stars.add(rateDialog.star5);
                                stars.add(rateDialog.star4);
                                stars.add(rateDialog.star3);
                                stars.add(rateDialog.star2);
                                lastStar = rateDialog.star1;
                            } else {
                                stars.add(rateDialog.star1);
                                stars.add(rateDialog.star2);
                                stars.add(rateDialog.star3);
                                stars.add(rateDialog.star4);
                                lastStar = rateDialog.star5;
                            }
                            stars.add(lastStar);
                            rateDialog.starAnimator = new StarAnimator(stars);
                            // The star animation starts 1200 ms later through
                            // StartStarAnimationRunnable, posted on the dialog view.
                            view.postDelayed(new StartStarAnimationRunnable(rateDialog), 1200L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs whenever the activity is not finishing, whether or not the dialog showed.
            // rateCount is stored as showRateCount, the other key is removed, and apply writes the
            // change asynchronously.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.application);
            prefs.edit()
                    .putInt("showRateCount", rateCount)
                    .remove("xkJaZTb9").apply();
        }

    }
}
