/*
 * A Runnable that dismisses the popup window it holds, so the close can be posted to a view or
 * handler.
 */
package app.playlist2;

import android.widget.PopupWindow;

public final class PopupDismisser implements Runnable {
    public final PopupWindow popupWindow;

    public PopupDismisser(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        popupWindow.dismiss();
    }
}
