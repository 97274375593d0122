package util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import player.videoplayer.xdplayer.R;

/**
 * Offers an update found in the remote "update" config. The listener handles the answer.
 */
public class UpdateChecker {

    public AlertDialog dialog;

    /**
     * Shows the update dialog once for updateVersion. Nothing is shown without a market URL or
     * while the activity is finishing.
     */
    public void show(Activity activity, UpdateListener listener, String marketUrl, int updateVersion) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(marketUrl)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.update_title);
        builder.setMessage(R.string.update_desc);
        builder.setPositiveButton(R.string.update_now, listener);
        builder.setNegativeButton(R.string.later, listener);
        dialog = builder.show();
        // VCOL keeps this update from being offered again; the launch counter restarts at 1, so
        // FileExplorerActivity checks again five launches later.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putInt("VCOL", updateVersion).putInt("ULC", 1).apply();
    }
}
