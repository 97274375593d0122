/*
 * Saves a list through a new MediaFileManager, then posts the optional callback to the main
 * handler, so it runs on that handler's thread after the save returns.
 */
package app.playlist;

import java.util.List;

import app.context.AppContext;

/**
 * 保存列表后执行回调
 */
public final class PersistThenRun
        implements Runnable {

    public final List items;
    public final Runnable callback;

    @Override
    public void run() {
        new MediaFileManager(AppContext.application).saveItems(items);
        Runnable callback = this.callback;
        if (callback != null) {
            AppContext.instance.mainHandler.post(callback);
        }
    }

    public PersistThenRun(List list,
                          Runnable runnable) {
        this.items = list;
        this.callback = runnable;
    }
}
