/*
 * When the feedback dialog is cancelled, finishes the host activity, reached through the feedback
 * listener's error listener, and skips the call if the activity is already finishing.
 */
package app.player.page;

import android.content.DialogInterface;

public class FeedbackCancelListener implements DialogInterface.OnCancelListener {
    public final FeedbackListener feedbackListener;

    public FeedbackCancelListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!feedbackListener.errorListener.host.activity.isFinishing()) {
            feedbackListener.errorListener.host.activity.finish();
        }
    }
}
