/*
 * Dismiss listener that, when the dialog closes, asks the input method service to hide the soft
 * keyboard for the text field's window token, passing flags 0.
 */
package app.playlist2;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class HideKeyboardOnDismissListener implements DialogInterface.OnDismissListener {
    public final EditText editText;

    public HideKeyboardOnDismissListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ((InputMethodManager) this.editText.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    }
}
