/*
 * Opens the soft keyboard for an edit text when the watched view gains focus.
 */
package app.playlist2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public final class KeyboardOnFocusListener implements View.OnFocusChangeListener {
    public final AppCompatEditText editText;
    public final Context context;

    public KeyboardOnFocusListener(AppCompatEditText editText,Context context) {
        this.editText=editText;
        this.context=context;
    }

    @Override
    public void onFocusChange(View view,boolean hasFocus) {
        if(hasFocus) {
            // Posting defers the request until the focus change has been handled, so showSoftInput
            // runs on a view that is already focused. Losing focus does nothing and leaves the
            // keyboard as it is.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Flag 0 asks for an ordinary show, neither implicit nor forced.
                    imm.showSoftInput(editText,0);
                }
            });
        }
    }
}
