/*
 * Responds to a choice in a subtitle track picker. Choosing the current item cancels the dialog,
 * so any cancel listener fires. Choosing another item updates the owner through the listener,
 * requests a host refresh with code 2 when refreshAfter is set, and dismisses the dialog.
 */
package app.subtitle;

import android.content.DialogInterface;

import java.util.ArrayList;

import player.videoplayer.xdplayer.R;

import app.context.AppContext;
import app.player.page.DialogHost;
import app.player.page.SubtitleTrackListener;

public class SubtitleSelectionClickListener implements DialogInterface.OnClickListener {
    public final SubtitleTrackManager owner;
    public final int selectedIndex;
    public final SubtitleTrackManager.SubtitleListener listener;
    public final String extraLabel;
    /**
     * Position 0 is the no-track entry and positions from 1 are owner.tracks shifted by one. When
     * extraLabel is present, the final position turns subtitles off.
     */
    public final ArrayList items;
    public final boolean refreshAfter;
    public final DialogHost host;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        if (this.selectedIndex != which) {
            if (this.listener != null) {
                // The no-track entry still passes true with index -1 and keeps enabled true,
                // whereas the final extra entry passes false and clears enabled. For example, four
                // items with extraLabel make position 3 the off entry, and positions 1 and 2 are
                // tracks 0 and 1.
                if (which == 0) {
                    ((SubtitleTrackListener) this.listener).onTrackSelected(true, -1);
                    this.owner.selectedTrackName = AppContext.application.getString(R.string.none);
                    this.owner.enabled = true;
                } else if (this.extraLabel != null && which == this.items.size() - 1) {
                    ((SubtitleTrackListener) this.listener).onTrackSelected(false, -1);
                    this.owner.enabled = false;
                } else {
                    int trackIndex = which - 1;
                    // Guards positions beyond the track list. Such a tap changes nothing but still
                    // closes the dialog.
                    if (trackIndex < this.owner.tracks.size()) {
                        SubtitleTrackManager.SubtitleTrack track = this.owner.tracks.get(trackIndex);
                        ((SubtitleTrackListener) this.listener).onTrackSelected(true, track.index);
                        this.owner.selectedTrackName = track.name;
                        this.owner.enabled = true;
                    }
                }
            }
            if (this.refreshAfter) {
                ((DialogHost) this.host).onDialogClosed(2);
            }
            dialog.dismiss();
            return;
        }
        dialog.cancel();
    }

    public SubtitleSelectionClickListener(SubtitleTrackManager owner, int selectedIndex, SubtitleTrackManager.SubtitleListener listener, String extraLabel, ArrayList items, boolean refreshAfter, DialogHost host) {
        this.owner = owner;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
        this.extraLabel = extraLabel;
        this.items = items;
        this.refreshAfter = refreshAfter;
        this.host = host;
    }
}
