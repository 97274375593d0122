/*
 * Runnable that refreshes the playlist adapter's list, then has the playback manager update its
 * current index so it matches the refreshed list.
 */
package app.playlist;

import app.audio.player.PlaybackManager;

public class AdapterRefresher implements Runnable {
    public final AdapterHolder.Wrapper adapterHolder;

    public AdapterRefresher(final AdapterHolder.Wrapper adapterHolder) {
        this.adapterHolder = adapterHolder;
    }

    @Override
    public void run() {
        this.adapterHolder.outer.adapter.notifyDataSetChanged();
        PlaybackManager.getInstance().updateCurrentIndex();
    }
}
