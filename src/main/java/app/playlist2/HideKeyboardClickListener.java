/*
 * On click, hands the edit text to the callback, hides the soft keyboard using the edit text's
 * window token, and dismisses the dialog.
 */
package app.playlist2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

public final class HideKeyboardClickListener implements View.OnClickListener {

    public final EditTextCallback callback;
    public final AppCompatEditText editText;
    public final Context context;
    public final AlertDialog dialog;

    public HideKeyboardClickListener(EditTextCallback callback, AppCompatEditText editText, Context context, AlertDialog dialog) {
        this.callback = callback;
        this.editText = editText;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The callback runs first, so it receives the edit text before the keyboard is hidden and
        // the dialog is dismissed.
        callback.onEditTextReady(editText);
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        this.dialog.dismiss();
    }
}
