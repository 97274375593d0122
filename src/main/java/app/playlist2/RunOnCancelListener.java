/*
 * Cancel listener that runs a given action whenever its dialog is cancelled, including through
 * dialog.cancel().
 */
package app.playlist2;

import android.content.DialogInterface;

public class RunOnCancelListener implements DialogInterface.OnCancelListener {
   public final Runnable action;

   public RunOnCancelListener(ConsentManager manager, Runnable action) {
      this.action = action;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.action.run();
   }
}
