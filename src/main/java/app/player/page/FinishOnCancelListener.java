/*
 * Calls the host's onDialogClosed(0) on cancel only when built with finishOnCancel set; with the
 * flag false, cancelling has no further effect here.
 */
package app.player.page;

import android.content.DialogInterface;

public class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final DialogHost host;
    public final boolean finishOnCancel;

    public FinishOnCancelListener(DialogHost host, boolean finishOnCancel) {
        this.host = host;
        this.finishOnCancel = finishOnCancel;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (finishOnCancel) {
            host.onDialogClosed(0);
        }
    }
}
