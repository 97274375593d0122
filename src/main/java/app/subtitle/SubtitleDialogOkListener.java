/*
 * Any button click on the dialog, whatever its which value, asks the owning search dialog to
 * cancel its search.
 */
package app.subtitle;

import android.content.DialogInterface;

public class SubtitleDialogOkListener implements DialogInterface.OnClickListener {
    public final SubtitleSearchDialog dialog;

    public SubtitleDialogOkListener(SubtitleSearchDialog subtitleSearchDialog) {
        this.dialog = subtitleSearchDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.cancelSearch();
    }
}
