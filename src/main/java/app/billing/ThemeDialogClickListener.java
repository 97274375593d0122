/*
 * Click listener on a dialog that, while the host activity is not finishing, adds a ThemeFragment
 * through the host's fragment manager and closes the dialog.
 */
package app.billing;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.context.SingleFragmentActivity;
import app.music.ui.ThemeFragment;
import app.playlist2.Analytics;

public final class ThemeDialogClickListener implements View.OnClickListener {
    public final FragmentActivity host;
    public final AlertDialog dialog;
    public final String tag;
    
    
    public ThemeDialogClickListener(FragmentActivity fragmentActivity, AlertDialog alertDialog, String str) {
        this.host = fragmentActivity;
        this.dialog = alertDialog;
        this.tag = str;
    }

    @Override
    public void onClick(View view) {
        if (!this.host.isFinishing()) {
            SingleFragmentActivity.addFragment(this.host.getSupportFragmentManager(), new ThemeFragment(), true);
            this.dialog.dismiss();
        }
        // The click is logged under the stored tag even when the activity is finishing and nothing
        // else happened.
        Analytics.logEvent(this.tag, "ThemeDialog/Click");
    }
}
