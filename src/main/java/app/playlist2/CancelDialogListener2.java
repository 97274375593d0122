/*
 * Cancels the dialog when any of its buttons is clicked. The owner argument is accepted but not
 * stored.
 */
package app.playlist2;

import android.content.DialogInterface;

public class CancelDialogListener2 implements DialogInterface.OnClickListener {

    public CancelDialogListener2(SdCardPermissionHelper owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
