/*
 * Handles two item ids of the page menu and answers the popup through its return value. Any other
 * id returns true.
 */
package app.player.page;

import app.playlist2.Analytics;
import app.popup.ListPopup;

public class MenuActionHandler implements ListPopup.OnMenuItemSelectedListener {
    public MenuActionHandler(DialogHost host) {
        page = host;
    }

    @Override
    public boolean onMenuItemSelected(boolean checked, int position, int itemId) {
        switch (itemId) {
            case 1:
                page.openPage("/Menu");
                // Returns false when the page asks to keep its menu open.
                return !page.keepMenuOpen;

            case 4:
                Analytics.logEvent("PlayPage", "ABRepeat");
                page.toggleAbRepeat();
                return !checked;
        }

        return true;
    }

    public final DialogHost page;
}
