/*
 * Calls the page's close hook with code 0 when a popup is dismissed, but only if built with the
 * refresh flag and the shared box holds true. This is the opposite box test to the dialog dismiss
 * listener.
 */
package app.player.page;

import android.widget.PopupWindow;

import app.playlist2.AppUtils;

/**
 * Dismiss listener for popup windows
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public PopupDismissListener(DialogHost host, AppUtils.Box box, boolean restore) {
        page = host;
        flagHolder = box;
        refreshOnDismiss = restore;
    }

    @Override
    public void onDismiss() {
        if (page.finished)
            return;
        // The box must hold a Boolean, since unboxing a null value throws.
        if ((Boolean) flagHolder.value && refreshOnDismiss)
            page.onDialogClosed(0);
    }

    public final DialogHost page;

    public final AppUtils.Box flagHolder;

    public final boolean refreshOnDismiss;
}
