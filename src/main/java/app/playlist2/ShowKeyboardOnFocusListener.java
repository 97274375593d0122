/*
 * Focus listener that, on gaining focus, posts ShowKeyboardRunnable to the field, so the keyboard
 * call runs later on the UI queue instead of inside the focus callback.
 */
package app.playlist2;

import android.view.View;
import android.widget.EditText;

public final class ShowKeyboardOnFocusListener implements View.OnFocusChangeListener {
    public final EditText editText;

    public ShowKeyboardOnFocusListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.editText.post(new ShowKeyboardRunnable(this.editText));
        }
    }
}
