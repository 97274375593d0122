/*
 * Stand-in for the rate-us component's RateAlertBuilder (lib.rate.dialog, not served by any
 * registry): the dialog builder of the rate dialog, cancelable by back or an outside tap.
 */
package lib.rate.dialog.base;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class RateAlertBuilder extends AlertDialog.Builder {
    public RateAlertBuilder(Context context) {
        super(context);
        setCancelable(true);
    }
}
