/*
 * Handles the equalizer on/off switch. It applies the new state to the activity, saves it under
 * the "switch" preference key, shows the disabled overlay when the equalizer is off, and logs an
 * analytics event ending in /on or /off.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.bridania.xdplayer.activities.EqualizerActivity;

import app.context.AppContext;
import app.playlist2.Analytics;

import app.utils.PreferenceUtils;

public class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {

	public final EqualizerActivity activity;

	public EqualizerSwitchListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    activity.setEqualizerEnabled(isChecked);
	    // apply() writes the preference asynchronously, so the toggle does not wait on storage.
	    PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("switch", isChecked).apply();
	    activity.disabledOverlay.setVisibility(isChecked ? View.GONE : View.VISIBLE);
	    Analytics.logEvent("Equalizer", "EqualizerSwitch" + (isChecked ? "/on" : "/off"));
	}
}
