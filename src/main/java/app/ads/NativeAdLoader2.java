package app.ads;

import android.content.Context;
import android.view.View;

import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import util.NativeAdHelper;

import player.videoplayer.xdplayer.R;

/**
 * Loads one MoPub native ad and renders it into layoutRes (title, text and button under the
 * admob_native_* ids). The result goes to listener: the rendered view, or the network's error
 * code. With retry set, a failed request is made again up to maxRetries times first.
 */
public class NativeAdLoader2 implements MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {
    public final String adUnitId;
    public final boolean retry;
    public final int layoutRes;
    public final int maxRetries;
    public NativeAdHelper.Listener listener;
    public MoPubNative request;
    public NativeAd nativeAd;
    public View adView;
    public Context context;
    public int failures;

    public NativeAdLoader2(String adUnitId, boolean retry, int layoutRes, int maxRetries) {
        this.adUnitId = adUnitId;
        this.retry = retry;
        this.layoutRes = layoutRes;
        this.maxRetries = maxRetries;
    }

    public void load(Context context) {
        this.context = context;
        failures = 0;
        makeRequest();
    }

    public void makeRequest() {
        if (request != null) {
            request.destroy();
        }
        request = new MoPubNative(context, adUnitId, this);
        request.registerAdRenderer(new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(layoutRes)
                .titleId(R.id.admob_native_title)
                .textId(R.id.admob_native_desc)
                .callToActionId(R.id.admob_native_btn)
                .build()));
        request.makeRequest();
    }

    @Override
    public void onNativeLoad(NativeAd ad) {
        if (context == null) {
            // Released while the request ran.
            ad.destroy();
            return;
        }
        nativeAd = ad;
        ad.setMoPubNativeEventListener(this);
        adView = ad.createAdView(context, null);
        ad.renderAdView(adView);
        ad.prepare(adView);
        if (listener != null) {
            listener.onLoadSucceeded(adView);
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        if (context == null) {
            return;
        }
        failures++;
        if (retry && failures <= maxRetries) {
            makeRequest();
        } else if (listener != null) {
            listener.onLoadFailed(errorCode);
        }
    }

    @Override
    public void onImpression(View view) {
        // Impressions are counted by the ad network itself; the app only reacts to clicks.
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * Ends the request and the ad. The rendered view stays where it is unless removeView is set,
     * so a list still showing it keeps it until the list swaps it out.
     */
    public void release(boolean removeView) {
        if (request != null) {
            request.destroy();
            request = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (removeView) {
            Views.removeFromParent(adView);
        }
        adView = null;
        listener = null;
        context = null;
    }
}
