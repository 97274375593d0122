/*
 * On click, asks the billing manager of the hosting FileExplorerActivity to restore purchases,
 * passing the stored view. It closes the dialog once the restore reports success and the
 * "adRemoved" preference is true.
 */
package app.billing;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.playlist2.FileUtils;

import com.bridania.xdplayer.activities.FileExplorerActivity;

public final class FileExplorerClickListener implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;
    public final View view;
    
    public FileExplorerClickListener(Activity activity, AlertDialog alertDialog, View view) {
        this.activity = activity;
        this.dialog = alertDialog;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        ((FileExplorerActivity) this.activity).billingManager.restorePurchases(new PurchaseController.RestoreCallback() {
            @Override
            public void onRestoreFinished(boolean success) {
                AlertDialog alertDialog = dialog;
                
                // The dialog stays open if the restore failed, the dialog was already closed, or
                // the preference is still false.
                if (success && alertDialog.isShowing()) {
                    if(FileUtils.getPrefBoolean("adRemoved", false)) {
                        alertDialog.dismiss();
                    }
                }
            }
        }, this.view);
    }
}
