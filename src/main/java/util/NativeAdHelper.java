package util;

import android.view.View;

import com.mopub.nativeads.NativeErrorCode;

/**
 * Callbacks of a native ad load (NativeAdLoader2) to the list ad that started it.
 */
public final class NativeAdHelper {

    public interface Listener {
        /**
         * The shown ad was tapped; the ad network has opened its page.
         */
        void onAdClicked();

        void onLoadFailed(NativeErrorCode errorCode);

        /**
         * The ad has been rendered into adView, ready to be put into a list.
         */
        void onLoadSucceeded(View adView);
    }

    private NativeAdHelper() {
    }
}
