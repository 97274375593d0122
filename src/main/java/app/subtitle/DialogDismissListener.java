/*
 * On any dismissal of the search dialog, tells the dialog's player controller that it closed, with
 * code 0.
 */
package app.subtitle;

import android.content.DialogInterface;

import app.player.page.DialogHost;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final SubtitleSearchDialog panel;

    public DialogDismissListener(SubtitleSearchDialog subtitleSearchDialog) {
        this.panel = subtitleSearchDialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        SubtitleSearchDialog subtitleSearchDialog = this.panel;
        // Both stopOnCancel and playerController are read from the panel when the dismiss happens,
        // so changes made after construction still count. A null controller skips the call.
        if (subtitleSearchDialog.stopOnCancel && subtitleSearchDialog.playerController != null) {
            ((DialogHost) this.panel.playerController).onDialogClosed(0);
        }
    }
}
