/*
 * Dialog button listener that forwards each click, with its dialog and button index, to a wrapped
 * listener; a null wrapped listener makes clicks do nothing.
 */
package app.billing;

import android.content.DialogInterface;

public final class DelegatingClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;
    
    public DelegatingClickListener(DialogInterface.OnClickListener onClickListener) {
        this.listener = onClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
       if (this.listener != null) {
           this.listener.onClick(dialogInterface, i);
       }
    }
}
