/*
 * Dismiss callback for a popup window on the music player screen; onDismiss has an empty body, so
 * dismissal starts no further work here.
 */
package app.ui.listeners;

import android.widget.PopupWindow;

import com.bridania.xdplayer.activities.MusicPlayActivity;

public class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final MusicPlayActivity activity;

    public PopupDismissListener(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
    }
}
