/*
 * Scrolls the dialog's queue so the playing item comes into view: it targets the playing index
 * plus the span of fully visible rows, clamped to the last item.
 */
package app.playlist;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.audio.player.PlaybackManager;

public class PlayListScroller implements Runnable {
    public final PlayListDialog playList;

    public PlayListScroller(PlayListDialog playList) {
        this.playList = playList;
    }

    @Override
    public void run() {
        LinearLayoutManager lm
            = (LinearLayoutManager) playList.recyclerView.getLayoutManager();
        int selected = PlaybackManager.getInstance().currentIndex;
        int last = lm.findLastCompletelyVisibleItemPosition();
        int first = lm.findFirstCompletelyVisibleItemPosition();
        // For example, with rows 0 to 5 visible and playing index 10, the target is 5 + 10 = 15,
        // clamped to 11 in a 12-item list.
        int calculateIndex = (last - first + selected);
        if (calculateIndex > playList.recyclerView.getAdapter().getItemCount() - 1) {
            calculateIndex = playList.recyclerView.getAdapter().getItemCount() - 1;
        }
        playList.recyclerView.scrollToPosition(calculateIndex);
    }

}
