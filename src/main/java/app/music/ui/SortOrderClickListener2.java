/*
 * Applies the sort chosen in the sort dialog to MusicFragment. It stores the index and direction
 * on the fragment, re-sorts the full song list, and republishes it if the view exists. It then
 * shows a toast naming the sort, refreshes the adapter, and saves both values to preferences.
 */
package app.music.ui;

import android.content.DialogInterface;

import app.playlist.PathCollator;
import app.playlist2.AppConstants2;
import app.playlist2.AppUtils;
import app.playlist2.FileUtils;

public class SortOrderClickListener2 implements DialogInterface.OnClickListener {

    public final MusicFragment fragment;

    public final AppUtils.Box sortIndex;

    public final AppUtils.Box sortFlags;

    public SortOrderClickListener2(MusicFragment fragment, AppUtils.Box sortIndex, AppUtils.Box sortFlags) {
        this.fragment = fragment;
        this.sortIndex = sortIndex;
        this.sortFlags = sortFlags;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (!fragment.isAlive()) {
            return;
        }
        fragment.sortBy = (Integer) sortIndex.value;
        // The direction is the chosen index's bit in the flags; e.g. flags 5 with index 0 gives
        // descending, and with index 1 gives ascending.
        fragment.sortDescending = ((int) sortFlags.value & (1 << (Integer) sortIndex.value)) > 0;
        if (fragment.allSongFiles != null) {
            // The list is sorted in place, so allSongFiles itself is reordered before it is handed
            // to setSongs.
            PathCollator.sort(fragment.allSongFiles, fragment.sortBy, fragment.sortDescending);
            if (fragment.rootView != null) {
                fragment.setSongs(fragment.allSongFiles);
            }
        }
        FileUtils.showToastResource(AppConstants2.SORT_TOAST_ARRAY[fragment.sortBy][0]);
        fragment.songAdapter.notifyDataSetChanged();
        FileUtils.savePrefInt("XnoJR7Y7", fragment.sortBy);
        FileUtils.savePrefBoolean("aOo4wion", fragment.sortDescending);
    }
}
