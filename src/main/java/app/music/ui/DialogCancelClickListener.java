package app.music.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.playlist2.FileUtils;
import e.b.k.l_2;

public class DialogCancelClickListener implements View.OnClickListener {
    public final AppCompatEditText nameField;
    public final l_2 dialog;

    public DialogCancelClickListener(PlaylistFragment m, AppCompatEditText text, l_2 l_) {
        nameField = text;
        dialog = l_;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before dismissing, so it does not stay up once the text field is
        // gone.
        FileUtils.toggleKeyboard(nameField, false);
        dialog.dismiss();
    }
}
