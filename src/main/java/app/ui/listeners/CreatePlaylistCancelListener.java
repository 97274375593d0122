/*
 * Cancel button handler for the create-playlist dialog: it hides the soft keyboard for the name
 * field, then dismisses the dialog without creating anything.
 */
package app.ui.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.bridania.xdplayer.activities.MusicPlayActivity;

import app.playlist2.FileUtils;

public class CreatePlaylistCancelListener implements View.OnClickListener {

    public final MusicPlayActivity activity;
    public final AppCompatEditText text;
    public final AlertDialog dialog;

    public CreatePlaylistCancelListener(MusicPlayActivity activity, AppCompatEditText text, AlertDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden first, while the dialog and its field are still on screen.
        FileUtils.toggleKeyboard(text, false);
        dialog.dismiss();
    }
}
