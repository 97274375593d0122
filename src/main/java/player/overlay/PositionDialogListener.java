/*
 * Handles the confirm button of the overlay settings dialog. It reads the position spinner, then
 * saves the flags and the reverse setting to preferences.
 */
package player.overlay;

import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public final class PositionDialogListener implements DialogInterface.OnClickListener{
    public final InfoOverlay.Preferences prefs;
    public PositionDialogListener(InfoOverlay.Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Spinner spinner = (Spinner) ((AlertDialog) dialog).findViewById(R.id.position_spinner);
        // Item 1 means the reversed position.
        boolean reverse = spinner.getSelectedItemPosition() == 1;

        InfoOverlay.Preferences prefs = this.prefs;
        prefs.reversePosition = reverse;
        FileUtils.savePrefInt("DFWEsdO6", prefs.flags);
        // Reverse is kept as the presence of the key, which InfoOverlay checks with hasPref, so
        // the key is removed otherwise.
        if (reverse)
            FileUtils.savePrefInt("xybhGHSK", 1);
        else
            FileUtils.removePref("xybhGHSK");
    }
}
