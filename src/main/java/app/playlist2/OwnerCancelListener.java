package app.playlist2;

import android.content.DialogInterface;

/**
 * Reports a cancelled dialog to the owner's callback as onSkipped.
 */
public class OwnerCancelListener implements DialogInterface.OnCancelListener {

    public final SdCardPermissionHelper owner;

    public OwnerCancelListener(SdCardPermissionHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.callback.onSkipped();
    }
}
