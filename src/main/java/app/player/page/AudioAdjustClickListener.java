/*
 * Opens the page's sync controller in audio mode after closing the popup that held the menu entry.
 * The controller is created once and stored on the page, so each later click reuses it and only
 * resets its mode, view and info. It is shown only when a video view exists, starting from that
 * view's current audio delay.
 */
package app.player.page;

import android.view.View;
import android.widget.PopupWindow;

import com.bridania.inplayer.widget.XVideoView;
import com.bridania.xdplayer.content.RecentMediaStorage;

import app.playlist2.Analytics;
import player.overlay.SubtitleSyncController;

public class AudioAdjustClickListener implements View.OnClickListener {
    public AudioAdjustClickListener(DialogHost host, PopupWindow popupWindow) {
        page = host;
        popup = popupWindow;
    }

    @Override
    public void onClick(View view) {
        if (page.finished)
            return;
        Analytics.logEvent("PlayPage", "AudioAdjust");
        popup.dismiss();
        // Created lazily and kept on the page, so every click configures the same instance.
        if (page.syncController == null)
            page.syncController = new SubtitleSyncController(page.activity);
        SubtitleSyncController controller = page.syncController;
        XVideoView videoView = page.videoView;
        RecentMediaStorage.ExInfo info = page.choiceMenu;
        controller.isAudio = true;
        controller.videoView = videoView;
        controller.info = info;
        // Without a video view the controller is still configured but never shown.
        if (videoView != null) {
            controller.step = 10;
            controller.show(videoView.getAudioDelay());
        }
    }

    public final DialogHost page;

    public final PopupWindow popup;
}
