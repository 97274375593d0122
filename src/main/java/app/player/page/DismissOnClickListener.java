/*
 * Closes the page's sleep timer popup on any click of the view it is attached to.
 */
package app.player.page;

import android.view.View;

public class DismissOnClickListener implements View.OnClickListener {
    public DismissOnClickListener(DialogHost host) {
        page = host;
    }

    @Override
    public void onClick(View view) {
        page.sleepTimerPopup.dismiss();
    }

    public final DialogHost page;
}
