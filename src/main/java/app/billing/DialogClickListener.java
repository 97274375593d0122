/*
 * View click listener for a dialog button that runs an optional wrapped listener and then
 * dismisses the dialog, but only while the activity is not finishing.
 */
package app.billing;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final Activity activity;
    public final View.OnClickListener listener;
    public final AlertDialog dialog;
    
    public DialogClickListener(Activity activity, View.OnClickListener onClickListener, AlertDialog alertDialog) {
        this.activity = activity;
        this.listener = onClickListener;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
      if (!this.activity.isFinishing()) {
            if (this.listener != null) {
                this.listener.onClick(view);
            }
            // Dismissal comes after the wrapped listener, so the dialog is still showing while
            // that listener runs.
            this.dialog.dismiss();
       }
    }
}
