/*
 * Applies the sort choice held in the shared boxes when the dialog button is clicked. It sets the
 * fragment's field and direction, re-sorts, shows a toast, refreshes the list and saves both
 * values to the default shared preferences.
 */
package app.music.ui;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import app.context.AppContext;
import app.playlist2.AppConstants2;
import app.playlist2.AppUtils;
import app.playlist2.FileUtils;

public class SortOrderClickListener implements DialogInterface.OnClickListener {
    public final FileListFragment fragment;
    public final AppUtils.Box<Integer> sortFlags;
    public final AppUtils.Box<Integer> sortIndex;

    /**
     * The constructor's first box becomes sortIndex and the second sortFlags, the reverse of the
     * order SortFlagCheckListener takes them in.
     */
    public SortOrderClickListener(FileListFragment e, AppUtils.Box<Integer> a1, AppUtils.Box<Integer> a2) {
        fragment = e;
        sortIndex = a1;
        sortFlags = a2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.isAlive()) {
            fragment.sortBy = sortIndex.value;
            // Descending when the bit at sortIndex is set. For example, index 1 with flags 3 gives
            // 3 & 2 = 2 > 0, so true.
            fragment.sortDesc = ((sortFlags.value & 1 << sortIndex.value) > 0);
            fragment.sortList();
            // The toast shows the first label of the chosen field.
            FileUtils.showToastResource(AppConstants2.SORT_TOAST_ARRAY[fragment.sortBy][0]);
            fragment.adapter.notifyDataSetChanged();
            PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putInt("sort_by", fragment.sortBy).apply();
            PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putBoolean("sort_by_desc", fragment.sortDesc).apply();
        }
    }
}
