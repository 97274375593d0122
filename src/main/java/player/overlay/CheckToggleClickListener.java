/*
 * Flips the checkbox that is the first child of a clicked row, so the whole row works as its
 * toggle.
 */
package player.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public final class CheckToggleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View and) {
        ((CheckBox) ((ViewGroup) and).getChildAt(0)).toggle();
    }
}
