/*
 * Calls the page's close hook with code 0 when an alert dialog is dismissed. It does so only if
 * built with the refresh flag and the shared box holds false. A finished page is ignored.
 */
package app.player.page;

import android.content.DialogInterface;

import app.playlist2.AppUtils;

/**
 * Dismiss listener for Android alert dialogs
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public DialogDismissListener(DialogHost host, AppUtils.Box box, boolean restore) {
        page = host;
        flagHolder = box;
        refreshOnDismiss = restore;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (page.finished)
            return;
        if (!(Boolean) flagHolder.value && refreshOnDismiss)
            page.onDialogClosed(0);
    }

    public final DialogHost page;

    public final AppUtils.Box flagHolder;

    public final boolean refreshOnDismiss;
}
