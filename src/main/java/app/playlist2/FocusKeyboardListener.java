/*
 * Focus listener that, on gaining focus, posts DelayedShowKeyboardRunnable to the field, so the
 * keyboard call runs later on the UI queue rather than inside the focus callback.
 */
package app.playlist2;

import android.view.View;
import android.widget.EditText;

public final class FocusKeyboardListener implements View.OnFocusChangeListener {
    public final EditText editText;

    public FocusKeyboardListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.editText.post(new DelayedShowKeyboardRunnable(this.editText));
        }
    }
}
