/*
 * Confirms a selection dialog. While the fragment is alive, it dismisses the dialog and handles
 * the selected items at once if permission is granted. Otherwise it parks them in pendingItems,
 * registers the fragment on the EventBus, and opens PermissionFragment with argument 2. The
 * eventRegistered flag keeps repeated confirmations from registering the fragment twice.
 */
package app.music.ui;

import android.content.DialogInterface;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.context.SingleFragmentActivity;

public class SelectionConfirmListener implements DialogInterface.OnClickListener {
    public final FileListFragment fragment;
    public final List selectedItems;

    public SelectionConfirmListener(FileListFragment f, List sel) {
        fragment = f;
        selectedItems = sel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.isAlive()) {
            dialog.dismiss();
            if(PermissionFragment.isGranted()) {
                fragment.handleSelection(selectedItems);
            } else {
                if (!fragment.eventRegistered) {
                    fragment.eventRegistered = true;
                    EventBus.getDefault().register(fragment);
                }
                fragment.pendingItems = selectedItems;
                SingleFragmentActivity.addFragment(fragment.getActivity().getSupportFragmentManager(), PermissionFragment.newInstance(2), true);
            }
        }
    }
}
