package app.playlist;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.audio.player.PlaybackManager;

public class PlayListScroller implements Runnable {
    public final PlayListDialog playList;

    public PlayListScroller(PlayListDialog playList) {
        this.playList = playList;
    }

    @Override
    public void run() {
        // Adds the span between the two found positions to the current index, then clamps to the
        // last item. Example: first 3, last 9, current 5 gives 11, which becomes 7 with 8 items.
        // Missing views count as -1.
        LinearLayoutManager lm
            = (LinearLayoutManager) playList.recyclerView.getLayoutManager();
        int selected = PlaybackManager.getInstance().currentIndex;
        View lastView = lm.o1(lm.A() - 1, -1, true, false);
        int last = lastView == null ? -1 : lm.R(lastView);
        View firstView = lm.o1(0, lm.A(), true, false);
        int first = firstView == null ? -1 : lm.R(firstView);
        int calculateIndex = (last - first + selected);
        if (calculateIndex > playList.recyclerView.getAdapter().getItemCount() - 1) {
            calculateIndex = playList.recyclerView.getAdapter().getItemCount() - 1;
        }
        playList.recyclerView.m0(calculateIndex);
    }

}
