/*
 * Lazily created shared loader for video list ads that keeps the most recently loaded ad as
 * currentAd and forwards load results to every registered listener. A new load destroys the
 * previous current ad and releases its native loader before replacing it, so the old ad's native
 * resources are freed. hasReadyAd also reports true while currentAd is set.
 */
package app.ads;

import android.content.Context;

import java.util.LinkedList;

public class VideoListAdManager extends AdLoader {

  public static VideoListAdManager instance;

  public VideoListAd currentAd;
  public LinkedList<AdListener<VideoListAd>> listeners = new LinkedList<>();

  public static VideoListAdManager getInstance() {
    if (instance == null) {
      instance = new VideoListAdManager();
    }
    return instance;
  }

  @Override
  public AdInstance createAd(Context context, AdListener listener) {
    VideoListAd ad = new VideoListAd(context);
    ad.listener = listener;
    return ad;
  }

  @Override
  public void onAdLoaded(AdInstance ad) {
    VideoListAd videoListAd = (VideoListAd) ad;
    super.onAdLoaded(videoListAd);

    // Release the previously shown ad before replacing it
    if (currentAd != null) {
      VideoListAd oldAd = currentAd;
      oldAd.destroy();
      if (oldAd.nativeAd != null) {
        oldAd.nativeAd.release(false);
        oldAd.nativeAd = null;
      }
    }
    currentAd = videoListAd;

    // Listeners hear the result after currentAd is updated.
    for (AdListener<VideoListAd> l : listeners) {
      l.onAdLoaded(videoListAd);
    }
  }

  @Override
  public void onAdFailedToLoad(AdInstance ad) {
    VideoListAd videoListAd = (VideoListAd) ad;
    super.onAdFailedToLoad(videoListAd);

    for (AdListener<VideoListAd> l : listeners) {
      l.onAdFailedToLoad(videoListAd);
    }
  }

  @Override
  public boolean hasReadyAd() {
    return super.hasReadyAd() || currentAd != null;
  }
}
