package app.playlist;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a list's adapter so a task posted later (AdapterRefresher) can refresh whatever adapter
 * the list shows by then.
 */
public class AdapterHolder {
    public RecyclerView.Adapter adapter;

    /** The handle a task keeps: it reaches the holder, not a fixed adapter. */
    public static class Wrapper {
        public final AdapterHolder outer;

        public Wrapper(AdapterHolder outer) {
            this.outer = outer;
        }
    }
}
