package app.playlist2;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import app.context.AppContext;

/**
 * The app's analytics wrapper: events go to Firebase Analytics as (category, action) pairs, and
 * remote settings are read from a JSON config.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /** Debug switch: when true, events are written to Logcat instead of being sent. */
    public static boolean enabled;
    /** Set by AppContext.init when Firebase could not be started; then nothing is sent. */
    public static boolean disabled;

    // The app fetches no remote config, so this stays empty and every read answers with the
    // default the caller passes.
    private static final JSONObject config = new JSONObject();

    private static FirebaseAnalytics firebase;

    /**
     * Gets the Firebase instance for the application once, so the first event does not pay for
     * it. Does nothing when Firebase is off or the application is not set up yet.
     */
    public static synchronized void init() {
        if (disabled || firebase != null || AppContext.application == null) {
            return;
        }
        try {
            firebase = FirebaseAnalytics.getInstance(AppContext.application);
        } catch (Exception e) {
            Log.w(TAG, "analytics unavailable", e);
            disabled = true;
        }
    }

    /**
     * Sends one event named after the category (the page or feature), with the action as its
     * "action" parameter.
     */
    public static void logEvent(String category, String action) {
        if (enabled) {
            Log.d(TAG, category + " / " + action);
            return;
        }
        if (disabled || category == null) {
            return;
        }
        init();
        if (firebase == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("action", action);
        try {
            firebase.logEvent(eventName(category), params);
        } catch (RuntimeException e) {
            // analytics must never break the screen that reports
            Log.w(TAG, "event not sent: " + category, e);
        }
    }

    /** The remote settings (see config). */
    public static JSONObject getConfig() {
        return config;
    }

    /** A remote on/off switch; a switch the config does not hold is off. */
    public static boolean isEnabled(String key) {
        return getConfig().optBoolean(key, false);
    }

    // Firebase takes names of letters, digits and '_' only, starting with a letter, at most 40
    // characters; anything else is replaced so the event is not dropped.
    private static String eventName(String category) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < category.length() && name.length() < 40; i++) {
            char c = category.charAt(i);
            boolean ok = c < 128 && (Character.isLetterOrDigit(c) || c == '_');
            name.append(ok ? c : '_');
        }
        if (name.length() == 0 || !Character.isLetter(name.charAt(0))) {
            name.insert(0, 'e');
            if (name.length() > 40) {
                name.setLength(40);
            }
        }
        return name.toString();
    }
}
