/*
 * Reacts to the outcomes of a storage write-access check made before a delete. On success it
 * clears the fragment's pending deleteTask and runs the supplied action. When the check starts it
 * shows a delete progress indicator. When permission is needed it hides progress and asks the
 * pending task to show its prompt. On failure it clears the task and shows a cannot-write dialog.
 */
package app.music.ui;

import app.playlist2.SdCardTipDialog;

import player.videoplayer.xdplayer.R;

public class DeletePermissionCallback implements SdCardTipDialog.PermissionCallback {

    public final SearchPanelFragment fragment;

    public final Runnable onGranted;

    public DeletePermissionCallback(SearchPanelFragment fragment, Runnable onGranted) {
        this.fragment = fragment;
        this.onGranted = onGranted;
    }

    @Override
    public void onAccessible() {
        // deleteTask is cleared before onGranted runs, and without any alive check.
        fragment.deleteTask = null;
        onGranted.run();
    }

    @Override
    public void onPermissionNeeded() {
        if (!fragment.isAlive()) {
            return;
        }
        fragment.dismissProgress();
        if (fragment.deleteTask != null) {
            // Nothing is shown when no task is pending; the fragment and 52131 are passed through
            // unchanged.
            fragment.deleteTask.showFragmentPrompt(fragment, 52131);
        }
    }

    @Override
    public void onCheckStart() {
        if (!fragment.isAlive()) {
            return;
        }
        fragment.showProgress(R.string.delete, true);
    }

    @Override
    public void onFailed() {
        // Cleared before the alive check, so the pending task is dropped even when the fragment is
        // gone and no dialog is shown.
        fragment.deleteTask = null;
        if (!fragment.isAlive()) {
            return;
        }
        fragment.dismissProgress();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.delete_failed);
        builder.setMessage(R.string.delete_failed_cant_write);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
}
