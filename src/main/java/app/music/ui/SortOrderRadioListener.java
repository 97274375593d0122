/*
 * Reacts when a different sort field is checked. It relabels the two direction buttons with that
 * field's labels from SORT_TOAST_ARRAY, stores the new field index, and checks the direction
 * button that matches the field's bit in sortFlags.
 */
package app.music.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.playlist2.AppConstants2;
import app.playlist2.AppUtils;
import player.videoplayer.xdplayer.R;

public class SortOrderRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final RadioButton firstButton;
    public final RadioButton secondButton;
    public final AppUtils.Box<Integer> sortIndex;
    public final RadioGroup sortGroup;
    public final AppUtils.Box<Integer> sortFlags;
    public final RadioGroup.OnCheckedChangeListener externalListener;

    public SortOrderRadioListener(FileListFragment e, RadioButton r1, RadioButton r2, AppUtils.Box<Integer> a1, RadioGroup g, AppUtils.Box<Integer> a2, RadioGroup.OnCheckedChangeListener c) {
        firstButton = r1;
        secondButton = r2;
        sortIndex = a1;
        sortGroup = g;
        sortFlags = a2;
        externalListener = c;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = FileListFragment.sortIndexOf(checkedId);
        firstButton.setText(AppConstants2.SORT_TOAST_ARRAY[index][0]);
        secondButton.setText(AppConstants2.SORT_TOAST_ARRAY[index][1]);
        sortIndex.value = index;
        // The direction group's listener is removed during check, so this programmatic change does
        // not reach externalListener and rewrite the flag bit. It is restored right after.
        sortGroup.setOnCheckedChangeListener(null);
        // For example, flags 4 with index 2 checks sort_by_desc, while index 0 checks sort_by_asc.
        sortGroup.check((sortFlags.value & 1 << sortIndex.value) > 0 ? R.id.sort_by_desc : R.id.sort_by_asc);
        sortGroup.setOnCheckedChangeListener(externalListener);
    }
}
