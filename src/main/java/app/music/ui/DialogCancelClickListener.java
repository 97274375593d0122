/*
 * Click handler that hides the soft keyboard tied to the name field and then dismisses the dialog,
 * without reading the typed text.
 */
package app.music.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.playlist2.FileUtils;

public class DialogCancelClickListener implements View.OnClickListener {
    public final AppCompatEditText nameField;
    public final AlertDialog dialog;

    public DialogCancelClickListener(PlaylistFragment host, AppCompatEditText nameField, AlertDialog dialog) {
        this.nameField = nameField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first, while the field is still on screen, and the dialog is
        // dismissed after.
        FileUtils.toggleKeyboard(nameField, false);
        dialog.dismiss();
    }
}
