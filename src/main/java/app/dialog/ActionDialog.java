package app.dialog;

import android.content.Context;
import android.content.res.Configuration;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet that holds a list of actions (file, folder, song and share menus). In
 * landscape the short screen would cut the list at the peek height, so there the sheet opens
 * fully expanded.
 */
public class ActionDialog extends BottomSheetDialog {

    public ActionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BottomSheetBehavior behavior = getBehavior();
            if (behavior != null) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }
}
