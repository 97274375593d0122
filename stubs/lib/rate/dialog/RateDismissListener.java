/*
 * Stand-in for the rate-us component's RateDismissListener (lib.rate.dialog, not served by any
 * registry): the dialog has closed, whichever way; the star sweep stops.
 */
package lib.rate.dialog;

import android.content.DialogInterface;

import lib.rate.dialog.base.RateEventListener;

public class RateDismissListener implements DialogInterface.OnDismissListener {
    public final RateDialog rateDialog;
    public final RateEventListener listener;

    public RateDismissListener(RateDialog rateDialog, RateEventListener listener) {
        this.rateDialog = rateDialog;
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (rateDialog.starAnimator != null) {
            rateDialog.starAnimator.stop();
        }
        listener.onEvent("AppRate_new", "Dismiss", String.valueOf(rateDialog.rating));
    }
}
