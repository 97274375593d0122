/*
 * A lazily created singleton that exposes the default shared preferences. The constructor stores
 * them in a static field, so each construction replaces the field's value.
 */
package app.playlist2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SettingsManager {
    public static SharedPreferences preferences;
    public static SettingsManager instance;

    public SettingsManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final SettingsManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used so that the long-lived instance does not keep an
            // activity.
            instance = new SettingsManager(context.getApplicationContext());
        }
        return instance;
    }
}
