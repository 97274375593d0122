/*
 * Runnable wrapper that calls the equalizer screen's refresh method, so a refresh can be posted or
 * scheduled.
 */
package app.ui.listeners;

import com.bridania.xdplayer.activities.EqualizerActivity;

public class EqualizerRefreshTask implements Runnable {

	public final EqualizerActivity activity;

	public EqualizerRefreshTask(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshEqualizer();
	}
}
