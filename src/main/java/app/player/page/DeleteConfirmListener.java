/*
 * Handles the positive button of the delete confirmation. It logs the choice. Then, unless the
 * host is finished or the path is null, it wraps the path in a one-item list and builds the delete
 * task. Finally it starts an SdCardTipDialog folder check whose DeleteCallback runs that task once
 * write access is confirmed.
 */
package app.player.page;

import android.content.DialogInterface;

import java.util.Collections;
import java.util.List;

import app.playlist2.Analytics;
import app.playlist2.SdCardTipDialog;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DialogHost activity;
    public final String path;
    public final boolean refreshAfter;

    public DeleteConfirmListener(DialogHost activity, String path, boolean refreshAfter) {
        this.activity = activity;
        this.path = path;
        this.refreshAfter = refreshAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.logEvent("PlayPage", "Delete/Yes");
        if (!activity.finished && path != null) {
            List list = Collections.singletonList(path);
            PlaylistDeleteTask deleteTask = new PlaylistDeleteTask(activity, list);
            (activity.sdCardTipDialog = new SdCardTipDialog(list,
                    new DeleteCallback(activity, list, deleteTask, refreshAfter))).checkFolders(true);
        }
    }

}
