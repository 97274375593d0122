package app.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.context.AppContext;
import app.playlist2.FileUtils;

/**
 * The full-screen (interstitial) ad, one per process, over the AdMob interstitial. It loads when
 * full-screen ads are switched on (AdConfig) and ads have not been removed, and is shown on the
 * splash (the splash waits through adListener for it to close or fail), or by a screen that asks
 * with showAd. A loaded ad is kept for eight hours; refreshAd replaces an older one.
 */
public class AdHelper {
    /**
     * What the waiting screen (the splash) hears about the full-screen ad.
     */
    public interface AdListener {
        void onAdFailed(AdInstance ad);

        void onAdClosed(AdInstance ad);
    }

    public static final String AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    /**
     * A loaded ad older than this is not shown (eight hours).
     */
    public static final long AD_LIFETIME = 8 * 60 * 60 * 1000L;

    public static AdHelper instance;

    public AdListener adListener;
    /**
     * The listener of the show in progress, told when the ad closes.
     */
    public AdListener showListener;
    public InterstitialAd interstitialAd;
    /**
     * When the current ad finished loading, 0 while none is loaded.
     */
    public long loadTime;
    public boolean suspended;
    /**
     * Set while the splash waits for an ad that is still loading: it is shown once it arrives.
     */
    public boolean showOnLoad;
    public final FullScreenAd ad = new FullScreenAd();

    public static AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    /**
     * Run once at start, after AdConfig has read its switches: loads the first ad when full-screen
     * ads are on for this user.
     */
    public static void init() {
        AdConfig config = AdConfig.INSTANCE;
        config.checked = config.fullAdEnabled && !FileUtils.getPrefBoolean("adRemoved", false);
        if (config.checked) {
            getInstance().load();
        }
    }

    public void load() {
        if (FileUtils.getPrefBoolean("adRemoved", false)) {
            return;
        }
        suspended = false;
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(AppContext.application);
            interstitialAd.setAdUnitId(AD_UNIT_ID);
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    loadTime = System.currentTimeMillis();
                    if (showOnLoad) {
                        showOnLoad = false;
                        if (adListener != null) {
                            showAd(adListener, true);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loadTime = 0;
                    showOnLoad = false;
                    if (adListener != null) {
                        adListener.onAdFailed(ad);
                    }
                }

                @Override
                public void onAdClosed() {
                    loadTime = 0;
                    AdListener listener = showListener != null ? showListener : adListener;
                    showListener = null;
                    if (listener != null) {
                        listener.onAdClosed(ad);
                    }
                    // The next ad is made ready for a later show.
                    load();
                }
            });
        }
        if (!interstitialAd.isLoading() && !isAdLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * True when a loaded ad is ready and not older than AD_LIFETIME.
     */
    public boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded()
                && System.currentTimeMillis() - loadTime < AD_LIFETIME;
    }

    /**
     * Whether the splash gets an ad on this start. Not on the very first open, not more often than
     * AdConfig.splashAdInterval, and only while one is loaded (it is shown now) or loading (it is
     * shown when it arrives, or adListener hears of the failure).
     */
    public boolean isAdAvailable() {
        AdConfig config = AdConfig.INSTANCE;
        if (suspended || !config.checked || config.firstOpen
                || System.currentTimeMillis() - config.lastRunTime < config.splashAdInterval) {
            return false;
        }
        if (isAdLoaded()) {
            return showAd(adListener, true);
        }
        showOnLoad = interstitialAd != null && interstitialAd.isLoading();
        return showOnLoad;
    }

    /**
     * Shows the loaded ad. Without force, full-screen ads keep AdConfig.fullAdInterval between
     * them. listener (or, when null, adListener) hears when the ad closes. Returns whether it
     * was shown.
     */
    public boolean showAd(AdListener listener, boolean force) {
        AdConfig config = AdConfig.INSTANCE;
        if (!isAdLoaded() || FileUtils.getPrefBoolean("adRemoved", false)) {
            return false;
        }
        if (!force && System.currentTimeMillis() - config.lastRunTime < config.fullAdInterval) {
            return false;
        }
        showListener = listener;
        config.lastRunTime = System.currentTimeMillis();
        config.shownOnce = true;
        interstitialAd.show();
        return true;
    }

    /**
     * Replaces a loaded ad that has reached its lifetime with a fresh one.
     */
    public void refreshAd() {
        if (suspended) {
            return;
        }
        if (loadTime > 0 && System.currentTimeMillis() - loadTime >= AD_LIFETIME) {
            loadTime = 0;
            interstitialAd = null;
        }
        load();
    }

    /**
     * The screen that wanted ads is gone: no refresh loads until the next load() asks again.
     */
    public void suspend() {
        suspended = true;
    }

    /**
     * The full-screen ad as the AdInstance its listeners receive.
     */
    public class FullScreenAd implements AdInstance {
        @Override
        public void load() {
            AdHelper.this.load();
        }

        @Override
        public boolean isLoaded() {
            return isAdLoaded();
        }

        @Override
        public boolean isExpired() {
            return loadTime > 0 && System.currentTimeMillis() - loadTime >= AD_LIFETIME;
        }

        @Override
        public boolean destroy() {
            interstitialAd = null;
            loadTime = 0;
            return true;
        }
    }
}
