/*
 * Dialog button handler that cancels its dialog, which fires any OnCancelListener set on it; the
 * constructor argument is ignored.
 */
package app.playlist2;

import android.content.DialogInterface;

public class CancelOnClickListener implements DialogInterface.OnClickListener {

    public CancelOnClickListener(SdCardPermissionHelper sdCardPermissionHelper) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
