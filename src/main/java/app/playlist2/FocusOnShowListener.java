/*
 * Show listener that moves focus to the text field as soon as the dialog appears, which also fires
 * any focus listener on that field.
 */
package app.playlist2;

import android.content.DialogInterface;
import android.widget.EditText;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final EditText editText;

    public FocusOnShowListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.editText.requestFocus();
    }
}
