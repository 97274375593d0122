/*
 * Reacts to the outcome of the storage write-access check that runs before a delete. When access
 * is granted, a host that came from the library persists the paths and then runs onDone on
 * MediaFileManager's executor; any other host runs onDone directly. When access fails, a
 * delete-failed dialog is shown, and dismissing it may trigger the host's close handling. Both
 * outcomes first clear the host's sdCardTipDialog reference.
 */
package app.player.page;

import android.content.DialogInterface;

import java.util.List;

import androidx.appcompat.app.AlertDialog;

import app.playlist.MediaFileManager;
import app.playlist.PersistThenRun;
import app.playlist2.SdCardTipDialog;

import player.videoplayer.xdplayer.R;

public class DeleteCallback implements SdCardTipDialog.PermissionCallback {
    public final DialogHost host;
    public final List paths;
    public final Runnable onDone;
    public final boolean refreshOnFail;

    public DeleteCallback(DialogHost host, List paths, Runnable onDone, boolean refreshOnFail) {
        this.host = host;
        this.paths = paths;
        this.onDone = onDone;
        this.refreshOnFail = refreshOnFail;
    }

    @Override
    public void onAccessible() {
        // The check is over, so the host drops its dialog reference; onPermissionNeeded treats a
        // null reference as nothing to show.
        host.sdCardTipDialog = null;

        if (host.isFromLibrary()) {
            if (paths != null && !paths.isEmpty()) {
                // With a null or empty path list nothing is queued, so onDone is not run on this
                // branch.
                MediaFileManager.executor.execute(new PersistThenRun(paths, onDone));
            }
        } else {
            onDone.run();
        }
    }

    @Override
    public void onFailed() {
        host.sdCardTipDialog = null;

        if (host.finished) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
        builder.setTitle(R.string.delete_failed);
        builder.setMessage(R.string.delete_failed_cant_write);
        builder.setPositiveButton(R.string.ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (refreshOnFail) {
                    host.onDialogClosed(0);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onCheckStart() {
    }

    @Override
    public void onPermissionNeeded() {
        // Returns early if the host is finished or onAccessible or onFailed has already cleared
        // the dialog reference.
        if (host.finished || host.sdCardTipDialog == null) {
            return;
        }
        if (host.isFromLibrary()) {
            // Only library hosts raise skipRefresh before the storage tips are shown.
            host.skipRefresh = true;
        }
        host.sdCardTipDialog.showSdTips(host.activity, 0xa3);
    }
}
