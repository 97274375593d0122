package app.billing;

import android.view.View;

public final class CloseDialogClickListener implements View.OnClickListener {
    public final e.b.k.l_2 dialog;
    
    public CloseDialogClickListener(e.b.k.l_2 alertDialog) {
        this.dialog = alertDialog;
    }

    /**
     * Dismisses unconditionally, even while the activity is finishing.
     */
    @Override
    public void onClick(View view) {
         this.dialog.dismiss();
    }
}
