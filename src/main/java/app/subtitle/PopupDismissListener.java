/*
 * Popup dismiss listener: when the popup closes while the given Activity is not finishing and the
 * constructor flag is true, it calls onDialogClosed(0) on the DialogHost. The constructor copies
 * each argument into two fields, and onDismiss reads only the second set.
 */
package app.subtitle;

import android.app.Activity;
import android.widget.PopupWindow;

import app.player.page.DialogHost;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final Activity hostActivity;
    public final boolean hostFlag;
    public final DialogHost hostListener;
    public final Activity activity;
    public final boolean finishOnDismiss;
    public final DialogHost ownerListener;

    @Override
    public final void onDismiss() {
        if (!activity.isFinishing() && finishOnDismiss) {
            ((DialogHost) ownerListener).onDialogClosed(0);
        }

    }

    public PopupDismissListener(Activity activity, boolean notifyOnDismiss, DialogHost listener) {
        hostActivity = activity;
        hostFlag = notifyOnDismiss;
        hostListener = listener;
        this.activity = hostActivity;
        finishOnDismiss = hostFlag;
        ownerListener = hostListener;
    }
}
