/*
 * Shows the soft keyboard for the playlist name field whenever it gains focus; losing focus does
 * nothing.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.bridania.xdplayer.activities.MusicPlayActivity;

public class SoftInputFocusListener implements View.OnFocusChangeListener {

    public final MusicPlayActivity activity;
    public final AppCompatEditText text;

    public SoftInputFocusListener(MusicPlayActivity activity, AppCompatEditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            // Posting delays the request to a later pass of the view's message loop, after the
            // focus change is handled, so showSoftInput is not issued mid-change.
            text.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(text, 0);
                }
            });
        }
    }
}
