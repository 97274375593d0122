/*
 * Closes the host's activity when a dialog is cancelled, reaching it through the error listener's
 * host; the isFinishing check avoids calling finish a second time.
 */
package app.player.page;

import android.content.DialogInterface;

public class CancelExitListener implements DialogInterface.OnCancelListener {
    public final PlayerErrorListener errorListener;

    public CancelExitListener(PlayerErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!errorListener.host.activity.isFinishing()) {
            errorListener.host.activity.finish();
        }
    }
}
