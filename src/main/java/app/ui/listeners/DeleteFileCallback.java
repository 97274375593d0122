/*
 * Receives the outcome of a write-access check made before a music file is deleted, and drives the
 * activity's progress dialog and deleteTask to match. onCheckStart shows an indeterminate,
 * non-cancelable progress dialog. onAccessible clears the task and runs the supplied deletion
 * step, and onPermissionNeeded hides the progress and asks the task to show storage tips. onFailed
 * clears the task and shows a delete-failed alert. UI work is skipped when the activity is
 * destroyed or finishing.
 */
package app.ui.listeners;

import androidx.appcompat.app.AlertDialog;

import com.bridania.xdplayer.activities.MusicPlayActivity;

import app.playlist2.ColoredProgressDialog;
import app.playlist2.SdCardTipDialog;

import player.videoplayer.xdplayer.R;

public class DeleteFileCallback implements SdCardTipDialog.PermissionCallback {

    public final MusicPlayActivity activity;
    /**
     * Runs the actual deletion once access is confirmed.
     */
    public final Runnable onComplete;

    public DeleteFileCallback(MusicPlayActivity activity, Runnable onComplete) {
        this.activity = activity;
        this.onComplete = onComplete;
    }

    @Override
    public void onAccessible() {
        // The task is cleared before onComplete runs, so the completion step sees no pending task.
        activity.deleteTask = null;
        onComplete.run();
    }

    @Override
    public void onPermissionNeeded() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.dismissProgress();
            // The task is left in place here, not cleared, because it is the object used to show
            // the tips.
            if (activity.deleteTask != null) {
                activity.deleteTask.showSdTips(activity, 51875);
            }
        }
    }

    @Override
    public void onFailed() {
        activity.deleteTask = null;
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.dismissProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.delete_failed);
            builder.setMessage(R.string.delete_failed_cant_write);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }

    @Override
    public void onCheckStart() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                // The progress dialog is created once and reused on later checks; only its message
                // is set again each time.
                if (activity.progressDialog == null) {
                    (activity.progressDialog = new ColoredProgressDialog(activity)).setCancelable(false);
                    activity.progressDialog.setIndeterminate(true);
                }
                String message = activity.getString(R.string.delete) + "...";
                activity.progressDialog.setMessage(message);
                activity.progressDialog.show();
            }
        }
    }

}
