package app.music.ui;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.bridania.xdplayer.content.MediaFileInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Set;

import app.playlist.FileOperationHelper;
import app.playlist2.ColoredProgressDialog;
import app.playlist2.FileUtils;
import app.playlist2.Flag;

import player.videoplayer.xdplayer.R;

/**
 * Locks videos for one screen: FileOperationHelper moves them into the private folder, with a
 * progress dialog meanwhile and the SD-card grant (request code 52131) when a file cannot be moved
 * without it. The screen forwards that request's result to onActivityResult.
 */
public class VideoLockTask implements FileOperationHelper.ProgressListener {

    public final BaseThemedFragment fragment;
    public final List<MediaFileInfo> files;
    public final LockCallback callback;
    public final FileOperationHelper helper = new FileOperationHelper();
    public ColoredProgressDialog progressDialog;

    public VideoLockTask(BaseThemedFragment fragment, List<MediaFileInfo> files, LockCallback callback) {
        this.fragment = fragment;
        this.files = files;
        this.callback = callback;
    }

    public void start() {
        helper.files = files;
        helper.listener = this;
        helper.deleteSelected(true);
    }

    public void onActivityResult(int resultCode, Intent data) {
        if (helper.permissionHelper != null) {
            helper.permissionHelper.onActivityResult(resultCode, data);
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStartProcess() {
        if (!fragment.isAlive()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ColoredProgressDialog(fragment.getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(fragment.getString(R.string.lock) + "...");
        }
        progressDialog.show();
    }

    @Override
    public void onFinished(Set<String> selectedPaths, int index, int total, String message, boolean hasError) {
        dismissProgress();
        // index counts the moved files, total the ones that could not be moved
        callback.onLocked(selectedPaths);
        EventBus.getDefault().post(new Flag(true));
        if (!fragment.isAlive()) {
            return;
        }
        if (hasError || message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(fragment.getString(R.string.lock_video_success, index));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } else {
            FileUtils.showSnackbarText(fragment.getView(), fragment.getString(R.string.lock_video_success, index)
                    + " " + fragment.getString(R.string.lock_video_desc2));
        }
    }

    @Override
    public void onPdfReady(String path) {
        // a file on the SD card: ask for the card's document tree, then the task goes on
        dismissProgress();
        if (fragment.isAlive()) {
            helper.attachFragment(fragment, 52131);
        }
    }

    @Override
    public void onError2(String message) {
        dismissProgress();
        if (fragment.isAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(R.string.lock_failed);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }

    public interface LockCallback {
        /**
         * The original paths of the videos now in the private folder.
         */
        void onLocked(Set<String> lockedPaths);
    }
}
