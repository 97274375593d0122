/*
 * Click listener that dismisses the PopupWindow given to its constructor; both fields hold that
 * same window, and onClick uses the second.
 */
package app.subtitle;

import android.view.View;
import android.widget.PopupWindow;

public final class DismissOnClickListener implements View.OnClickListener {
    public final PopupWindow window;
    public final PopupWindow dismissTarget;

    @Override
    public final void onClick(View view) {
        dismissTarget.dismiss();
    }

    public DismissOnClickListener(PopupWindow popupWindow) {
        window = popupWindow;
        dismissTarget = window;
    }
}
