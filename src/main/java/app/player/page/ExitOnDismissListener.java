/*
 * On dismissal, calls the host's onDialogClosed(0), but only while the host is not finished and
 * its shouldExit() returns true.
 */
package app.player.page;

import android.content.DialogInterface;

public class ExitOnDismissListener implements DialogInterface.OnDismissListener {
    public final DialogHost host;

    public ExitOnDismissListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!host.finished && host.shouldExit()) {
            host.onDialogClosed(0);
        }
    }
}
