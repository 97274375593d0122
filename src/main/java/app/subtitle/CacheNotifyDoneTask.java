/*
 * Runnable that passes its stored source path and result path to the callback's onResult;
 * loadCached posts it once the result path is settled.
 */
package app.subtitle;

public final class CacheNotifyDoneTask implements Runnable {
    public final SubtitleCache.SubtitleCallback callback;
    public final String path;
    public final String url;

    public CacheNotifyDoneTask(SubtitleCache.SubtitleCallback callback, String path, String url) {
        this.callback = callback;
        this.path = path;
        this.url = url;
    }

    @Override
    public final void run() {
        callback.onResult(path, url);
    }
}
