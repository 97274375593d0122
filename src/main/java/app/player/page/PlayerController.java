package app.player.page;

import android.view.View;
import android.widget.MediaController;

/**
 * Control surface for a player UI: visibility, enablement, anchor view and the MediaPlayerControl
 * it drives.
 */
public interface PlayerController {

    /**
     * Set the view that acts as the anchor for the control view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void hide();

    boolean isShowing();

    void show();

    /**
     * Set the MediaPlayerControl interface through which playback is controlled.
     *
     * @param player The MediaPlayerControl interface of the view being controlled.
     */
    void setPlayer(MediaController.MediaPlayerControl player);

    void setProgress(int position);
}
