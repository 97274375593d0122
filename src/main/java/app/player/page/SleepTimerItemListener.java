/*
 * Starts or cancels the sleep timer by the row picked in its list popup. Rows 1 to 4 start a fixed
 * timer, row 5 starts one that ends with the video, and row 0 cancels the timer and swaps back to
 * the idle view.
 */
package app.player.page;

import android.view.View;
import android.widget.AdapterView;

import app.context.AppContext;

public class SleepTimerItemListener implements AdapterView.OnItemClickListener {
    public SleepTimerItemListener(DialogHost host) {
        page = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (page.finished)
            return;

        long duration = 0;
        switch (position) {
            case 1:
                // Durations are in milliseconds: 15 * 60 * 1000 = 900000.
                duration = 15 * 60 * 1000;
                break;

            case 2:
                duration = 30 * 60 * 1000;
                break;

            case 3:
                duration = 45 * 60 * 1000;
                break;

            case 4:
                duration = 60 * 60 * 1000;
                break;

            case 5:
                // Stop when the current video ends
                AppContext.instance.initialized = true;
                // The remaining playback time is used. For example, a 600000 ms video at position
                // 150000 gives 450000. The true flag sets this case apart from the fixed timers.
                duration = page.getDuration() - page.getCurrentPosition();
                page.startSleepTimer(duration, true);
                return;

            case 0:
                // Cancels the timer and clears both app-wide flags, then closes the popup if one
                // exists.
                AppContext.instance.cancelTimer();
                AppContext.instance.timerRunning = false;
                if (page.sleepTimerPopup != null)
                    page.sleepTimerPopup.dismiss();

                AppContext.instance.initialized = false;
                page.sleepTimerActiveView.setVisibility(View.GONE);
                page.sleepTimerIdleView.setVisibility(View.VISIBLE);
                return;

            // Any other row does nothing.
            default:
                return;
        }

        page.startSleepTimer(duration, false);
    }

    public final DialogHost page;
}
