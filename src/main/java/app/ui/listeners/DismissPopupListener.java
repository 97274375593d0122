/*
 * Click handler that dismisses the activity's sleep timer popup; timerPopup is read at click time
 * and must be non-null then.
 */
package app.ui.listeners;

import android.view.View;

import com.bridania.xdplayer.activities.MusicPlayActivity;

public class DismissPopupListener implements View.OnClickListener {

    public final MusicPlayActivity activity;

    public DismissPopupListener(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.timerPopup.dismiss();
    }
}
