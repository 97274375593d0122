/*
 * Records the ascending or descending choice for the current sort field as one bit per field index
 * in a shared boxed flag word, which the other sort dialog listeners read.
 */
package app.music.ui;

import android.widget.RadioGroup;

import app.playlist2.AppUtils;
import player.videoplayer.xdplayer.R;

public class SortFlagCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final AppUtils.Box<Integer> sortFlags;
    public final AppUtils.Box<Integer> sortIndex;

    public SortFlagCheckListener(FileListFragment e, AppUtils.Box<Integer> a1, AppUtils.Box<Integer> a2) {
        sortFlags = a1;
        sortIndex = a2;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.sort_by_desc) {
            // Example: with sortIndex 2, checking sort_by_desc ORs in 4 (bit 2). Any other checked
            // id clears that bit, and the other fields' bits stay unchanged.
            sortFlags.value |= 1 << sortIndex.value;
        } else {
            sortFlags.value &= ~(1 << sortIndex.value);
        }
    }
}
