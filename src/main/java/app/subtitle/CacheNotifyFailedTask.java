/*
 * Runnable that hands its callback two stored paths; loadCached posts it, with the source path in
 * both slots, when the subtitle file cannot be opened.
 */
package app.subtitle;

public final class CacheNotifyFailedTask implements Runnable {
    public final SubtitleCache.SubtitleCallback callback;
    public final String path;
    public final String url;

    public CacheNotifyFailedTask(SubtitleCache.SubtitleCallback callback, String path, String url) {
        this.callback = callback;
        this.path = path;
        this.url = url;
    }

    @Override
    public final void run() {
        callback.onResult(path, url);
    }
}
