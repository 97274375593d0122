/*
 * Text watcher that keeps a button enabled only while the watched field holds at least one
 * character.
 */
package app.playlist2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class ButtonEnablingWatcher implements TextWatcher {
    public final Button button;

    public ButtonEnablingWatcher(Button button) {
        this.button = button;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so clearing the field disables the button at once.
        this.button.setEnabled(s.toString().length() > 0);
    }
}
