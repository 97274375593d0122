/*
 * Button listener that cancels its dialog on any button click, so the dialog's cancel listener
 * also fires.
 */
package app.playlist2;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
