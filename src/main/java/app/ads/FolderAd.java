/*
 * Wraps a single native ad for the folder list. The constructor builds a NativeAdLoader2 and
 * registers this object as its listener; load() starts the request, and the success and failure
 * callbacks set loadedTime and forward the outcome to listener. loadedTime holds the state: 0
 * means never loaded, -1 means invalid after a failure, click or destroy, and a positive value is
 * the load time in milliseconds. The static arrays each hold two resource ids.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.NativeErrorCode;

import app.playlist2.Analytics;
import util.NativeAdHelper;

import player.videoplayer.xdplayer.R;

public class FolderAd implements AdInstance, NativeAdHelper.Listener {
  public long loadedTime = 0;
  public NativeAdLoader2 nativeAd;
  public ViewGroup adView = null;
  public Context context;
  public AdListener<FolderAd> listener;

  @Override
  public boolean isExpired() {
    // An ad is expired if it was invalidated, or if it loaded more than 30 minutes ago (1,800,000
    // ms). For example, an ad loaded at time t is expired at t+31 min. A value of 0 never counts
    // as expired.
    return loadedTime == -1 ||
           loadedTime > 0L &&
           System.currentTimeMillis() - loadedTime > 30 * 60 * 1000L;
  }

  public static final int[] textColors = {R.color.normal_theme_text_color,
                                         R.color.dark_theme_text_color};
  public static final int[] subTextColors = {R.color.normal_theme_sub_text_color,
                                             R.color.dark_theme_sub_text_color};

  public static final int[] backgroundDrawables = {R.drawable.bg_white_round_rect,
                                                   R.drawable.bg_black_round_rect};

  public static final int[] lineSelectors = {R.drawable.bg_black_line_selector,
                                             R.drawable.bg_white_line_selector};

  public static final int[] textSelectors = {R.color.black_text_selector,
                                             R.color.white_text_selector};

  /**
   * A click invalidates this ad and asks the manager singleton to load a replacement.
   */
  @Override public void onAdClicked() {
    Analytics.logEvent("FolderList", "Click");
    loadedTime = -1;
    FolderAdManager.getInstance().loadAd();
  }

  @Override
  public boolean destroy() {
    // Clears the manager's ad slot only if it still refers to this object. It always returns
    // false.
    loadedTime = -1;
    AdLoader loader = FolderAdManager.getInstance();
    if (this == loader.ad) {
      loader.ad = null;
    }
    listener = null;
    loadedTime = -1;
    return false;
  }

  @Override public void onLoadFailed(NativeErrorCode errorCode) {
    if (listener != null) {
      listener.onAdFailedToLoad(this);
    }
    loadedTime = -1;
  }

  @Override public void onLoadSucceeded(View adView) {
    // A null view is treated as a failure, so the listener is told the load failed and loadedTime
    // becomes -1.
    if (adView == null) {
      onLoadFailed(null);
    } else {
      this.adView = (ViewGroup) adView;
      loadedTime = System.currentTimeMillis();
      if (listener != null) {
        listener.onAdLoaded(this);
      }
    }
  }

  public FolderAd(Context context) {
    this.context = context;
    nativeAd = new NativeAdLoader2("YOUR_MOPUB_AD_UNIT_ID",
                                   false,
                                   R.layout.folder_list_ad,
                                   2);
    // Load callbacks from the loader arrive in onLoadSucceeded and onLoadFailed here.
    nativeAd.listener = this;
  }

  @Override
  public void load() {
    nativeAd.load(context);
  }

  @Override
  public boolean isLoaded() {
    // Requires a positive timestamp but does not check expiry, so an ad older than 30 minutes
    // still counts as loaded.
    return loadedTime > 0 && nativeAd != null;
  }
}
