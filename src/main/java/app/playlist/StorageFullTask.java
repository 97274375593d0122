/*
 * Reports the storage-full string resource to the listener's onError2. MoveMediaTask posts this
 * task to the main thread when no record could be saved.
 */
package app.playlist;

import app.context.AppContext;

import player.videoplayer.xdplayer.R;

public final class StorageFullTask implements Runnable {
    public final FileOperationHelper.TaskListener listener;

    public StorageFullTask(FileOperationHelper.TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String mess = AppContext.application.getString(R.string.lock_storage_full);
        ((FileOperationHelper.Task) this.listener).onError2(mess);
    }
}
