package app.ui.listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.bridania.xdplayer.activities.MusicPlayActivity;

import e.b.k.l_2;

public class PlaylistNameWatcher implements TextWatcher {

    public final MusicPlayActivity activity;
    public final l_2 dialog;

    public PlaylistNameWatcher(MusicPlayActivity activity, l_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Button -1 (Create) stays enabled only while the name has at least one character.
        // Whitespace-only names still count as non-empty.
        dialog.c(-1).setEnabled(!TextUtils.isEmpty(s));
    }
}
