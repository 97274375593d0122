/*
 * Calls the host's onDialogClosed(0) on click only when built with finishOnClick set; with the
 * flag false, the click has no further effect here.
 */
package app.player.page;

import android.content.DialogInterface;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final DialogHost host;
    public final boolean finishOnClick;

    public FinishOnClickListener(DialogHost host, boolean finishOnClick) {
        this.host = host;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishOnClick) {
            host.onDialogClosed(0);
        }
    }

}
