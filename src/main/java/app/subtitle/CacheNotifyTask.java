/*
 * Runnable forwarding its stored path pair to onResult; loadCached posts it, repeating the source
 * path, when reading or detecting the charset throws IOException.
 */
package app.subtitle;

public final class CacheNotifyTask implements Runnable {
    public final SubtitleCache.SubtitleCallback callback;
    public final String path;
    public final String url;

    public CacheNotifyTask(SubtitleCache.SubtitleCallback callback, String path, String url) {
        this.callback = callback;
        this.path = path;
        this.url = url;
    }

    @Override
    public final void run() {
        callback.onResult(path, url);
    }
}
