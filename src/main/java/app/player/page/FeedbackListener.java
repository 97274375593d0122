/*
 * Handles the feedback button of the error dialog: it dismisses that dialog, then opens the
 * feedback dialog, and cancelling the feedback dialog finishes the activity through
 * FeedbackCancelListener.
 */
package app.player.page;

import android.content.DialogInterface;

import app.playlist2.FileUtils;

public class FeedbackListener implements DialogInterface.OnClickListener {
    public final PlayerErrorListener errorListener;

    public FeedbackListener(PlayerErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        FileUtils.showFeedbackDialog(errorListener.activity, errorListener.host, new FeedbackCancelListener(this));

    }
}
