/*
 * Builds the settings screen and keeps it in step with stored preferences and the billing state.
 * onCreateView inflates the layout, reads each stored value into its switch or description text,
 * and only then attaches this fragment as the check-change listener, so the initial setChecked
 * calls are not handled as user edits. A row click in onClick either toggles its switch, which
 * goes through onCheckedChanged to persist the value and log an analytics event, or opens a
 * dialog, fragment or activity. Between onCreateView and onDestroyView the fragment is registered
 * with the host's billing manager and relabels the purchase rows once ads are removed. The host is
 * cast to both FileExplorerActivity and AppCompatActivity, so it must be both.
 */
package app.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.SettingWebViewActivity;
import com.bridania.xdplayer.service.NotifyService;
import com.self.promote.activity.PolicyActivity;

import app.billing.PurchaseController.PurchaseFlowListener;
import app.billing.PurchaseController.PurchaseState;
import app.context.AppContext;
import app.context.SingleFragmentActivity;
import app.playlist2.Analytics;
import app.playlist2.AppUtils;
import app.playlist2.FileUtils;
import app.playlist2.Flag;
import app.playlist2.AppConstants2;
import app.playlist2.ThemeManager;
import player.overlay.CheckToggleClickListener;
import player.overlay.InfoFlagListener;
import player.overlay.InfoOverlay;
import player.overlay.PositionDialogListener;

import app.context.ActivityHelper;
import app.utils.SettingsHelper;
import app.utils.PreferenceUtils;
import org.greenrobot.eventbus.EventBus;
import player.videoplayer.xdplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingFragment extends BaseThemedFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PurchaseFlowListener {

    /**
     * Switches bound in onCreateView; a value is written to SharedPreferences only from
     * onCheckedChanged, and the matching row in onClick calls toggle() so that row clicks reach
     * the same handler.
     */
    public Switch showMusicSwitch;
    public Switch notifyNewSwitch;
    public Switch rememberBrightSwitch;
    public Switch playNextSwitch;
    public Switch playResumeSwitch;
    public Switch rememberSubtitleSwitch;
    public Switch rememberRatioSwitch;
    public Switch showHiddenFileSwitch;
    public Switch showNoMediaFileSwitch;
    public Switch doubleTapFastForwardSwitch;
    public Switch rememberBackgroundPlaySwitch;
    public View rootView;

    /**
     * Decoder choice read from "DefaultDecoder" (default 0). It is used as an index into
     * decoder_items for the description text and as the preselected row of the decoder dialog, so
     * it has to stay within that array's length.
     */
    public int decoderIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        rootView.findViewById(R.id.manage_scan_list).setOnClickListener(this);
        rootView.findViewById(R.id.language).setOnClickListener(this);
        rootView.findViewById(R.id.help).setOnClickListener(this);
        rootView.findViewById(R.id.feedback).setOnClickListener(this);
        rootView.findViewById(R.id.policy).setOnClickListener(this);
        rootView.findViewById(R.id.legal).setOnClickListener(this);
        rootView.findViewById(R.id.show_music).setOnClickListener(this);
        // Below API 26 the notify row gets a click listener; from API 26 on, the row and its
        // divider are hidden, so notifyNewSwitch is still bound but no row click can toggle it.
        if (Build.VERSION.SDK_INT < 26) {
            rootView.findViewById(R.id.notify_new).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.notify_new).setVisibility(View.GONE);
            rootView.findViewById(R.id.notify_new_line).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.decoder).setOnClickListener(this);
        rootView.findViewById(R.id.remember_bright).setOnClickListener(this);
        rootView.findViewById(R.id.play_next).setOnClickListener(this);
        rootView.findViewById(R.id.play_resume).setOnClickListener(this);
        rootView.findViewById(R.id.thank_you).setOnClickListener(this);
        rootView.findViewById(R.id.fb_group).setOnClickListener(this);
        rootView.findViewById(R.id.remember_subtitle).setOnClickListener(this);
        rootView.findViewById(R.id.remember_ratio).setOnClickListener(this);
        rootView.findViewById(R.id.show_hidden_file).setOnClickListener(this);
        rootView.findViewById(R.id.theme).setOnClickListener(this);
        rootView.findViewById(R.id.display).setOnClickListener(this);
        rootView.findViewById(R.id.double_tap_fast_forward).setOnClickListener(this);
        rootView.findViewById(R.id.show_no_media_file).setOnClickListener(this);
        rootView.findViewById(R.id.remember_background_play).setOnClickListener(this);

        notifyNewSwitch = rootView.findViewById(R.id.notify_new_switch);
        showMusicSwitch = rootView.findViewById(R.id.show_music_switch);
        rememberBrightSwitch = rootView.findViewById(R.id.remember_bright_switch);
        playNextSwitch = rootView.findViewById(R.id.play_next_switch);
        playResumeSwitch = rootView.findViewById(R.id.play_resume_switch);
        rememberSubtitleSwitch = rootView.findViewById(R.id.remember_subtitle_switch);
        rememberRatioSwitch = rootView.findViewById(R.id.remember_ratio_switch);
        showHiddenFileSwitch = rootView.findViewById(R.id.show_hidden_file_switch);
        showNoMediaFileSwitch = rootView.findViewById(R.id.show_no_media_file_switch);
        doubleTapFastForwardSwitch = rootView.findViewById(R.id.double_tap_fast_forward_switch);
        rememberBackgroundPlaySwitch = rootView.findViewById(R.id.remember_background_play_switch);

        // The defaults passed here decide each switch's state when its key has never been written;
        // for example the key behind showHiddenFile starts off and the one behind showNoMediaFile
        // starts on.
        SharedPreferences pref = PreferenceUtils.getPreferences(AppContext.application);
        decoderIndex = pref.getInt("DefaultDecoder", 0);
        boolean playMusic = pref.getBoolean("VR1LMrV3", true);
        boolean notifyNew = pref.getBoolean("notifyNew", true);
        boolean rememberBright = pref.getBoolean("rememberBright", true);
        boolean playNext = pref.getBoolean("playNext", true);
        boolean playResume = pref.getBoolean("playResume", true);
        boolean rememberSubtitle = pref.getBoolean("yw1w9Q6K", false);
        boolean rememberRatio = pref.getBoolean("w9Q6yw1K", false);
        boolean showHiddenFile = pref.getBoolean("lH9wboin", false);
        boolean showNoMediaFile = pref.getBoolean("ml5vN2yI", true);
        boolean doubleTapFastForward = pref.getBoolean("FFOJyafO", true);
        boolean rememberBackgroundPlay = pref.getBoolean("Ha0o3OYi", false);

        ((TextView) rootView.findViewById(R.id.decoder_tv_desc)).setText(getString(R.string.setting_decoder_desc,
                getResources().getStringArray(R.array.decoder_items)[decoderIndex]));
        ((TextView) rootView.findViewById(R.id.notify_new_tv_desc)).setText(notifyNew ? R.string.on : R.string.off);
        ((TextView) rootView.findViewById(R.id.double_tap_fast_forward_tv_desc)).setText(doubleTapFastForward ? R.string.on : R.string.off);
        // When the theme follows the system the follow_system string is shown; otherwise the entry
        // at getThemeMode() in themeOptions is looked up and its sortOrder field is passed to
        // setText as a string resource id.
        int theme = ThemeManager.isFollowingSystem() ? R.string.follow_system : ThemeManager.themeOptions[ThemeManager.getThemeMode()].sortOrder;
        ((TextView) rootView.findViewById(R.id.theme_tv_desc)).setText(theme);
        // A negative language index means no explicit choice and is shown as the auto string; any
        // other value indexes LANGUAGE_NAMES directly.
        int languageIndex = SettingsHelper.getLanguage(AppContext.application);
        ((TextView) rootView.findViewById(R.id.language_tv_desc)).setText(languageIndex < 0 ? getString(R.string.auto) : AppConstants2.LANGUAGE_NAMES[languageIndex]);

        // Switch states are set before the listeners are attached below; in the other order every
        // setChecked here could fire onCheckedChanged, logging analytics and rewriting
        // preferences, and turning the show-music switch off would open its confirmation dialog.
        showMusicSwitch.setChecked(playMusic);
        notifyNewSwitch.setChecked(notifyNew);
        rememberBrightSwitch.setChecked(rememberBright);
        playNextSwitch.setChecked(playNext);
        playResumeSwitch.setChecked(playResume);
        rememberSubtitleSwitch.setChecked(rememberSubtitle);
        rememberRatioSwitch.setChecked(rememberRatio);
        showHiddenFileSwitch.setChecked(showHiddenFile);
        showNoMediaFileSwitch.setChecked(showNoMediaFile);
        doubleTapFastForwardSwitch.setChecked(doubleTapFastForward);
        rememberBackgroundPlaySwitch.setChecked(rememberBackgroundPlay);

        showMusicSwitch.setOnCheckedChangeListener(this);
        notifyNewSwitch.setOnCheckedChangeListener(this);
        rememberBrightSwitch.setOnCheckedChangeListener(this);
        playNextSwitch.setOnCheckedChangeListener(this);
        playResumeSwitch.setOnCheckedChangeListener(this);
        rememberSubtitleSwitch.setOnCheckedChangeListener(this);
        rememberRatioSwitch.setOnCheckedChangeListener(this);
        showHiddenFileSwitch.setOnCheckedChangeListener(this);
        showNoMediaFileSwitch.setOnCheckedChangeListener(this);
        doubleTapFastForwardSwitch.setOnCheckedChangeListener(this);
        rememberBackgroundPlaySwitch.setOnCheckedChangeListener(this);

        // The purchase and restore rows share onClick; if "adRemoved" is already true,
        // showPremiumState hides the restore row and relabels the purchase row straight away
        // rather than waiting for a billing callback.
        rootView.findViewById(R.id.iab_buy).setOnClickListener(this);
        rootView.findViewById(R.id.restore).setOnClickListener(this);
        ((FileExplorerActivity) getActivity()).billingManager.listeners.add(this);
        if (FileUtils.getPrefBoolean("adRemoved", false))
            showPremiumState();

        // getSupportActionBar() is used without a null check, so the host must have a support
        // action bar; setHasOptionsMenu lets onOptionsItemSelected receive the home-as-up click.
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.ic_back);
        bar.setSubtitle(null);
        bar.setTitle(R.string.settings);
        setHasOptionsMenu(true);

        ((TextView) rootView.findViewById(R.id.version)).setText(getString(R.string.version, AppUtils.getVersionName(AppContext.application)));

        return rootView;
    }

    /**
     * Undoes the listener registration made in onCreateView. rootView is cleared after the view is
     * destroyed, so any later showPremiumState call sees null and does nothing.
     */
    @Override
    public void onDestroyView() {
        ((FileExplorerActivity) getActivity()).billingManager.listeners.remove(this);
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Guarded by rootView because billing callbacks can arrive when no view exists; in that case
     * the premium state is picked up from "adRemoved" on the next onCreateView.
     */
    public final void showPremiumState() {
        if (rootView != null) {
            rootView.findViewById(R.id.restore_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.restore).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.iab_buy_tv)).setText(R.string.premium_member);
        }
    }

    public static boolean pendingAdRemoval;

    /**
     * Billing state callback; only a true adRemoved changes the screen, and nothing here reverts
     * the premium labels if it later becomes false.
     */
    @Override
    public void onStateChanged(PurchaseState ps) {
        if (ps.adRemoved) {
            showPremiumState();
        }
    }

    /**
     * Returns early unless isAlive() reports true, since the failure path needs getActivity() for
     * its dialog.
     */
    @Override
    public void onPurchaseFinished(int requestCode, boolean success, int result) {
        if (!isAlive()) {
            return;
        }
        // request code of the remove-ad purchase
        if (requestCode == 191109) {
            // The logged action is "RemoveAd/" plus the outcome, e.g. a failed purchase logs
            // "RemoveAd/Failed/" after the failure dialog is shown; other request codes are
            // ignored.
            String param;
            if (success) {
                param = "Success/";
            } else {
                ActivityHelper.showPurchaseFailedDialog(getActivity(), ((FileExplorerActivity) getActivity()).billingManager, false);
                param = "Failed/";
            }
            Analytics.logEvent("Setting", "RemoveAd/" + param);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * lastTitle is set before super.onResume(). The bottom tabs are hidden only when the host is a
     * FileExplorerActivity, unlike the unconditional casts elsewhere in this class.
     */
    @Override
    public void onResume() {
        FileExplorerActivity.lastTitle = "Setting";
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof FileExplorerActivity) {
            ((FileExplorerActivity) activity).setBottomTabHidden(true);
        }
    }

    /**
     * Logs the screen event on each start, so returning to this fragment logs it again.
     */
    @Override
    public void onStart() {
        super.onStart();
        FileUtils.logEvent("Setting");
    }

    /**
     * Home goes back only when the inactive flag is false. The method always returns false, which
     * lets the menu event keep being dispatched to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAlive()) return false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (!inactive)
                getActivity().onBackPressed();
        }
        return false;
    }

    /**
     * Single handler for all switches. Each case logs "On" or "Off" under "Setting" and writes the
     * new value with apply(), which stores it asynchronously; the show-music case instead asks for
     * confirmation before turning off.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!isAlive()) return;
        switch (button.getId()) {
            case R.id.show_music_switch:
                if (isChecked) {
                    Analytics.logEvent("Setting", "showMusicOn");
                    PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("VR1LMrV3", true).apply();
                } else {

                    // Turning the show-music switch on is stored at once, while turning it off
                    // opens this dialog; the key is not written on this path, so it keeps its old
                    // value unless the positive button's listener changes it.
                    AlertDialog.Builder w = new AlertDialog.Builder(getActivity());
                    w.setMessage(R.string.trun_off_music_tips);
                    w.setPositiveButton(R.string.subtitle_turn_off, ConfirmClickListener.INSTANCE);
                    w.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener is detached while the switch is set back to checked;
                            // otherwise setChecked(true) would re-enter onCheckedChanged and log
                            // and store "on" as if the user had done it.
                            showMusicSwitch.setOnCheckedChangeListener(null);
                            showMusicSwitch.setChecked(true);
                            showMusicSwitch.setOnCheckedChangeListener(SettingFragment.this);
                        }
                    });
                    // With the dialog not cancelable the user must press one of the two buttons,
                    // so the switch is never left unchecked without a choice being handled.
                    w.setCancelable(false);

                    w.show();
                }
                break;

            // The description is refreshed by reading the key back with the same default, true,
            // used in onCreateView.
            case R.id.notify_new_switch:
                Analytics.logEvent("Setting", "notifyNew" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("notifyNew", isChecked).apply();
                if (rootView != null) {
                    ((TextView) rootView.findViewById(R.id.notify_new_tv_desc)).setText(PreferenceUtils.getPreferences(AppContext.application).getBoolean("notifyNew", true) ? R.string.on : R.string.off);
                }

                // The notification service is started or stopped right away to match the new
                // value, so the change applies without restarting the app.
                Activity activity = getActivity();
                if (!isChecked) {
                    activity.stopService(new Intent(getActivity(), NotifyService.class));
                } else {
                    activity.startService(new Intent(getActivity(), NotifyService.class));
                }
                break;

            // Unlike the notify case, the description is set straight from isChecked rather than
            // read back from preferences.
            case R.id.double_tap_fast_forward_switch:
                Analytics.logEvent("Setting", "doubleTapForward/" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("FFOJyafO", isChecked).apply();
                if (rootView != null) {
                    ((TextView) rootView.findViewById(R.id.double_tap_fast_forward_tv_desc)).setText(isChecked ? R.string.on : R.string.off);
                }
                break;

            // The next four cases only log and persist; any effect of these keys appears only in
            // code that reads them.
            case R.id.play_next_switch:
                Analytics.logEvent("Setting", "playNext" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("playNext", isChecked).apply();
                break;

            case R.id.play_resume_switch:
                Analytics.logEvent("Setting", "playResume" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("playResume", isChecked).apply();
                break;

            case R.id.remember_bright_switch:
                Analytics.logEvent("Setting", "rememberBright" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("rememberBright", isChecked).apply();
                break;

            case R.id.remember_ratio_switch:
                Analytics.logEvent("Setting", "rememberRatio/" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("w9Q6yw1K", isChecked).apply();

                break;

            case R.id.remember_subtitle_switch:
                Analytics.logEvent("Setting", "rememberSubtitle/" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("yw1w9Q6K", isChecked).apply();
                break;

            // Besides storing the key, the scan timestamp in the default SharedPreferences is
            // reset to 0 and "need_rescan" is set, then a Flag event is posted on the default
            // EventBus so its subscribers can react; the show-no-media case below repeats the same
            // three steps.
            case R.id.show_hidden_file_switch:
                Analytics.logEvent("Setting", "showHidden/" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("lH9wboin", isChecked).apply();
                PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putLong("time_scanned", 0L).apply();
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("need_rescan", true).apply();
                EventBus.getDefault().post(new Flag());
                break;

            case R.id.show_no_media_file_switch:
                Analytics.logEvent("Setting", "showNoMedia/" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("ml5vN2yI", isChecked).apply();
                PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putLong("time_scanned", 0L).apply();
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("need_rescan", true).apply();
                EventBus.getDefault().post(new Flag());
                break;

            case R.id.remember_background_play_switch:
                Analytics.logEvent("Setting", "rememberBackgroundPlay/" + (isChecked ? "On" : "Off"));
                PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("Ha0o3OYi", isChecked).apply();
                break;

        }
    }

    /**
     * Static counterpart of the show-music "on" path: logs the off event and stores false under
     * the same key, with no view or fragment instance needed.
     */
    public static void disableMusicPref() {
        Analytics.logEvent("Setting", "showMusicOff");
        PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("VR1LMrV3", false).apply();
    }

    /**
     * Returns early unless isAlive() reports true. Rows that own a switch only call toggle(), so
     * persistence and logging happen in onCheckedChanged; the others open dialogs, fragments or
     * activities.
     */
    public void onClick(View view) {
        if (!isAlive()) return;
        switch (view.getId()) {
            // A fresh InfoOverlay.Preferences object is loaded, the dialog edits it through its
            // listeners, and the PositionDialogListener on the positive button receives that same
            // object.
            case R.id.display: {
                Analytics.logEvent("Setting", "Display");

                Context context = getActivity();
                InfoOverlay.Preferences prefs = new InfoOverlay.Preferences(null);
                // Bit values for the three checkboxes in the order remaining time, clock, battery;
                // e.g. if prefs.flags contains bit 4 and not 1 or 2, only the battery box starts
                // checked.
                int[] flags = new int[] {1, 2, 4};
                boolean[] checked = new boolean[flags.length];
                checked[0] = InfoOverlay.hasFlag(prefs.flags, flags[0]);
                checked[1] = InfoOverlay.hasFlag(prefs.flags, flags[1]);
                checked[2] = InfoOverlay.hasFlag(prefs.flags, flags[2]);
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setTitle(R.string.setting_display_title);
                b.setView(R.layout.dialog_setting_hud);
                b.setPositiveButton(R.string.ok, new PositionDialogListener(prefs));
                b.setNegativeButton(R.string.cancel, null);
                // The checkboxes and spinner are looked up after show(), because an AlertDialog
                // inflates the view given to setView only when it is created.
                AlertDialog d = b.show();

                CheckBox remainingTimeCheck = (CheckBox) d.findViewById(R.id.remaining_time_check);
                CheckBox clockCheck = (CheckBox) d.findViewById(R.id.clock_check);
                CheckBox batteryCheck = (CheckBox) d.findViewById(R.id.battery_check);
                remainingTimeCheck.setChecked(checked[0]);
                clockCheck.setChecked(checked[1]);
                batteryCheck.setChecked(checked[2]);

                // One InfoFlagListener serves all three boxes using the same flags array, and the
                // row click listener lets a tap on a whole row flip its box.
                InfoFlagListener listener = new InfoFlagListener(prefs, flags);
                CheckToggleClickListener toggleListener = new CheckToggleClickListener();
                remainingTimeCheck.setOnCheckedChangeListener(listener);
                clockCheck.setOnCheckedChangeListener(listener);
                batteryCheck.setOnCheckedChangeListener(listener);
                d.findViewById(R.id.remaining_time).setOnClickListener(toggleListener);
                d.findViewById(R.id.clock).setOnClickListener(toggleListener);
                d.findViewById(R.id.battery).setOnClickListener(toggleListener);

                // Spinner positions map 0 to top and 1 to bottom, so a true reversePosition
                // preselects bottom.
                Spinner spinner = (Spinner) d.findViewById(R.id.position_spinner);
                spinner.setAdapter(new ArrayAdapter<String> (context, android.R.layout.simple_spinner_dropdown_item,
                        new String[] {context.getString(R.string.top), context.getString(R.string.bottom)}));
                spinner.setSelection(prefs.reversePosition ? 1 : 0);
                break;
            }

            // The preselected row comes from decoderIndex; handling of a new choice is left to
            // DecoderChoiceListener, which receives this fragment.
            case R.id.decoder: {
                Analytics.logEvent("Setting", "Decoder");
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.decoder);
                dialog.setSingleChoiceItems(R.array.decoder_items, decoderIndex, new DecoderChoiceListener(this));
                dialog.show();
                break;
            }

            // Without ads removed, the VIP dialog's click listener starts the purchase flow only
            // for the btn_iab button and only while the fragment is alive; otherwise the dialog is
            // shown with no listener and the true flag.
            case R.id.iab_buy:
                if (!FileUtils.getPrefBoolean("adRemoved", false))
                    ActivityHelper.showVipDialog(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAlive() && v.getId() == R.id.btn_iab) {
                                Analytics.logEvent("Setting", "VIPDialog/RemoveAd");
                                ((FileExplorerActivity) getActivity()).billingManager.launchPurchaseFlow(getActivity(), 191109);
                            }
                        }
                    }, false);
                else
                    ActivityHelper.showVipDialog(getActivity(), null, true);
                break;

            // Restore runs without a first argument and is handed the activity's body view.
            case R.id.restore: {
                Analytics.logEvent("Setting", "Restore");
                ((FileExplorerActivity) getActivity()).billingManager.restorePurchases(null, getActivity().findViewById(R.id.body));
                break;
            }

            case R.id.language: {
                Analytics.logEvent("Setting", "Language");
                // Row 0 of the list is the auto entry, so the stored index is shifted by one: a
                // stored -1 selects row 0, and a stored 2 selects row 3, which holds
                // LANGUAGE_NAMES[2]. The same shifted value is passed to LanguageChoiceListener.
                int checked = SettingsHelper.getLanguage(getContext()) + 1;
                List<String> items = new ArrayList<>(AppConstants2.LANGUAGE_NAMES.length + 1);
                // The auto label appends the system locale's language name written in that
                // language, read from Resources.getSystem() rather than the app's possibly
                // overridden configuration.
                items.add(String.format(Locale.ENGLISH, "%s (%s)", getString(R.string.auto), Resources.getSystem()
                        .getConfiguration().locale.getDisplayLanguage(
                                Resources.getSystem().getConfiguration().locale)));
                items.addAll(Arrays.asList(AppConstants2.LANGUAGE_NAMES));
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle(R.string.change_language_title);
                b.setSingleChoiceItems(items.toArray(new String[items.size()]), checked, new LanguageChoiceListener(this, checked));
                b.show();
                break;
            }

            // Each of these rows only flips its switch; onCheckedChanged does the rest.
            case R.id.remember_subtitle:
                rememberSubtitleSwitch.toggle();
                break;

            case R.id.remember_ratio:
                rememberRatioSwitch.toggle();
                break;

            case R.id.double_tap_fast_forward:
                doubleTapFastForwardSwitch.toggle();
                break;

            case R.id.show_hidden_file:
                showHiddenFileSwitch.toggle();
                break;

            case R.id.show_no_media_file:
                showNoMediaFileSwitch.toggle();
                break;

            case R.id.remember_background_play:
                rememberBackgroundPlaySwitch.toggle();
                break;

            // Opens the scan-list screen as a fragment in the host's support fragment manager,
            // with true passed as the last argument to addFragment.
            case R.id.manage_scan_list:
                Analytics.logEvent("Setting", "ScanList");
                SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), new MediaTabsFragment(), true);
                break;

            case R.id.show_music:
                showMusicSwitch.toggle();
                break;

            case R.id.notify_new:
                notifyNewSwitch.toggle();
                break;

            case R.id.play_next:
                playNextSwitch.toggle();
                break;

            case R.id.play_resume:
                playResumeSwitch.toggle();
                break;

            case R.id.remember_bright:
                rememberBrightSwitch.toggle();
                break;

            // The thank-you, help and legal rows all open SettingWebViewActivity and differ only
            // in the "content" extra; only the thank-you case logs no analytics event.
            case R.id.thank_you: {
                Intent thanksIntent = new Intent();
                thanksIntent.setClass(getActivity(), SettingWebViewActivity.class);
                thanksIntent.putExtra("content", "ThankYou");
                startActivity(thanksIntent);
                break;
            }

            case R.id.help: {
                Analytics.logEvent("Setting", "Help");
                Intent helpIntent = new Intent();
                helpIntent.setClass(getActivity(), SettingWebViewActivity.class);
                helpIntent.putExtra("content", "Help");
                startActivity(helpIntent);
                break;
            }

            case R.id.legal: {
                Analytics.logEvent("Setting", "Legal");
                Intent helpIntent = new Intent();
                helpIntent.setClass(getActivity(), SettingWebViewActivity.class);
                helpIntent.putExtra("content", "Legal");
                startActivity(helpIntent);
                break;
            }

            case R.id.feedback:
                Analytics.logEvent("Setting", "Feedback");
                FileUtils.showFeedbackDialog(getActivity(), null, null);
                break;

            // The view intent is first pinned to one app package; if starting it throws, the
            // package is cleared and it is retried with any handler, and a second failure is
            // swallowed so the click does nothing.
            case R.id.fb_group: {
                Analytics.logEvent("Setting", "JoinFB");
                Uri uri = Uri.parse("https://www.facebook.com/groups//");
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                facebookIntent.setData(uri);

                try {
                    facebookIntent.setPackage("com.facebook.katana");
                    startActivity(facebookIntent);
                } catch (Exception e) {
                    facebookIntent.setPackage(null);
                    try {
                        startActivity(facebookIntent);
                    } catch (Exception ex) {
                    }
                }
                break;
            }

            // When consentRequired returns 1, PolicyActivity is opened with its URL, colours,
            // contact and title extras; any other value shows the policy in
            // SettingWebViewActivity.
            case R.id.policy: {
                Analytics.logEvent("Setting", "Policy");
                if (SettingsHelper.consentRequired(getContext()) != 1) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SettingWebViewActivity.class);
                    intent.putExtra("content", "Policy");
                    startActivity(intent);
                } else {
                    Context context = getContext();
                    String title = getString(R.string.policy);
                    Intent policyIntent = new Intent(context, PolicyActivity.class);
                    policyIntent.putExtra("url", "https://policy.example/privacypolicy_eu.html");
                    policyIntent.putExtra("statusBarColor", -14606047);
                    policyIntent.putExtra("color", -14606047);
                    policyIntent.putExtra("email", "feedback@mail.example");
                    policyIntent.putExtra("title", title);
                    context.startActivity(policyIntent);
                }
                break;
            }

            // The theme screen is added the same way as the scan list; no event is logged for this
            // row.
            case R.id.theme:
                SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), new ThemeFragment(), true);
                break;
        }
    }
}
