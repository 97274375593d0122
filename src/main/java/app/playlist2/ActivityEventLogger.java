/*
 * Forwards rate-dialog events to Analytics, joining action and label with a slash; for example,
 * action "Show" with label "" is logged as "Show/".
 */
package app.playlist2;

import android.app.Activity;

import lib.rate.dialog.base.RateEventListener;

public final class ActivityEventLogger implements RateEventListener {

    public final Activity activity;

    public ActivityEventLogger(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(String category, String action, String label) {
        Analytics.logEvent(category, action + "/" + label);
    }
}
