/*
 * The same manager pattern as for folder ads, applied to MusicListAd. There are two lazily created
 * instances that differ only in the persistent flag. Each new ad receives this manager, replaceAd
 * destroys and releases the previous current ad, and listeners get load and failure events.
 * takeCurrentAd discards the current ad once it has expired.
 */
package app.ads;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;

public class HiderAdManager extends AdLoader {
  public static HiderAdManager defaultInstance;
  public static HiderAdManager secondaryInstance;

  public MusicListAd current;
  public LinkedList<AdListener<MusicListAd>> listeners = new LinkedList<>();
  /**
   * False for the default instance and true for the secondary instance.
   */
  public boolean persistent;

  @Override public AdInstance createAd(Context context, AdListener listener) {
    MusicListAd ad = new MusicListAd(context, this);
    ad.listener = listener;
    return ad;
  }

  /**
   * Returns current if it has not expired. Otherwise it destroys the ad, releases and clears
   * adHolder, sets current to null and returns null.
   */
  public MusicListAd takeCurrentAd() {
    if (current != null) {
      if (current.isExpired()) {
        current.destroy();
        if (current.adHolder != null) {
          current.adHolder.release(false);
          current.adHolder = null;
        }
        current = null;
      }
    }
    return current;
  }

  /**
   * The base class runs first, then the old current ad is destroyed and its holder released, then
   * the new ad is installed and every listener is notified.
   */
  @Override public void replaceAd(AdInstance newAd) {
    MusicListAd adInstance = (MusicListAd) newAd;
    super.replaceAd(adInstance);
    if (current != null) {
      current.destroy();
      if (current.adHolder != null) {
        current.adHolder.release(false);
        current.adHolder = null;
      }
    }
    current = adInstance;
    Iterator<AdListener<MusicListAd>> iterator = listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().onAdLoaded(adInstance);
    }
  }

  /**
   * After the base class runs, every listener receives a failure for the given ad; current is not
   * cleared.
   */
  @Override public void unloadAd(AdInstance ad) {
    MusicListAd adInstance = (MusicListAd) ad;
    super.unloadAd(adInstance);
    Iterator<AdListener<MusicListAd>> iterator = listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().onAdFailedToLoad(adInstance);
    }
  }

  public HiderAdManager(boolean persistent) {
    this.persistent = persistent;
  }

  /**
   * Lazily creates the non-persistent instance.
   */
  public static HiderAdManager getDefaultInstance() {
    if (defaultInstance == null) {
      defaultInstance = new HiderAdManager(false);
    }
    return defaultInstance;
  }

  /**
   * Lazily creates the persistent instance.
   */
  public static HiderAdManager getSecondaryInstance() {
    if (secondaryInstance == null) {
      secondaryInstance = new HiderAdManager(true);
    }
    return secondaryInstance;
  }

  /**
   * Counts a kept current ad as ready without checking whether it has expired; takeCurrentAd does
   * that check.
   */
  @Override public boolean hasReadyAd() {
    return super.hasReadyAd() || current != null;
  }
}
