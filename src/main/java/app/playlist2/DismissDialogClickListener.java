/*
 * Click listener that runs a given action and then dismisses a dialog.
 */
package app.playlist2;

import android.app.AlertDialog;
import android.view.View;

public class DismissDialogClickListener implements View.OnClickListener {
   public final Runnable action;
   public final AlertDialog dialog;

   public DismissDialogClickListener(ConsentManager manager, Runnable action, AlertDialog dialog) {
      this.action = action;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      // The action runs first, so it executes while the dialog is still showing.
      this.action.run();
      this.dialog.dismiss();
   }
}
