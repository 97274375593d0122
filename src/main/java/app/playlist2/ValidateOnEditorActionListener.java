package app.playlist2;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Keyboard action handler that runs the same URL validation as ValidateOnClickListener, but only
 * for action id 2.
 */
public final class ValidateOnEditorActionListener implements TextView.OnEditorActionListener {
    public final Activity activity;
    public final AlertDialog dialog;
    public final EditText editText;
    public final TextInputLayout inputLayout;

    public ValidateOnEditorActionListener(TextInputLayout inputLayout, Activity activity, EditText editText, AlertDialog dialog) {
        this.inputLayout = inputLayout;
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Short-circuiting skips validation for other actions; returning false leaves those
        // actions, and failed validations, to the default handling, while true consumes the
        // action.
        return actionId == 2 && FileUtils.validateUrlInput(this.inputLayout, this.activity, this.editText, this.dialog);
    }
}
