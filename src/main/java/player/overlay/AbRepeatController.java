/*
 * Keeps an A-B repeat range as playback positions in milliseconds and shows it on a button and a
 * label. Clicks set A to the current position, then B, which checks the range, highlights the
 * button and seeks back to A. The playback loop is expected to call isPositionInRange. reset
 * clears both points and hides the panel.
 */
package player.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import app.playlist2.AppUtils;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;

import com.bridania.xdplayer.activities.PlayerActivity;

import player.videoplayer.xdplayer.R;

public class AbRepeatController implements View.OnClickListener {
    public Activity activity;
    public ImageView abButton;
    public MediaController.MediaPlayerControl player;
    public int accentColor;

    /**
     * -1 means unset, and with both points at -1 isRangeSet is false.
     */
    public int pointA = -1, pointB = -1;
    public TextView label;
    public View panel = null;

    public AbRepeatController(PlayerActivity activity, MediaController.MediaPlayerControl player, int accent) {
        this.activity = activity;
        this.abButton = activity.findViewById(R.id.ab_repeat);
        this.player = player;
        this.accentColor = accent;
    }

    public void reset() {
        if(panel != null && panel.getVisibility() != View.GONE)
            panel.setVisibility(View.GONE);
        pointB = -1;
        pointA = -1;
        updateButton();
    }

    @Override
    public void onClick(View v) {
        if(activity.isFinishing())
            return;

        if (v.getId() == R.id.close) {
            if(panel != null && panel.getVisibility() != View.GONE)
                panel.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ab_repeat_a) {
            pointA = player.getCurrentPosition();
            updateLabel();
        } else if (v.getId() == R.id.ab_repeat_b) {
            int end = player.getCurrentPosition();
            // B must lie after A: with A=5000 and a current position of 3000, a toast is shown and
            // B stays as it was.
            if (pointA >= end) {
                FileUtils.showToastResource(R.string.ab_repeat_toast);
                return;
            }
            // If A was never set, the range starts at 0, so a current position of 5000 gives the
            // range 0 to 5000.
            if (pointA < 0)
                pointA = 0;
            pointB = end;
            updateLabel();
            updateButton();
            // Jump to the start so the loop begins at once.
            player.seekTo(pointA);
        }
    }
    public final void updateLabel() {
        String text1 = "";
        String text2 = "";
        if (pointA >= 0)
            text1 = FileFormatter.formatDuration(pointA);
        if (pointB >= 0)
            text2 = FileFormatter.formatDuration(pointB);
        label.setText(text1 + "\n~\n" + text2);
    }

    public final void updateButton() {
        if(isRangeSet()) {
            abButton.setBackground(AppUtils.createCircleDrawable(accentColor, 0, 0));
        } else {
            abButton.setBackgroundResource(R.drawable.bg_btn_grey);
        }
    }

    public boolean isPositionInRange(int position) {
        // The range is half-open: with A=1000 and B=4000, position 4000 is outside. With no range
        // set, every position counts as inside.
        return !this.isRangeSet() || position >= pointA && position < pointB;
    }

    public boolean isRangeSet() {
        // This is false while only A is set, because pointB stays at -1.
        return pointA < pointB;
    }
}
