/*
 * Applies the choice picked from the sleep timer list. The popup is dismissed first, and nothing
 * else happens once the activity is destroyed or finishing. Position 0 cancels any timer and hides
 * the countdown, positions 1 to 4 start a fixed timer, and position 5 sets a timer for the rest of
 * the current song.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.MusicPlayActivity;

import app.audio.player.PlaybackManager;
import app.context.AppContext;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SleepTimerItemListener implements AdapterView.OnItemClickListener {

    public final MusicPlayActivity activity;

    public SleepTimerItemListener(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // -1 means no choice yet; each path that reaches startSleepTimer below overwrites it.
        long time = -1;
        if (activity.timerPopup != null && activity.timerPopup.isShowing()) {
            activity.timerPopup.dismiss();
        }
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        switch (position) {
            case 0:
                if (activity.timerPopup != null) {
                    activity.timerPopup.dismiss();
                }
                activity.timerCountView.setVisibility(View.GONE);
                // Both flags are cleared before cancelTimer, which marks the timer inactive on the
                // app context.
                AppContext.instance.initialized = false;
                AppContext.instance.timerRunning = false;
                AppContext.instance.cancelTimer();
                return;
            case 1:
                // The value is in milliseconds: 15 × 60 × 1000 = 900000 for 15 minutes. Cases 2 to
                // 4 follow the same pattern for 30, 45 and 60 minutes.
                time = 15 * 60 * 1000;
                break;
            case 2:
                time = 30 * 60 * 1000;
                break;
            case 3:
                time = 45 * 60 * 1000;
                break;
            case 4:
                time = 60 * 60 * 1000;
                break;
            case 5:
                // stop at the end of the current song
                VideoPlayListBean data = PlaybackManager.getInstance().getCurrentBean();
                IMediaPlayer player = PlaybackManager.getInstance().player;
                if (data != null && player != null) {
                    // The remaining time is duration minus the current position. Example: a
                    // duration of 240000 and a position of 90000 give a 150000 timer. It is passed
                    // with true, unlike the fixed timers.
                    time = data.duration - player.getCurrentPosition();
                    activity.startSleepTimer(time, true);
                    activity.showRemainingTime(time);
                }
                // Returns early because the timer was already started above; with no current bean
                // or player, no timer is set.
                return;
            default:
                return;
        }

        activity.startSleepTimer(time, false);
    }
}
