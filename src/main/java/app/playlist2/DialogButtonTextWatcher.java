/*
 * Keeps an AlertDialog's positive button enabled only while the watched text is non-empty. Only
 * afterTextChanged does anything; the other two callbacks are empty.
 */
package app.playlist2;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

public final class DialogButtonTextWatcher implements TextWatcher {

    public final AlertDialog dialog;

    public DialogButtonTextWatcher(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty is true for null or zero length, so deleting the last character
        // disables the button and typing one character enables it again.
        if (TextUtils.isEmpty(s)) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
