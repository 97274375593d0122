/*
 * Runs media delete and restore jobs on MediaFileManager's executor and routes their results
 * through the inner Task. Task can hold back one result while SD card write permission is sought.
 * Once onPdfReady has given it a path, Task stores the next result and forwards only that path;
 * attachFragment then shows the permission tips. The permission helper answers with onGranted,
 * which reruns the job, or with onDenied or onSkipped, which deliver the stored result. The
 * deferred flag chooses the restore side (callback) over the delete side (listener) in those
 * answers.
 */
package app.playlist;

import androidx.fragment.app.Fragment;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.context.AppContext;
import app.playlist2.SdCardPermissionHelper;

import player.videoplayer.xdplayer.R;

/**
 * 文件任务辅助类，需要时先申请 SD 卡写入权限
 */
public class FileOperationHelper {

    /**
     * Single relay shared by both jobs and the permission helper; its fields keep a held-back
     * result until the permission answer arrives.
     */
    public Task task = new Task();
    public SdCardPermissionHelper permissionHelper;
    /**
     * True sends permission answers to the restore flow; false sends them to the writable-check or
     * delete flow.
     */
    public boolean deferred;
    /**
     * Receives restore-side results, while listener receives delete-side results.
     */
    public ResultListener callback;
    public ProgressListener listener;
    public List<MediaFileInfo> files;

    public void deleteSelected(boolean confirmed) {
        listener.onStartProcess();
        List<MediaFileInfo> files = this.files;
        Set<String> selectedPaths = task.selectedPaths;
        Task task = this.task;
        // An absent or empty list finishes at once with an empty set, zero counts and no error,
        // without using the executor.
        if (files == null || files.isEmpty()) {
            if (task != null) {
                task.onFinished(Collections.emptySet(), 0, 0, null, false);
            }
        } else {
            // The task is passed as the result sink, so every worker result goes through its
            // holding logic first.
            MediaFileManager.executor.execute(new MoveMediaTask(files,
                                                                selectedPaths,
                                                                0,
                                                                confirmed,
                                                                task));
        }
    }

    public void restoreSelected(boolean confirmed) {
        callback.onReadComplete();
        List<MediaFileInfo> files = this.files;
        List<MediaFileInfo> selectedFiles = task.files;
        Task task = this.task;
        // With no files the task reports an empty list straight away.
        if (files == null || files.isEmpty()) {
            if (task != null) {
                task.onFilesReady(Collections.emptyList());
            }
        } else {
            MediaFileManager.executor.execute(new MediaFileMoveTask(files,
                                                                    selectedFiles,
                                                                    task));
        }
    }

    /**
     * 附加片段
     */
    public void attachFragment(Fragment fragment, int requestCode) {
        // The helper is created only once, so later calls keep the permission path captured the
        // first time.
        if (permissionHelper == null) {
            permissionHelper = new SdCardPermissionHelper(task, task.permissionPath);
        }
        permissionHelper.showSdCardTips(fragment);
    }

    public static interface ProgressListener {
        /**
         * 开始处理中
         */
        void onStartProcess();

        /**
         * 结束
         */
        void onFinished(Set<String> selectedPaths,
                        int index,
                        int total,
                        String message,
                        boolean hasError);

        void onPdfReady(String path);

        void onError2(String path);
    }

    public static interface ResultListener {
        void onReadComplete();

        void onError(String path);

        void onFilesReady(List<MediaFileInfo> files);

        void onPdfReady(String path);
    }

    public static interface FullListener extends ResultListener {
    }

    public static interface TaskListener extends ProgressListener {
    }

    /**
     * Inner relay between workers, the outer listeners and the permission helper; apart from the
     * flag, its fields hold the last result kept back for replay.
     */
    public class Task
            implements TaskListener, FullListener, SdCardPermissionHelper.Callback {

        public Set<String> selectedPaths;
        public int index;
        public int total;
        public String permissionPath;
        public String message;
        public List<String> paths;
        public boolean hasError;
        // 为 true 时，下一个结果先暂存，改为通知 permissionPath
        public boolean deleteSelectedFiles;
        public List<MediaFileInfo> files;
        public String path;

        private Task() {
        }

        @Override
        public void onStartProcess() {
        }

        @Override
        public void onFinished(Set<String> set,
                               int index,
                               int total,
                               String error,
                               boolean hasError) {
            // When a permission path is pending, the result is held instead of delivered; clearing
            // the flag means only one result is ever held.
            if (deleteSelectedFiles) {
                deleteSelectedFiles = false;
                this.selectedPaths = set;
                this.index = index;
                this.total = total;
                this.message = error;
                this.hasError = hasError;
                listener.onPdfReady(permissionPath);
            } else {
                listener.onFinished(set, index, total, error, hasError);
            }
        }

        /**
         * Delivers the held delete result; when writable is false and no error was recorded, it
         * turns the result into a failure carrying the can't-write text.
         */
        public void finish(boolean writable) {
            if (!writable && !hasError) {
                String t = AppContext.application.getString(R.string.delete_failed_cant_write);
                if (message != null) {
                    if (!message.isEmpty()) {
                        message = message + "\n\n";
                    }
                    // A prior message X becomes X, a blank line, then the can't-write text; a null
                    // or empty message leaves just that text.
                    t = message + t;
                }
                message = t;
                hasError = true;
            }
            listener.onFinished(selectedPaths, index, total, message, hasError);
        }

        /**
         * Arms holding for the next result and records the path to report in its place.
         */
        @Override
        public void onPdfReady(String path) {
            deleteSelectedFiles = true;
            permissionPath = path;
        }

        @Override
        public void onReadComplete() {

        }

        /**
         * Restore-side error: it is held when armed; otherwise a file list held earlier is
         * delivered in place of the error.
         */
        @Override
        public void onError(String path) {
            if (deleteSelectedFiles) {
                deleteSelectedFiles = false;
                this.path = path;
                callback.onPdfReady(permissionPath);
                return;
            }
            if (files != null) {
                callback.onFilesReady(files);
                return;
            }
            callback.onError(path);

        }

        /**
         * Delete-side counterpart of onError: a held onFinished result is replayed in place of the
         * error.
         */
        @Override
        public void onError2(String path) {
            if (deleteSelectedFiles) {
                deleteSelectedFiles = false;
                this.path = path;
                listener.onPdfReady(permissionPath);
                return;
            }
            if (selectedPaths != null) {
                listener.onFinished(selectedPaths,
                                    index,
                                    total,
                                    message,
                                    hasError);
            } else {
                listener.onError2(path);
            }
        }

        /**
         * Restore-side success, held when armed.
         */
        @Override
        public void onFilesReady(List<MediaFileInfo> files) {
            if (deleteSelectedFiles) {
                deleteSelectedFiles = false;
                this.files = files;
                callback.onPdfReady(permissionPath);
            } else {
                callback.onFilesReady(files);
            }
        }

        /**
         * Reruns the interrupted job with confirmed set to false; when paths is set, it instead
         * checks those paths for write access, reporting back to this task.
         */
        @Override
        public void onGranted() {
            if (deferred) {
                restoreSelected(false);
            } else if (paths != null) {
                listener.onStartProcess();
                MediaFileManager.executor.execute(
                        new WritableCheckTask(paths, this));
            } else {
                deleteSelected(false);
            }
        }

        /**
         * Skipping is handled exactly like a denial.
         */
        @Override
        public void onSkipped() {
            onDenied();
        }

        /**
         * Delivers whatever was held: files or the error path on the restore side, the can't-write
         * result when paths were checked, the stored onFinished result, or else the error path.
         */
        @Override
        public void onDenied() {
            if (deferred) {
                if (files != null) {
                    callback.onFilesReady(files);
                } else {
                    callback.onError(path);
                }
            } else if (paths != null) {
                finish(false);
            } else if (selectedPaths != null) {
                listener.onFinished(selectedPaths, index, total, message, hasError);
            } else {
                listener.onError2(path);
            }
        }
    }
}
