package app.music.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.bridania.xdplayer.application.XPlayerApplication;

import java.util.Locale;

import app.context.AppContext;
import app.playlist2.Analytics;
import app.playlist2.AppConstants2;
import app.playlist2.FileFormatter;
import app.utils.PreferenceUtils;
import app.utils.SettingsHelper;

/**
 * Applies the language picked in the settings dialog. Row 0 is "auto" and row n is
 * LANGUAGE_NAMES[n - 1], so the saved index is the row minus one (-1 for auto), the value
 * SettingsHelper.getLanguage reads. A new choice is saved, becomes the application's locale, and
 * the activity restarts in it with the settings page open again.
 */
public class LanguageChoiceListener implements DialogInterface.OnClickListener {
    public final SettingFragment fragment;
    public final int checked;

    public LanguageChoiceListener(SettingFragment fragment, int checked) {
        this.fragment = fragment;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Picking the current row only closes the dialog.
        if (which == checked || !fragment.isAlive()) {
            return;
        }
        int index = which - 1;
        Analytics.logEvent("Setting", "Language/" + (index < 0 ? "Auto" : AppConstants2.LANGUAGE_NAMES[index]));
        // commit, not apply: the new activity reads the index while it starts.
        PreferenceUtils.getPreferences(AppContext.application).edit().putInt(SettingsHelper.KEY_LANGUAGE, index).commit();
        Locale locale = FileFormatter.parseLocale(index);
        if (XPlayerApplication.instance != null) {
            XPlayerApplication.instance.appLocale = locale;
            XPlayerApplication.applyLocale(AppContext.application.getResources(), locale);
        }
        // As after a theme change: the restarted activity opens the settings page again.
        Activity activity = fragment.getActivity();
        SettingFragment.pendingAdRemoval = true;
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }
}
