/*
 * Stand-in for MoPub's NativeAd (the MoPub SDK is not served): one loaded static native ad. The
 * stand-in network never fills, so it never creates one; the class is here for the load path.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    final MoPubStaticNativeAdRenderer renderer;
    final String title;
    final String text;
    final String callToAction;
    private MoPubNativeEventListener eventListener;
    private View preparedView;
    private boolean destroyed;

    NativeAd(MoPubStaticNativeAdRenderer renderer, String title, String text, String callToAction) {
        this.renderer = renderer;
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, this);
    }

    /**
     * Tracks the view: a tap on it is reported as a click; preparing counts as the impression.
     */
    public void prepare(final View view) {
        if (destroyed) {
            return;
        }
        preparedView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && eventListener != null) {
                    eventListener.onClick(v);
                }
            }
        });
        if (eventListener != null) {
            eventListener.onImpression(view);
        }
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (preparedView != null) {
            preparedView.setOnClickListener(null);
            preparedView = null;
        }
        eventListener = null;
    }
}
