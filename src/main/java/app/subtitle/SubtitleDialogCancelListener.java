/*
 * Forwards a dialog cancellation to the host as a close with code 0 when notifyOnCancel was given
 * as true. A false flag makes cancelling silent.
 */
package app.subtitle;

import android.content.DialogInterface;

import app.player.page.DialogHost;

public class SubtitleDialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogHost host;
    /**
     * Fixed at construction; decides whether a cancel reaches the host.
     */
    public final boolean notifyOnCancel;

    public SubtitleDialogCancelListener(SubtitleTrackManager owner, boolean notifyOnCancel, DialogHost host) {
        this.notifyOnCancel = notifyOnCancel;
        this.host = host;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        if (this.notifyOnCancel) {
            ((DialogHost) this.host).onDialogClosed(0);
        }
    }
}
