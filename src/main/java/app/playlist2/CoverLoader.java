package app.playlist2;

import android.content.Context;

import app.ads.ImageDownloadTask;

/**
 * Loads the pictures of one promoted app: its icon and its cover. ImageDownloadTask fetches each
 * one, keeps the bytes on the item and caches them in a file named after this loader's id.
 */
public class CoverLoader {
    /** Suffix of the cache files ("icon_cache_data" + id, "cover_cache_data" + id). */
    public final int id;
    public final Context context;

    public CoverLoader(int id, Context context) {
        this.id = id;
        this.context = context.getApplicationContext();
    }

    /** The downloaded pictures of one promoted app. */
    public static class PromoImages {
        public byte[] iconData;
        public byte[] coverData;
    }

    /** Says which picture a download is for and where its bytes go. */
    public static class ImageCallback implements ImageDownloadTask.ImageDownloadCallback {
        public final CoverLoader loader;
        public final PromoImages item;
        /** true for the icon, false for the cover */
        public final boolean isIcon;

        public ImageCallback(CoverLoader loader, PromoImages item, boolean isIcon) {
            this.loader = loader;
            this.item = item;
            this.isIcon = isIcon;
        }
    }
}
