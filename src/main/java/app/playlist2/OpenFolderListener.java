package app.playlist2;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens the system folder picker, using the clicked button id as request code; a failed launch
 * reports onFailed to the owner.
 */
public class OpenFolderListener implements DialogInterface.OnClickListener {

    public final Fragment fragment;

    public final SdCardPermissionHelper owner;

    public OpenFolderListener(SdCardPermissionHelper owner, Fragment fragment) {
        this.owner = owner;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), which);
        } catch (Exception e) {
            e.printStackTrace();
            owner.callback.onFailed();
        }
    }
}
