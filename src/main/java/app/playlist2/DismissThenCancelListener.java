/*
 * Handles a button click by dismissing the dialog and then, if a listener was given, calling its
 * onCancel with the same dialog. A button press and a cancel can therefore share one handler.
 */
package app.playlist2;

import android.content.DialogInterface;

public final class DismissThenCancelListener implements DialogInterface.OnClickListener {

    public final DialogInterface.OnCancelListener cancelListener;

    public DismissThenCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
