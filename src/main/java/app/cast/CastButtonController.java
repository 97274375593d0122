/*
 * Shows or hides a media-route (cast) button according to whether the media router reports any
 * non-default route for the button's selector. setUp wires the Cast framework into the button,
 * installs a dialog factory, takes a first availability reading and registers a router callback.
 * After that, each provider or route change makes the callback re-read availability and call
 * updateVisibility. The callback holds the controller only weakly and unregisters itself once the
 * controller has been collected. Each visibility change is reported to the host, which is cast to
 * PlayerActivity.
 */
package app.cast;

import android.content.Context;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import com.bridania.xdplayer.activities.PlayerActivity;
import com.google.android.gms.cast.framework.CastButtonFactory;

import java.lang.ref.WeakReference;

import app.playlist2.Analytics;

/**
 * Use to control a cast button
 */
 public class CastButtonController {
    public final MediaRouter mediaRouter;
    /**
     * The callback keeps only a weak reference back, so registering it with the process-wide
     * MediaRouter does not by itself keep this controller or its button alive.
     */
    public final CastRouterCallback callback = new CastRouterCallback(this);
    public MediaRouteButton mediaRouteButton;
    public CastButtonHost host;
    public boolean routeSelected;
    public boolean routeAvailable;

    public interface CastButtonHost {
    }

    public CastButtonController(MediaRouteButton mediaRouteButton,
                                CastButtonHost host) {
        this.mediaRouteButton = mediaRouteButton;
        this.host = host;
        // The application context ties the router singleton to no particular activity.
        mediaRouter = MediaRouter.getInstance(mediaRouteButton.getContext().getApplicationContext());
    }

    public void setUp(Context context) {
        CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton);
        CastDialogFactory dialogFactory = new CastDialogFactory();
        dialogFactory.showCastNewButton = true;
        mediaRouteButton.setDialogFactory(dialogFactory);
        // Both flags receive the same reading, so their AND equals it. Ignoring the default route
        // means the device's own output does not count as a cast target.
        routeSelected = routeAvailable = mediaRouter.isRouteAvailable(mediaRouteButton.getRouteSelector(), MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
        // Flags 0 registers the callback with no extra callback flags.
        mediaRouter.addCallback(mediaRouteButton.getRouteSelector(), callback, 0);
        updateVisibility(routeSelected && routeAvailable);
    }

    /**
     * Hiding always applies, but showing applies only while both flags are true, so show=true with
     * no route available changes nothing. The "Show" event is logged only on a change from not
     * visible. The host is told the inverted value, so onStateChanged(true) means the button was
     * hidden. A non-null host that is not a PlayerActivity throws ClassCastException.
     */
    public void updateVisibility(boolean show) {
        if(!show || (routeSelected && routeAvailable)) {
            if(show && mediaRouteButton.getVisibility() != View.VISIBLE) {
                Analytics.logEvent("Cast", "Show");
            }
            // GONE, unlike INVISIBLE, also frees the button's layout space.
            mediaRouteButton.setVisibility(show ? View.VISIBLE : View.GONE);
            if (host != null) {
                if (((PlayerActivity) host).toggleClickListener != null)
                    ((PlayerActivity) host).toggleClickListener.onStateChanged(!show );
            }
        }
    }

    /**
     * Being static, the callback holds no implicit strong reference to the enclosing controller.
     */
    public static final class CastRouterCallback extends MediaRouter.Callback {
        public final WeakReference<CastButtonController> ownerRef;

        public CastRouterCallback(CastButtonController owner) {
            ownerRef = new WeakReference<>(owner);
        }

        public final void updateFromRouter(MediaRouter router) {
            CastButtonController owner = ownerRef.get();
            if (owner != null) {

                // Same reading as in setUp, so the button follows the router whichever event
                // fired.
                owner.routeSelected = owner.routeAvailable = owner.mediaRouter.isRouteAvailable(owner.mediaRouteButton.getRouteSelector(), MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
                owner.updateVisibility(owner.routeSelected && owner.routeAvailable);
            } else {
                // This can happen if the weak reference has been collected and the callback has not
                // yet been unregistered.
                router.removeCallback(this);
            }
        }

        /**
         * All six overrides ignore the changed provider or route and simply re-read availability
         * through updateFromRouter.
         */
        @Override
        public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo route) {
            updateFromRouter(router);
        }

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo route) {
            this.updateFromRouter(router);
        }

        @Override
        public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo route) {
            this.updateFromRouter(router);
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            this.updateFromRouter(router);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            this.updateFromRouter(router);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            this.updateFromRouter(router);
        }
    }

}
