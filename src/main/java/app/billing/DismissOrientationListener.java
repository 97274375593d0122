/*
 * When its dialog is dismissed, sets the activity's requested orientation to the value given at
 * construction, and skips this if the activity is already finishing.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;

public final class DismissOrientationListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final int orientation;

    public DismissOrientationListener(Activity activity, int i) {
        this.activity = activity;
        this.orientation = i;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!this.activity.isFinishing()) {
            this.activity.setRequestedOrientation(this.orientation);
        }
    }
}
