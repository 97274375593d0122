/*
 * Stand-in for the rate-us component's RateCancelListener (lib.rate.dialog, not served by any
 * registry): the user left the dialog with back or an outside tap.
 */
package lib.rate.dialog;

import android.content.DialogInterface;

import lib.rate.dialog.base.RateEventListener;

public class RateCancelListener implements DialogInterface.OnCancelListener {
    public final RateDialog rateDialog;
    public final RateEventListener listener;

    public RateCancelListener(RateDialog rateDialog, RateEventListener listener) {
        this.rateDialog = rateDialog;
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onEvent("AppRate_new", "Cancel", String.valueOf(rateDialog.rating));
    }
}
