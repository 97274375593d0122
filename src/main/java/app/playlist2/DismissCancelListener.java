package app.playlist2;

import android.content.DialogInterface;

/**
 * Reports a cancelled dialog to the owner's callback as onSkipped.
 */
public class DismissCancelListener implements DialogInterface.OnCancelListener {

    public final SdCardPermissionHelper owner;

    public DismissCancelListener(SdCardPermissionHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.callback.onSkipped();
    }
}
