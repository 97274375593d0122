/*
 * Draws an info overlay over the video showing battery level, wall clock and remaining playback
 * time, each turned on by a bit in flags read from preferences when the overlay is built. While it
 * is visible, update builds the text and sets delayMs to the time until the next value change.
 * startUpdates posts the updater with that delay and registers for battery broadcasts, and
 * stopUpdates undoes both. container, handler, updater, timeFormat, the text views, video and
 * batteryReceiver are assigned from outside and must be set before the overlay is shown.
 */
package player.overlay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;

import com.bridania.inplayer.widget.XVideoView;

import java.text.DateFormat;
import java.util.Date;

public class InfoOverlay {
    /**
     * An editable copy of the two settings, changed by the flag checkboxes and saved by the
     * position dialog.
     */
    public static class Preferences {
        public int flags;
        public boolean reversePosition;

        public Preferences(BatteryReceiver batteryR) {
            flags = FileUtils.getPrefInt("DFWEsdO6", 0);
            reversePosition = FileUtils.hasPref("xybhGHSK");
        }
    }

    public final Activity activity;
    /**
     * Bit 1 is remaining time, bit 2 is the clock and bit 4 is battery, and 0 shows nothing. The
     * field is final, so a change takes effect only in a newly built overlay.
     */
    public final int flags;

    public final boolean reversePosition;
    public boolean visible;

    public TextView infoText, remainingText;


    public FrameLayout container;
    public DateFormat timeFormat;
    public Handler handler;
    public Runnable updater;

    public int delayMs;

    public XVideoView video;
    public int batteryLevel = 100;
    public boolean batteryRegistered;
    public BroadcastReceiver batteryReceiver;

    public InfoOverlay(Activity activity) {
        this.activity = activity;
        flags = FileUtils.getPrefInt("DFWEsdO6", 0);
        reversePosition = FileUtils.hasPref("xybhGHSK");
    }

    public void setVisible(boolean show) {
        if(show == visible)
            return;
        visible = show;
        // visible is recorded even when nothing is shown, so a later call with the same value
        // still returns early.
        if(container != null && !(flags == 0)) {
            container.setVisibility(show ? View.VISIBLE : View.GONE);
            if(show) {
                update();
                startUpdates();
            } else {
                stopUpdates();
            }
        }
    }

    public static TextView createTextView(Context context, boolean top) {
        TextView textView = new TextView(context);
        textView.setTextColor(0xDDFFFFFF);
        // In sp, so 12 scales with the font setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        int[] colors = new int[]{0x80000000, 0};
        textView.setBackground(new GradientDrawable(top
                ? GradientDrawable.Orientation.BOTTOM_TOP
                : GradientDrawable.Orientation.TOP_BOTTOM, colors));

        // Gives 2 dp of vertical padding and 4 dp of horizontal padding.
        int a = FileUtils.dpToPx(context, 2.0F);
        int b = a<<1;
        textView.setPadding(b, a, b, a);
        return textView;
    }

    public static boolean hasFlag(int value, int flag) {
        // True when any bit of flag is also set in value.
        return (value & flag) > 0;
    }

    public final boolean isFlagSet(int flag) {
        return hasFlag(this.flags, flag);
    }

    public void update() {
        StringBuilder text = new StringBuilder();
        // Battery comes first and the clock after it, separated by spaces.
        if (this.isFlagSet(4)) {
            text.append(this.batteryLevel).append("%");
        }

        if (this.isFlagSet(2)) {
            if (text.length() > 0) {
                text.append("     ");
            }

            long timestamp = System.currentTimeMillis();
            text.append(this.timeFormat.format(new Date(timestamp)));
            // The delay runs to the next whole minute: 45000 ms into the minute gives 15000.
            this.delayMs = (int) (60000L - timestamp % 60000L);
        }

        if (text.length() > 0) {
            // The text is left unchanged when neither battery nor clock is turned on.
            this.infoText.setText(text);
        }

        if (this.isFlagSet(1)) {
            int progress = this.video.getCurrentPosition();
            int duration = this.video.getDuration();

            if (progress >= 0 && duration >= 0) {
                int timeLeft = duration - progress;
                if (timeLeft < 0)
                    timeLeft = 0;
                this.remainingText.setText(String.format("-%s", FileFormatter.formatDuration(timeLeft)));
                // This replaces the clock delay and wakes at the next whole second of playback,
                // scaled by speed: position 12300 at speed 2 gives 700/2 = 350 ms.
                this.delayMs = (int) ((1000 - progress % 1000) / this.video.getSpeed());
            } else {
                this.delayMs = 1000;
            }
        }
    }

    public final void startUpdates() {
        if (this.isFlagSet(2) || this.isFlagSet(1)) {
            final Handler handler = this.handler;
            // Removing first keeps only one updater pending when this is called repeatedly.
            handler.removeCallbacks(this.updater);
            handler.postDelayed(this.updater, delayMs);
        }

        // batteryRegistered stops the receiver from being registered twice and lets stopUpdates
        // unregister only what was registered.
        if (this.isFlagSet(4) && !this.batteryRegistered) {
            BroadcastReceiver receiver = this.batteryReceiver;
            if(receiver != null) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                this.activity.registerReceiver(receiver, filter);
                this.batteryRegistered = true;
            }
        }
    }

    public final void stopUpdates() {
        final Handler handler = this.handler;
        if(handler != null)
            handler.removeCallbacks(this.updater);
        if (this.batteryRegistered && this.batteryReceiver != null) {
            this.activity.unregisterReceiver(this.batteryReceiver);
            this.batteryRegistered = false;
        }
    }
}
