/*
 * Applies a pick from a single-choice dialog. When the index differs from the page's current one,
 * it is recorded, written as the decoder in the page's menu info, and the media at the current
 * path is reloaded. The selection box is set true and the dialog closes on every click, changed or
 * not.
 */
package app.player.page;

import android.content.DialogInterface;

import app.playlist2.AppUtils;

public class ChoiceClickListener implements DialogInterface.OnClickListener {
    public ChoiceClickListener(DialogHost host, AppUtils.Box box) {
        page = host;
        selectionHolder = box;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (page.finished)
            return;
        if (page.choiceIndex != i) {
            page.selectionChanged = true;
            page.choiceIndex = i;
            // The menu info is created on first use so the decoder field can be written.
            if (page.choiceMenu == null)
                page.createChoiceMenu();
            page.choiceMenu.decoder = page.choiceIndex;
            page.getCurrentPosition();
            page.loadMedia(page.path);
            page.handler.sendEmptyMessage(5);
        }

        selectionHolder.value = true;
        dialogInterface.dismiss();
    }

    public final DialogHost page;

    public final AppUtils.Box selectionHolder;
}
