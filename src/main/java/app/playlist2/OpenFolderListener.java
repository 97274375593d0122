package app.playlist2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens the system folder picker from a fragment or an activity, with the owner's request code so
 * the result reaches its onActivityResult; a failed launch reports onDenied to the owner.
 */
public class OpenFolderListener implements DialogInterface.OnClickListener {

    public final Fragment fragment;

    public final Activity activity;

    public final SdCardPermissionHelper owner;

    public OpenFolderListener(SdCardPermissionHelper owner, Fragment fragment) {
        this.owner = owner;
        this.fragment = fragment;
        this.activity = null;
    }

    public OpenFolderListener(SdCardPermissionHelper owner, Activity activity) {
        this.owner = owner;
        this.fragment = null;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            if (fragment != null) {
                fragment.startActivityForResult(intent, owner.requestCode);
            } else {
                activity.startActivityForResult(intent, owner.requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            owner.callback.onDenied();
        }
    }
}
