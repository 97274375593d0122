/*
 * A single, lazily created AdLoader for FolderAd objects. It keeps the most recently swapped-in ad
 * as current and passes load and failure events on to every registered listener. The new ad is
 * created with the listener passed to createAd, and replaceAd tears down the previous current ad
 * before installing the new one.
 */
package app.ads;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;

public class FolderAdManager extends AdLoader {
  public static FolderAdManager instance;
  public FolderAd current;
  public LinkedList<AdListener<FolderAd>> listeners = new LinkedList<>();

  @Override public AdInstance createAd(Context context, AdListener listener) {
    FolderAd ad = new FolderAd(context);
    ad.listener = listener;
    return ad;
  }

  /**
   * The steps run in this order: the base class first, then the old current is destroyed and its
   * loader released and cleared, then the new ad becomes current and every listener is told it
   * loaded.
   */
  @Override public void replaceAd(AdInstance newAd) {
    FolderAd adInstance = (FolderAd) newAd;
    super.replaceAd(adInstance);
    if (current != null) {
      current.destroy();
      if (current.nativeAd != null) {
        current.nativeAd.release(false);
        current.nativeAd = null;
      }
    }
    current = adInstance;
    Iterator<AdListener<FolderAd>> iterator = listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().onAdLoaded(adInstance);
    }
  }

  /**
   * After the base class runs, every listener is told the given ad failed; current is left
   * unchanged.
   */
  @Override public void unloadAd(AdInstance ad) {
    FolderAd adInstance = (FolderAd) ad;
    super.unloadAd(adInstance);
    Iterator<AdListener<FolderAd>> iterator = listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().onAdFailedToLoad(adInstance);
    }
  }

  /**
   * Created on the first call and returned unchanged afterwards; there is no synchronization.
   */
  public static FolderAdManager getInstance() {
    if (instance == null) {
      instance = new FolderAdManager();
    }
    return instance;
  }

  /**
   * Also reports ready when a current ad is kept, even one that has expired.
   */
  @Override public boolean hasReadyAd() {
    return super.hasReadyAd() || current != null;
  }
}
