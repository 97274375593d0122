/*
 * Stand-in for the rate-us component's ManagedDialogHolder (lib.rate.dialog, not served by any
 * registry): a dialog tracked by a DialogManager, with its kind (1 is the rate dialog).
 */
package lib.rate.dialog;

import android.app.Dialog;

public class ManagedDialogHolder extends DialogManager.Holder {
    public final DialogManager manager;
    public final int kind;

    public ManagedDialogHolder(DialogManager manager, Dialog dialog, int kind) {
        this.manager = manager;
        this.dialog = dialog;
        this.kind = kind;
    }
}
