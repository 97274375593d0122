/*
 * Wraps one native list ad and tracks its state in loadedTime: 0 means not yet loaded, -1 means
 * failed, clicked or destroyed, and a positive value is the load time in ms. The loader reports
 * back through onLoadSucceeded or onLoadFailed, which update that state and forward to the
 * listener. The color and selector arrays each hold a normal-theme entry at index 0 and a
 * dark-theme entry at index 1.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.NativeErrorCode;

import app.playlist2.Analytics;
import util.NativeAdHelper;

import player.videoplayer.xdplayer.R;

public class VideoListAd implements AdInstance, NativeAdHelper.Listener {
  public static final int[] textColors =
      { R.color.normal_theme_text_color, R.color.dark_theme_text_color };
  public static final int[] subTextColors =
      { R.color.normal_theme_sub_text_color, R.color.dark_theme_sub_text_color };
  public static final int[] backgroundSelectors =
      { R.drawable.bg_black_line_selector, R.drawable.bg_white_line_selector };
  public static final int[] textSelectors =
      { R.color.black_text_selector, R.color.white_text_selector };
  public AdListener<VideoListAd> listener;
  public Context context;
  public long loadedTime = 0;

  public NativeAdLoader2 nativeAd;
  public ViewGroup adContainer = null;

  public VideoListAd(Context context) {
    this.context = context;
    nativeAd = new NativeAdLoader2("YOUR_MOPUB_AD_UNIT_ID", false, R.layout.video_list_ad,
        2);
    nativeAd.listener = this;
  }

  @Override
  public void load() {
    nativeAd.load(context);
  }

  @Override
  public boolean isLoaded() {
    return (loadedTime > 0 && nativeAd != null);
  }

  @Override
  public boolean isExpired() {
    // Expired after failure, click or destroy, or 30 minutes (1,800,000 ms) after loading: an ad
    // loaded at t=0 is expired at t=1,800,001 ms. A never-loaded ad (0) is not expired.
    return loadedTime == -1 || (loadedTime > 0
        && (System.currentTimeMillis() - loadedTime) > 30 * 60 * 1000);
  }

  @Override
  public void onLoadFailed(NativeErrorCode error) {
    if (listener != null) {
      listener.onAdFailedToLoad(this);
    }
    loadedTime = -1;
  }

  @Override
  public void onLoadSucceeded(View adView) {
    // A null view counts as a failure.
    if (adView == null) {
      onLoadFailed(null);
      return;
    } else {
      adContainer = (ViewGroup) adView;
    }

    loadedTime = System.currentTimeMillis();

    if (listener != null) {
      listener.onAdLoaded(this);
    }
  }

  @Override
  public boolean destroy() {
    loadedTime = -1;
    AdLoader loader = VideoListAdManager.getInstance();
    if (this == loader.ad) {
      loader.ad = null;
    }
    listener = null;
    loadedTime = -1;
    return false;
  }

  @Override
  public void onAdClicked() {
    Analytics.logEvent("VideoList", "Click");
    loadedTime = -1;
    VideoListAdManager.getInstance().loadAd();
  }
}
