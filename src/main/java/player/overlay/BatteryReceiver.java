/*
 * Listens for battery broadcasts and stores the reported level in the info overlay. It redraws the
 * overlay only when the value changes and the overlay is shown.
 */
package player.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {
    public final InfoOverlay overlay;
    public BatteryReceiver(InfoOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0.
        int percent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        InfoOverlay overlay = this.overlay;
        if(overlay.batteryLevel != percent) {
            overlay.batteryLevel = percent;
            if(overlay.visible)
                overlay.update();
        }
    }
}
