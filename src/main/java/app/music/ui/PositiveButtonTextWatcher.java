/*
 * Keeps the dialog's positive button enabled only while the watched text is non-empty. Only
 * afterTextChanged acts; the other two callbacks are empty.
 */
package app.music.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

public class PositiveButtonTextWatcher implements TextWatcher {

    public final AlertDialog dialog;

    public PositiveButtonTextWatcher(PlaylistFragment host, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    /**
     * The positive button is disabled while the text is empty. Whitespace alone counts as
     * non-empty and enables it.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            // getButton gives the button only once the dialog has been created, so text edits made
            // before then would fail here.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
