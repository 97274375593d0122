package app.player.page;

import android.content.DialogInterface;

import java.util.List;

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
    public void onGranted() {
        // The reference is cleared before anything else, so onNeedPermission, which needs it, does
        // nothing after a grant or denial.
        host.sdCardTipDialog = null;

        // From the library, the paths and onDone go to PersistThenRun on
        // MediaFileManager.TaskExecutors. Otherwise onDone runs directly on the calling thread.
        if (host.isFromLibrary()) {
            if (paths != null && !paths.isEmpty()) {
                MediaFileManager.TaskExecutors.execute(new PersistThenRun(paths, onDone));
            }
        } else {
            onDone.run();
        }
    }

    @Override
    public void onDenied() {
        host.sdCardTipDialog = null;

        if (host.released) {
            return;
        }

        e.b.k.l_2.a builder = new e.b.k.l_2.a(host.activity);
        builder.g(R.string.delete_failed);
        builder.b(R.string.delete_failed_cant_write);
        builder.d(R.string.ok, null);
        // The player exits only after the failure dialog is dismissed, and only when refreshOnFail
        // is set.
        builder.a.o = (new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (refreshOnFail) {
                    host.exitPlayer(0);
                }
            }
        });
        builder.j();
    }

    @Override
    public void onSkipped() {
    }

    @Override
    public void onNeedPermission() {
        if (host.released || host.sdCardTipDialog == null) {
            return;
        }
        if (host.isFromLibrary()) {
            host.skipRefresh = true;
        }
        host.sdCardTipDialog.showSdTips(host.activity, 0xa3);
    }
}
