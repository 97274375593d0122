/*
 * Button handler that runs FileUtils.validateUrlInput on the dialog's text field with its input
 * layout, activity and dialog. The validator's boolean result is ignored here, unlike on the
 * editor-action path.
 */
package app.playlist2;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

public final class ValidateOnClickListener implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;
    public final EditText editText;
    public final TextInputLayout inputLayout;

    public ValidateOnClickListener(TextInputLayout inputLayout, Activity activity, EditText editText, AlertDialog dialog) {
        this.inputLayout = inputLayout;
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        FileUtils.validateUrlInput(this.inputLayout, this.activity, this.editText, this.dialog);
    }
}
