/*
 * Click listener that closes its AlertDialog on any click of the view it is attached to.
 */
package app.billing;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    
    public DismissClickListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
         this.dialog.dismiss();
    }
}
