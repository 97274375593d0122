/*
 * Dialog button handler that dismisses its dialog and, if the activity is not finishing, opens the
 * feedback dialog with the subject supplied as the item's playback info. Cancelling that feedback
 * dialog finishes the activity.
 */
package app.playlist2;

import android.app.Activity;
import android.content.DialogInterface;

public final class ConfirmOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String subject;

    public ConfirmOnClickListener(Activity activity, String subject) {
        this.activity = activity;
        this.subject = subject;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!this.activity.isFinishing()) {
            FileUtils.showFeedbackDialog(this.activity, new NamedItem() {
                @Override
                public String getPlaybackInfo() {
                    return ConfirmOnClickListener.this.subject;
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // This is checked again because the activity may have started finishing while
                    // the feedback dialog was open.
                    if (!ConfirmOnClickListener.this.activity.isFinishing()) {
                        ConfirmOnClickListener.this.activity.finish();
                    }
                }
            });
        }
    }
}
