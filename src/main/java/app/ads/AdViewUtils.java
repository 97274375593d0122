package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mopub.common.util.Views;

/**
 * The ad slot of a list before an ad has loaded, and its release when a loaded ad replaces it.
 */
public final class AdViewUtils {

    /**
     * Inflates the ad layout as an empty slot. It stays hidden (GONE): it holds the list's ad
     * position without showing an ad that is not there; a loaded ad's own view replaces it.
     */
    public static View createView(Context context, int layout) {
        View view = LayoutInflater.from(context).inflate(layout, null, false);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Takes a slot or ad view out of the list it was shown in.
     */
    public static void destroyView(View view) {
        Views.removeFromParent(view);
    }

    private AdViewUtils() {
    }
}
