package app.ui.listeners;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.bridania.xdplayer.activities.MusicPlayActivity;

import app.playlist2.FileUtils;
import e.b.k.l_2;

public class CreatePlaylistCancelListener implements View.OnClickListener {

    public final MusicPlayActivity activity;
    public final AppCompatEditText text;
    public final l_2 dialog;

    public CreatePlaylistCancelListener(MusicPlayActivity activity, AppCompatEditText text, l_2 dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before dismissing so it does not stay open after the dialog
        // closes.
        FileUtils.toggleKeyboard(text, false);
        dialog.dismiss();
    }
}
