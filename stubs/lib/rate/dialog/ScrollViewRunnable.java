/*
 * Stand-in for the rate-us component's ScrollViewRunnable (lib.rate.dialog, not served by any
 * registry): in landscape the dialog may be taller than the screen; this scrolls it down so the
 * button is in view.
 */
package lib.rate.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewRunnable implements Runnable {
    public final RateDialog rateDialog;
    public final Activity activity;
    public final ScrollView scrollView;

    public ScrollViewRunnable(RateDialog rateDialog, Activity activity, ScrollView scrollView) {
        this.rateDialog = rateDialog;
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && rateDialog.dialog != null && rateDialog.dialog.isShowing()) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }
}
