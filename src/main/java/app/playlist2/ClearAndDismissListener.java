/*
 * When the bound view is clicked, calls FileUtils.toggleKeyboard(editText, false) and then
 * dismisses the dialog. The edit text and the dialog are both fixed at construction.
 */
package app.playlist2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

public final class ClearAndDismissListener implements View.OnClickListener {

    public final AppCompatEditText editText;
    public final AlertDialog dialog;

    public ClearAndDismissListener(AppCompatEditText editText, AlertDialog dialog) {
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        FileUtils.toggleKeyboard(editText, false);
        dialog.dismiss();
    }
}
