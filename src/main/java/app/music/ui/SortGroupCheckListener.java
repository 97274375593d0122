/*
 * When a different sort type is picked, it sets the two direction labels to that type's texts and
 * stores the type's index. It then checks the ascending or descending button from that type's bit
 * in the flags, so each sort type keeps its own direction.
 */
package app.music.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.playlist2.AppConstants2;
import app.playlist2.AppUtils;

import player.videoplayer.xdplayer.R;

public class SortGroupCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final RadioButton secondLabel;

    public final RadioButton firstLabel;

    public final AppUtils.Box sortIndexHolder;

    public final RadioGroup sortGroup;

    public final AppUtils.Box sortFlagsHolder;

    public final RadioGroup.OnCheckedChangeListener listener;

    public SortGroupCheckListener(MusicFragment fragment, RadioButton firstLabel, RadioButton secondLabel, AppUtils.Box sortIndexHolder, RadioGroup sortGroup, AppUtils.Box sortFlagsHolder, RadioGroup.OnCheckedChangeListener listener) {
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.sortIndexHolder = sortIndexHolder;
        this.sortGroup = sortGroup;
        this.sortFlagsHolder = sortFlagsHolder;
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int i) {
        int sort_idx = MusicFragment.getSortType(i);
        // Row sort_idx of SORT_TOAST_ARRAY holds the two label texts.
        firstLabel.setText(AppConstants2.SORT_TOAST_ARRAY[sort_idx][0]);
        secondLabel.setText(AppConstants2.SORT_TOAST_ARRAY[sort_idx][1]);
        sortIndexHolder.value = sort_idx;
        // The direction listener is detached while the saved direction is checked, so that check
        // does not fire it, and is reattached afterwards.
        sortGroup.setOnCheckedChangeListener(null);
        // Example: flags 4 with index 2 gives 4 & 4 = 4, so descending is checked; index 1 gives 4
        // & 2 = 0, so ascending is checked.
        sortGroup.check(((int) sortFlagsHolder.value & (1 << (int) sortIndexHolder.value)) > 0 ? R.id.sort_by_desc : R.id.sort_by_asc);
        sortGroup.setOnCheckedChangeListener(listener);
    }
}
