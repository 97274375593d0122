/*
 * Dismiss listener that finishes the given activity whenever its dialog closes for any reason,
 * unless the activity is already finishing.
 */
package app.playlist2;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;

    public FinishOnDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!this.activity.isFinishing()) {
            this.activity.finish();
        }
    }
}
