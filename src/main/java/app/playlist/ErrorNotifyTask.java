/*
 * Passes a prepared error message to the listener's onError2 as a Runnable, which MoveMediaTask
 * posts to the main thread.
 */
package app.playlist;

public final class ErrorNotifyTask implements Runnable {
    public final FileOperationHelper.TaskListener listener;
    public final String message;

    public ErrorNotifyTask(FileOperationHelper.TaskListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        ((FileOperationHelper.Task) this.listener).onError2(this.message);
    }
}
