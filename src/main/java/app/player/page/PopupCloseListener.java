/*
 * When a popup is dismissed, calls the page's close hook with code 0 if built with the refresh
 * flag. It then always tells the menu helper, unless the page has finished.
 */
package app.player.page;

import android.widget.PopupWindow;

public class PopupCloseListener implements PopupWindow.OnDismissListener {
    public PopupCloseListener(DialogHost host, boolean restore) {
        page = host;
        refreshOnDismiss = restore;
    }

    @Override
    public void onDismiss() {
        if (page.finished)
            return;
        if (refreshOnDismiss)
            page.onDialogClosed(0);
        page.menuHelper.onPopupDismissed();
    }

    public final DialogHost page;

    public final boolean refreshOnDismiss;
}
