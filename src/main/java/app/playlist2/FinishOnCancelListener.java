/*
 * Cancel listener that finishes the given activity when its dialog is cancelled, skipping finish()
 * if the activity is already finishing.
 */
package app.playlist2;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public FinishOnCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!this.activity.isFinishing()) {
            this.activity.finish();
        }
    }
}
