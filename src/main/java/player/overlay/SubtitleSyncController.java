/*
 * Shows a panel for adjusting subtitle or audio delay in seconds. Holding the add or reduce button
 * sends a repeating step message through a main-thread handler, which rewrites the text field.
 * Each text change then applies the parsed value, as milliseconds to the subtitles or as seconds
 * to the video's audio delay. The panel hides itself after 12 seconds without input, and locked
 * suppresses touches, messages and text handling.
 */
package player.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.subtitle.MediaInfo2;

import com.bridania.inplayer.widget.XVideoView;
import com.bridania.xdplayer.content.RecentMediaStorage;

import java.util.Locale;

import player.videoplayer.xdplayer.R;

public class SubtitleSyncController implements TextWatcher, View.OnTouchListener {
    public Activity activity;
    public View layout = null;
    public Handler handler;
    public MediaInfo2 subtitles;
    public XVideoView videoView;
    /**
     * The step in milliseconds added on each tick, and its sign comes from the button pressed.
     */
    public int step;
    public EditText input;
    public RecentMediaStorage.ExInfo info;
    public boolean isAudio;
    public boolean locked;

    public SubtitleSyncController(Activity activity) {
        this.activity = activity;

        // Message codes: 6 and 12 hide the panel, and 7 and 13 step the delay. The second code of
        // each pair is used in audio mode.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                Activity activity = SubtitleSyncController.this.activity;
                if (locked || activity == null || activity.isFinishing())
                    return;

                switch (m.what) {
                    case 6: // hide
                    case 12:
                        hide();
                        break;
                    case 7: // step subtitle delay
                    case 13: // step audio delay
                        if(input == null)
                            break;
                        CharSequence cs = input.getText();
                        float delay = 0;
                        if(cs != null) {
                            try {
                                delay = Float.parseFloat(cs.toString());
                            } catch (NumberFormatException ignored) {}
                        }
                        // The value is rounded to whole milliseconds before the step is added:
                        // text 1.5 with a step of 100 gives (1500 + 100) / 1000 = 1.6.
                        delay = (Math.round(delay * 1000f) + m.arg1) / 1000f;
                        // The English locale keeps a dot as the decimal separator so parseFloat
                        // can read the text back. Setting the text fires afterTextChanged, which
                        // applies the delay.
                        input.setText(isAudio ? String.format(Locale.ENGLISH, "%.2f", delay) : String.valueOf(delay));
                        // Repeats every 100 ms with the same step until onTouch removes the
                        // pending message.
                        sendMessageDelayed(obtainMessage(m.what, m.arg1, m.arg2), 100L);
                        resetHideTimer();
                        break;
                }
            }
        };
    }

    public final void show(float delay) {
        // Clears pending hide messages and any panel already shown first.
        hide();

        View layout = this.layout;
        // The stub is inflated only once, and later calls reuse the layout and its listeners.
        if(layout == null) {
            ViewStub stub = this.activity.findViewById(R.id.layout_subtitle_sync_stub);
            layout = stub.inflate().findViewById(R.id.adjust_subtitle_layout);
            this.input = layout.findViewById(R.id.adjust_text);
            this.layout = layout;

            layout.findViewById(R.id.adjust_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            View btnAdd = layout.findViewById(R.id.adjust_add);
            View btnReduce = layout.findViewById(R.id.adjust_reduce);

            View.OnTouchListener touch = this;
            btnAdd.setOnTouchListener(touch);
            btnReduce.setOnTouchListener(touch);
            btnAdd.setLongClickable(true);
            btnReduce.setLongClickable(true);
            btnAdd.setClickable(true);
            btnReduce.setClickable(true);
            this.input.addTextChangedListener(this);
        }
        // This fires afterTextChanged, so the given delay is applied right away.
        this.input.setText(String.valueOf(delay));
        layout.setVisibility(View.VISIBLE);

        this.resetHideTimer();
    }

    public void resetHideTimer() {
        Handler handler = this.handler;
        // Restarts the 12-second auto-hide, and nothing is scheduled while the panel is hidden.
        handler.removeMessages(isAudio ? 12 : 6);
        View layout = this.layout;
        if(layout != null && layout.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(isAudio ? 12 : 6, 12000L);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if(locked)
            return;
        float d = Float.NaN;
        CharSequence cs = this.input.getText();
        if(cs != null) {
            try {
                d = Float.parseFloat(cs.toString());
            } catch (NumberFormatException ignored) {}
        }

        // Empty or unparsable text resets the audio delay to 0, while for subtitles it is ignored.
        if(isAudio) {
            if(videoView == null)
                return;
            if(Float.isNaN(d)) {
                d = 0;
            }
            float currentDelay = videoView.getAudioDelay();
            // The set is skipped when the value already matches, and the new delay is recorded in
            // info when info is present.
            if(d != currentDelay) {
                videoView.setAudioDelay(d);
                if(this.info != null)
                    this.info.audioDelay = d;
            }
        } else {
            if(subtitles == null || Float.isNaN(d))
                return;
            // Subtitles take whole milliseconds, so 0.25 becomes 250.
            subtitles.setDelay(Math.round(d * 1000f));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if(locked)
            return true;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first step is applied at once on press, and repeats follow from the handler.
                handler.obtainMessage(isAudio ? 13 : 7, (v.getId() == R.id.adjust_add) ? step : -step, 0).sendToTarget();
                // Returning true consumes the events, so the view's own pressed state must be set
                // by hand.
                v.setPressed(true);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Stops the repeating step on release, on cancel or on an outside touch.
                handler.removeMessages(isAudio ? 13 : 7);
                v.setPressed(false);
                break;
        }
        return true;
    }

    public void hide() {
        final Handler handler = this.handler;
        handler.removeMessages(6);
        handler.removeMessages(12);

        View v = this.layout;
        if(v != null && v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);

            EditText input = this.input;
            if(input != null) {
                /* Hide Soft Keyboard */
                InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard that editing the delay may have opened.
                imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
