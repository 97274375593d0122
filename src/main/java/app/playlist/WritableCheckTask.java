/*
 * Deletes each listed path through FileUtils.deleteFile on the thread that runs this task. It then
 * posts a call to the listener's finish on the main thread, passing true only when every deletion
 * succeeded.
 */
package app.playlist;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import app.context.AppContext;
import app.playlist2.FileUtils;

public final class WritableCheckTask implements Runnable {
    public final List paths;
    public final FileOperationHelper.TaskListener listener;

    public WritableCheckTask(List paths, FileOperationHelper.TaskListener listener) {
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean writable = true;
        Iterator iterator = paths.iterator();
        // Every path is attempted even after a failure, and once writable is false it stays false.
        // An empty list reports true.
        while (iterator.hasNext()) {
            String path = (String) iterator.next();
            boolean deleted = FileUtils.deleteFile(AppContext.application, new File(path));
            if (!deleted || !writable) {
                writable = false;
            }
        }
        final boolean isWritable = writable;
        AppContext.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ((FileOperationHelper.Task) listener).finish(isWritable);
            }
        });
    }
}
