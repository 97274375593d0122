package app.music.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import e.b.k.l_2;

public class PositiveButtonTextWatcher implements TextWatcher {

    public final l_2 dialog;

    public PositiveButtonTextWatcher(PlaylistFragment m, l_2 l_) {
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
            dialog.c(-1).setEnabled(false);
        } else {
            dialog.c(-1).setEnabled(true);
        }
    }
}
