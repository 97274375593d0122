package app.context;

import android.os.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

import app.playlist2.CountdownEvent;

/**
 * Counts down while posting a CountdownEvent with the remaining milliseconds on each tick, and a
 * final (0, true) event on finish. Its running state is mirrored into the owning AppContext.
 */
public class AppCountDownTimer extends CountDownTimer {
    public final AppContext appContext;

    public AppCountDownTimer(AppContext appContext, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.appContext = appContext;
    }

    @Override
    public void onFinish() {
        // timerRunning turns true only at the first tick, not when the timer is started.
        appContext.timerRunning = false;
        EventBus.getDefault().post(new CountdownEvent(0L, true));
        // Clearing the field means a later cancelTimer finds nothing to cancel.
        appContext.timer = null;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        appContext.timerRunning = true;
        EventBus.getDefault().post(new CountdownEvent(millisUntilFinished, false));
    }
}
