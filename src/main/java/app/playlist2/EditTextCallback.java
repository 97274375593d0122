/*
 * Receives an AppCompatEditText; HideKeyboardClickListener calls it before dismissing its dialog.
 */
package app.playlist2;

import androidx.appcompat.widget.AppCompatEditText;

public interface EditTextCallback {
    void onEditTextReady(AppCompatEditText editText);
}
