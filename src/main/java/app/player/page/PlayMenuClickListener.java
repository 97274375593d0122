/*
 * Runs the play menu actions: equalizer, picture-in-picture and repeat mode. The repeat entry
 * builds a new radio-style popup anchored at the view given to the constructor and preselects the
 * page's current mode. Picking a row saves the mode through its select listener. Closing the popup
 * notifies the page's menu helper without calling the close hook.
 */
package app.player.page;

import android.content.Intent;
import android.view.View;

import com.bridania.xdplayer.activities.EqualizerActivity;

import app.playlist2.Analytics;
import app.playlist2.AppConstants2;
import app.popup.ListPopup;

import player.videoplayer.xdplayer.R;

public class PlayMenuClickListener implements ListPopup.OnMenuItemClickListener {
    public PlayMenuClickListener(DialogHost host, View anchor) {
        page = host;
        anchorView = anchor;
    }

    @Override
    public void onMenuItemClick(int position, int itemId) {
        if (page.finished)
            return;
        switch (itemId) {
            case 0:
                Analytics.logEvent("PlayPage", "Equalizer");
                page.equalizerOpened = true;
                page.activity.startActivity(new Intent(page.activity, EqualizerActivity.class));
                break;

            case 2:
                // The event is logged whenever the feature is on, even when the page then cannot
                // enter picture-in-picture.
                if (AppConstants2.FEATURE_ENABLED) {
                    Analytics.logEvent("PlayPage", "Pip/Menu");
                    if (page.canEnterPip())
                        page.enterPip();
                }
                break;

            case 3:
                Analytics.logEvent("PlayPage", "RepeatMode");
                page.setMenuOpen(true);
                // The four labels pair with the ids in the shared sort index array. Any earlier
                // popup object stored on the page is replaced by this one.
                page.repeatPopup = new ListPopup(page.activity, new String[]{
                        page.activity.getString(R.string.repeat_order),
                        page.activity.getString(R.string.repeat_shuffle),
                        page.activity.getString(R.string.repeat_repeat),
                        page.activity.getString(R.string.repeat_loop)}, AppConstants2.SORT_INDEXES, 1);
                page.repeatPopup.layoutRes = R.layout.popup_white_radio_button_items;
                // Preselects the row matching the stored mode, so the mode value is used as a row
                // index here.
                page.repeatPopup.selectedIndex = page.repeatMode;
                page.repeatPopup.itemListener = new RepeatModeSelectListener(page);
                page.repeatPopup.dismissListener = new PopupCloseListener(page, false);
                page.repeatPopup.show(anchorView);
                break;
        }
    }

    public final DialogHost page;

    public final View anchorView;
}
