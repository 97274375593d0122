/*
 * Keeps the create-playlist dialog's positive button enabled only while the name field holds text,
 * checking again after every edit; the other two TextWatcher callbacks are empty.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

import com.bridania.xdplayer.activities.MusicPlayActivity;

public class PlaylistNameWatcher implements TextWatcher {

    public final MusicPlayActivity activity;
    public final AlertDialog dialog;

    public PlaylistNameWatcher(MusicPlayActivity activity, AlertDialog dialog) {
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
        // TextUtils.isEmpty is true only for null or zero length, so a single space still enables
        // the button.
        dialog.getButton(-1).setEnabled(!TextUtils.isEmpty(s));
    }
}
