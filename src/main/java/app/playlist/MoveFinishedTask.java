/*
 * Delivers the result of a MoveMediaTask run to the listener's onFinished on whatever thread runs
 * it. MoveMediaTask posts it to the main thread with notifyUser set to false.
 */
package app.playlist;

import java.util.Set;

public final class MoveFinishedTask implements Runnable {
    public final FileOperationHelper.TaskListener listener;
    /**
     * Holds the absolute paths of the files taken into the private folder, plus any paths the
     * caller had already passed as done.
     */
    public final Set movedPaths;
    public final int movedCount;
    public final int failedCount;
    public final String message;
    public final boolean notifyUser;

    public MoveFinishedTask(FileOperationHelper.TaskListener listener, Set movedPaths, int movedCount, int failedCount, String message, boolean notifyUser) {
        this.listener = listener;
        this.movedPaths = movedPaths;
        this.movedCount = movedCount;
        this.failedCount = failedCount;
        this.message = message;
        this.notifyUser = notifyUser;
    }

    @Override
    public void run() {
        ((FileOperationHelper.Task) this.listener).onFinished(this.movedPaths, this.movedCount, this.failedCount, this.message, this.notifyUser);
    }
}
