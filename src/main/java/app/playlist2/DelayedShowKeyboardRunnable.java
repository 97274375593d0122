/*
 * Runnable, posted by FocusKeyboardListener, that calls FileUtils.toggleKeyboard on its field with
 * true.
 */
package app.playlist2;

import android.widget.EditText;

public final class DelayedShowKeyboardRunnable implements Runnable {
    public final EditText editText;

    public DelayedShowKeyboardRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        FileUtils.toggleKeyboard(this.editText, true);
    }
}
