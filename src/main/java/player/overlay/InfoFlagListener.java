/*
 * Mirrors three checkboxes into bits of the overlay preference flags, setting or clearing one bit
 * on each change.
 */
package player.overlay;

import android.widget.CompoundButton;

import player.videoplayer.xdplayer.R;

public final class InfoFlagListener implements CompoundButton.OnCheckedChangeListener {

    public final InfoOverlay.Preferences prefs;
    public final int[] bitMasks;

    public InfoFlagListener(InfoOverlay.Preferences prefs, int[] bitMasks) {
        this.prefs = prefs;
        this.bitMasks = bitMasks;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        InfoOverlay.Preferences prefs = this.prefs;
        int id = compoundButton.getId();
        int index;

        // The checkbox picks the mask: index 0 is remaining time, 1 is the clock and 2 is battery.
        // Any other view is ignored.
        if (id == R.id.remaining_time_check)
            index = 0;
        else if (id == R.id.clock_check)
            index = 1;
        else if (id == R.id.battery_check)
            index = 2;
        else
            return;

        // Only the chosen bit changes, and the other bits stay as they were.
        if (checked)
            prefs.flags |= bitMasks[index];
        else
            prefs.flags &= ~bitMasks[index];
    }
}
