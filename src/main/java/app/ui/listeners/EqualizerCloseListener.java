/*
 * Click handler that finishes the equalizer screen, closing it in one tap with no other state
 * change.
 */
package app.ui.listeners;

import android.view.View;

import com.bridania.xdplayer.activities.EqualizerActivity;

public class EqualizerCloseListener implements View.OnClickListener {

	public final EqualizerActivity activity;

	public EqualizerCloseListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
