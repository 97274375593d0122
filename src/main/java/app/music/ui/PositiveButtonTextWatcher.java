package app.music.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

public class PositiveButtonTextWatcher implements TextWatcher {

    public final AlertDialog dialog;

    public PositiveButtonTextWatcher(PlaylistFragment m, AlertDialog l_) {
        dialog = l_;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Button -1 (BUTTON_POSITIVE) is disabled while the text is empty. Whitespace alone counts as
     * non-empty and enables it.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            dialog.getButton(-1).setEnabled(false);
        } else {
            dialog.getButton(-1).setEnabled(true);
        }
    }
}
