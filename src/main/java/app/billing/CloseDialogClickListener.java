/*
 * Click listener that dismisses the AlertDialog it was built with, whichever view was clicked.
 */
package app.billing;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CloseDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    
    public CloseDialogClickListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
         this.dialog.dismiss();
    }
}
