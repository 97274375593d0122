/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * The shared cast context: reads the app's OptionsProvider named in the manifest, keeps the
 * session manager, and puts the pretend receiver on the media router.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final MediaRouteSelector mergedSelector;

    private CastContext(Context context, CastOptions castOptions) {
        this.castOptions = castOptions;
        String category = CastMediaControlIntent.categoryForCast(castOptions.getReceiverApplicationId());
        this.mergedSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        this.sessionManager = new SessionManager(context);
        MediaRouter.getInstance(context).addProvider(new StandInReceiver(context, category, sessionManager));
    }

    public static CastContext getSharedInstance(Context context) throws IllegalStateException {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
        if (sharedInstance == null) {
            Context appContext = context.getApplicationContext();
            OptionsProvider provider = readOptionsProvider(appContext);
            sharedInstance = new CastContext(appContext, provider.getCastOptions(appContext));
        }
        return sharedInstance;
    }

    private static OptionsProvider readOptionsProvider(Context context) {
        String className = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                className = metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read the application's meta-data", e);
        }
        if (className == null) {
            throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider must be provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_CLASS_NAME_KEY + ".");
        }
        try {
            return (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    /**
     * Selects the routes of cast receivers running the app's receiver application.
     */
    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }
}
