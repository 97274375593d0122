/*
 * Stores the mode picked in the repeat popup on the page and persists it to the default shared
 * preferences.
 */
package app.player.page;

import android.preference.PreferenceManager;

import app.context.AppContext;
import app.popup.ListPopup;

public class RepeatModeSelectListener implements ListPopup.OnMenuItemSelectedListener {
    public RepeatModeSelectListener(DialogHost host) {
        page = host;
    }

    @Override
    public boolean onMenuItemSelected(boolean checked, int position, int itemId) {
        if (page.finished)
            return false;
        // Id -1 keeps the current mode, but that mode is still written back. False is returned in
        // every case.
        if (itemId != -1)
            page.repeatMode = itemId;
        PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit()
                .putInt("sKrMspmkr", page.repeatMode).apply();
        return false;
    }

    public final DialogHost page;
}
