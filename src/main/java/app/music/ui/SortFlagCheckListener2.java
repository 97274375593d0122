/*
 * Records the ascending or descending choice for the current sort type as one bit in sortFlags,
 * where bit n belongs to sort index n. Descending sets the bit; any other checked id clears it.
 * For example, with sortIndex 2 and flags 0, choosing descending makes the flags 4.
 */
package app.music.ui;

import android.widget.RadioGroup;

import app.playlist2.AppUtils;

import player.videoplayer.xdplayer.R;

public class SortFlagCheckListener2 implements RadioGroup.OnCheckedChangeListener {

    public final AppUtils.Box sortFlags;

    public final AppUtils.Box sortIndex;

    public SortFlagCheckListener2(MusicFragment fragment, AppUtils.Box sortFlags, AppUtils.Box sortIndex) {
        this.sortFlags = sortFlags;
        this.sortIndex = sortIndex;
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int i) {
        if (i == R.id.sort_by_desc) {
            sortFlags.value = (int) sortFlags.value | (1 << (Integer) sortIndex.value);
        } else {
            sortFlags.value = (int) sortFlags.value & (~(1 << (Integer) sortIndex.value));
        }
    }
}
