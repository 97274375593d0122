package app.player.page;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import app.playlist2.FileFormatter;

import player.videoplayer.xdplayer.R;

/**
 * The player's controls: the top bar (title and menu buttons) and the bottom bar (seek bar,
 * position and duration, play/pause and the other buttons). They hide themselves a few seconds
 * after being shown, except while a menu or popup of the page is open. It is the page's
 * menuHelper: closeMenu hides them, onPopupDismissed lets them hide again.
 */
public class ControlsPanel implements PlayerController, SeekBar.OnSeekBarChangeListener {
    public static final int DEFAULT_TIMEOUT = 4000;

    public final DialogHost host;
    public final View topBar;
    public final View bottomBar;
    public final SeekBar seekBar;
    public final TextView positionText;
    public final TextView durationText;
    public final TextView playPauseButton;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    public MediaController.MediaPlayerControl player;
    public View anchorView;
    public boolean showing = true;
    public boolean enabled;
    public boolean dragging;
    /**
     * While a menu or popup is open the controls stay up.
     */
    public boolean menuOpen;

    public ControlsPanel(DialogHost host, View topBar, View bottomBar, SeekBar seekBar, TextView positionText,
                         TextView durationText, TextView playPauseButton) {
        this.host = host;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.seekBar = seekBar;
        this.positionText = positionText;
        this.durationText = durationText;
        this.playPauseButton = playPauseButton;
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setAnchorView(View view) {
        anchorView = view;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        seekBar.setEnabled(enabled);
        playPauseButton.setEnabled(enabled);
    }

    @Override
    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (!showing)
            return;
        showing = false;
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        host.onControlsVisibilityChanged(false);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the bars; they hide again after timeout ms (0 keeps them up).
     */
    public void show(int timeout) {
        if (!showing) {
            showing = true;
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            host.onControlsVisibilityChanged(true);
        }
        if (player != null)
            setProgress(player.getCurrentPosition());
        updatePausePlay();
        scheduleHide(timeout);
    }

    public void scheduleHide(int timeout) {
        handler.removeCallbacks(hideRunnable);
        if (timeout > 0 && !menuOpen && !dragging)
            handler.postDelayed(hideRunnable, timeout);
    }

    public void toggle() {
        if (showing)
            hide();
        else
            show();
    }

    @Override
    public void setPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    /**
     * Moves the seek bar and the time labels to position (ms) of the player's duration.
     */
    @Override
    public void setProgress(int position) {
        if (player == null || dragging)
            return;
        int duration = player.getDuration();
        if (duration > 0) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            seekBar.setSecondaryProgress(duration / 100 * player.getBufferPercentage());
            durationText.setText(FileFormatter.formatDuration(duration));
        } else {
            seekBar.setProgress(0);
            durationText.setText(FileFormatter.formatDuration(0));
        }
        positionText.setText(FileFormatter.formatDuration(Math.max(position, 0)));
    }

    public void updatePausePlay() {
        boolean playing = player != null && player.isPlaying();
        playPauseButton.setCompoundDrawablesWithIntrinsicBounds(0, playing ? R.drawable.ic_pause : R.drawable.ic_play, 0, 0);
        playPauseButton.setText(playing ? R.string.pause : R.string.play);
    }

    public void setMenuOpen(boolean open) {
        menuOpen = open;
        if (open) {
            handler.removeCallbacks(hideRunnable);
            show(0);
        } else {
            scheduleHide(DEFAULT_TIMEOUT);
        }
    }

    /**
     * Called when a panel opened from the menu takes the screen: the bars make way for it.
     */
    public void closeMenu() {
        menuOpen = false;
        hide();
    }

    /**
     * A popup of the page closed: the bars may hide again.
     */
    public void onPopupDismissed() {
        menuOpen = false;
        if (showing)
            scheduleHide(DEFAULT_TIMEOUT);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            positionText.setText(FileFormatter.formatDuration(progress));
            host.showHint(FileFormatter.formatDuration(progress) + " / " + FileFormatter.formatDuration(seekBar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        if (player != null)
            host.seekTo(seekBar.getProgress());
        scheduleHide(DEFAULT_TIMEOUT);
    }
}
