package app.ads;

/**
 * One ad of a list ad manager (FolderAd, VideoListAd, MusicListAd): it loads itself, reports the
 * result to its listener and expires when clicked, failed, destroyed or too old.
 */
public interface AdInstance {
    void load();

    boolean isLoaded();

    boolean isExpired();

    /**
     * Drops the ad; the view it rendered may still be shown until its screen replaces it.
     */
    boolean destroy();
}
