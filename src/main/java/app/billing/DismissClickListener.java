package app.billing;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final e.b.k.l_2 dialog;
    
    public DismissClickListener(e.b.k.l_2 alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
         // Dismisses unconditionally, with no finishing check.
         this.dialog.dismiss();
    }
}
