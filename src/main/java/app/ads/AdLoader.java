package app.ads;

import android.content.Context;

import app.context.AppContext;

/**
 * Base of the list ad managers. It keeps the one ad it last created (loading or loaded) in ad,
 * starts a new load only when there is none or it has expired, and receives that ad's load result
 * as its listener: a loaded ad goes to replaceAd, a failed one to unloadAd. Subclasses keep the
 * loaded ad a screen may take and tell their own listeners.
 */
public abstract class AdLoader implements AdListener<AdInstance> {
    /**
     * The ad last created by loadAd; cleared when its load fails or it is destroyed.
     */
    public AdInstance ad;

    public abstract AdInstance createAd(Context context, AdListener listener);

    /**
     * Loads one ad with the application context. Nothing happens while an ad is loading or a
     * loaded one is still fresh.
     */
    public void loadAd() {
        if (ad != null && !ad.isExpired()) {
            return;
        }
        ad = createAd(AppContext.application, this);
        ad.load();
    }

    /**
     * True when the last created ad has loaded and not yet expired.
     */
    public boolean hasReadyAd() {
        return ad != null && ad.isLoaded() && !ad.isExpired();
    }

    @Override
    public void onAdLoaded(AdInstance loaded) {
        replaceAd(loaded);
    }

    @Override
    public void onAdFailedToLoad(AdInstance failed) {
        unloadAd(failed);
    }

    /**
     * A loaded ad becomes the loader's ad, also when it finished after a newer load had started.
     */
    public void replaceAd(AdInstance loaded) {
        ad = loaded;
    }

    /**
     * A failed ad is forgotten, so the next loadAd starts afresh.
     */
    public void unloadAd(AdInstance failed) {
        if (ad == failed) {
            ad = null;
        }
    }
}
