/*
 * Switches the audio track when a row of the track list is picked, then closes the popup. Picking
 * the row that is already selected only closes it. Any other row deselects the previous track,
 * selects the new one through the row-to-id map, refreshes the page's audio state and clears the
 * shared flag box.
 */
package app.player.page;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.TreeMap;

import app.playlist2.AppUtils;

public class AudioTrackItemListener implements AdapterView.OnItemClickListener {
    public AudioTrackItemListener(DialogHost host, int index, int prev, TreeMap ids, boolean remember, boolean pause, AppUtils.Box flag, PopupWindow popupWindow) {
        page = host;
        selectedIndex = index;
        previousIndex = prev;
        trackIds = ids;
        rememberChoice = remember;
        closeAfter = pause;
        flagHolder = flag;
        popup = popupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (page.finished)
            return;
        if (selectedIndex != i) {
            // -1 means no track was selected before, so there is nothing to deselect.
            if (previousIndex != -1)
                page.videoView.deselectTrack(previousIndex);

            // Row 0 selects no new track. After the old track is deselected nothing replaces it,
            // and the remembered index is left unchanged.
            if (i != 0) {
                // The map is keyed by row position and its value is cast to Integer, so each
                // selectable row needs an entry.
                page.videoView.selectTrack((Integer) trackIds.get(i));

                if (page.volumeDucked)
                    page.videoView.setVolume(0);

                if (rememberChoice)
                    page.audioIndex = i;
            }

            if (closeAfter)
                page.onDialogClosed(2);
            page.updateAudioUi();
            page.applyAudioSession(page.videoView.getAudioSessionId());

            // The change notice fires only on a real move to state 10, and the old state is passed
            // along.
            int oldState = page.audioState;
            if (oldState != 10) {
                page.audioState = 10;
                page.notifyAudioChanged(oldState);
            }

            flagHolder.value = false;
        }
        popup.dismiss();
    }

    public final DialogHost page;

    public final int previousIndex;

    public final boolean rememberChoice;

    public final boolean closeAfter;

    public final PopupWindow popup;

    public final AppUtils.Box flagHolder;

    public final TreeMap trackIds;

    public final int selectedIndex;
}
