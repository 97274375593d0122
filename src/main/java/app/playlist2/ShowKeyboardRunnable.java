/*
 * Runnable, posted by ShowKeyboardOnFocusListener, that calls FileUtils.toggleKeyboard on its
 * field with true.
 */
package app.playlist2;

import android.widget.EditText;

public final class ShowKeyboardRunnable implements Runnable {
    public final EditText editText;

    public ShowKeyboardRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        FileUtils.toggleKeyboard(this.editText, true);
    }
}
