/*
 * Handles the confirm button of a delete dialog for one file and the storage check that follows
 * it. onClick builds an SdCardTipDialog for the single path, stores it in the fragment's
 * deleteTask and starts its folder check. The PermissionCallback methods below receive the
 * outcome. A final outcome clears deleteTask and then either drops the file from the fragment's
 * lists and posts a Flag, or shows a failure dialog. onPermissionNeeded keeps deleteTask so the
 * grant prompt can be shown from it.
 */
package app.music.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.bridania.xdplayer.content.MediaFileInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;

import app.playlist2.Analytics;
import app.playlist2.FileUtils;
import app.playlist2.Flag;
import app.playlist2.SdCardTipDialog;

import player.videoplayer.xdplayer.R;

/**
 * The "delete" answer of the search result's delete dialog. A file on the SD card may first need
 * the card's grant (request code 51875, forwarded by the fragment).
 */
public class DeleteVideoListener implements DialogInterface.OnClickListener, SdCardTipDialog.PermissionCallback {
    public final FolderFragment fragment;
    public final MediaFileInfo file;

    public DeleteVideoListener(FolderFragment fragment, MediaFileInfo file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the fragment is gone or there is no file, the click ends with no event logged and no
        // check started.
        if (!fragment.isAlive() || file == null) {
            return;
        }
        Analytics.logEvent(fragment.screenName, "deleteVideo/Yes");
        fragment.deleteTask = new SdCardTipDialog(Collections.singletonList(file.path), this);
        fragment.deleteTask.checkFolders(true);
    }

    @Override
    public void onCheckStart() {
    }

    @Override
    public void onAccessible() {
        fragment.deleteTask = null;
        fragment.removeFiles(Collections.singleton(file.path));
        // The Flag reaches EventBus subscribers such as FileListFragment.onMediaChanged, which
        // reload their lists.
        EventBus.getDefault().post(new Flag(true));
        if (fragment.isAlive()) {
            FileUtils.showSnackbar(fragment.getView(), R.string.delete_success);
        }
    }

    @Override
    public void onPermissionNeeded() {
        if (fragment.isAlive() && fragment.deleteTask != null) {
            // The prompt is shown from the stored task, so it only appears while this delete is
            // still pending.
            fragment.deleteTask.showFragmentPrompt(fragment, 51875);
        }
    }

    @Override
    public void onFailed() {
        fragment.deleteTask = null;
        if (fragment.isAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(R.string.delete_failed);
            builder.setMessage(R.string.delete_failed_cant_write);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }
}
