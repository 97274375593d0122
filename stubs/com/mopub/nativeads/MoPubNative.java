/*
 * Stand-in for MoPub's MoPubNative (the MoPub SDK is not served): the native ad request. There is
 * no ad network here, so every request is answered, on the main thread, with NETWORK_NO_FILL.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing answers for adUnitId here: no fill. A destroyed request tells nobody.
                if (listener != null) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        renderer = null;
        handler.removeCallbacksAndMessages(null);
    }
}
