package app.cast;

import android.content.Context;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.bridania.xdplayer.activities.PlayerActivity;

import e.w.n.p;

import java.lang.ref.WeakReference;

import app.playlist2.Analytics;

/**
 * Use to control a cast button
 */
 public class CastButtonController {
    /**
     * Obtained with the application context, so the router reference does not hold the button's
     * context.
     */
    public final p mediaRouter;
    /**
     * The callback keeps only a weak reference, so registration with the router does not keep this
     * controller alive.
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
        mediaRouter = p.d(mediaRouteButton.getContext().getApplicationContext());
    }

    public void setUp(Context context) {
        f.e.b.b.d.c.a.b(context, mediaRouteButton);
        CastDialogFactory dialogFactory = new CastDialogFactory();
        dialogFactory.showCastNewButton = true;
        mediaRouteButton.setDialogFactory(dialogFactory);
        // Initial state is read before the callback is registered, so visibility has a starting
        // value before any router event.
        routeSelected = mediaRouter.h(mediaRouteButton.getRouteSelector(), 1);
        mediaRouter.a(mediaRouteButton.getRouteSelector(), callback, 0);
    }

    /**
     * Hiding always applies; showing applies only when a route is both selected and available.
     */
    public void updateVisibility(boolean show) {
        if(!show || (routeSelected && routeAvailable)) {
            // Analytics is logged only on a transition to visible, not on repeated calls.
            if(show && mediaRouteButton.getVisibility() != View.VISIBLE) {
                Analytics.logEvent("Cast", "Show");
            }
            mediaRouteButton.setVisibility(show ? View.VISIBLE : View.GONE);
            // A non-null host must be a PlayerActivity, or the cast throws ClassCastException.
            if (host != null) {
                if (((PlayerActivity) host).toggleClickListener != null)
                    ((PlayerActivity) host).toggleClickListener.onStateChanged(!show );
            }
        }
    }

    public static final class CastRouterCallback extends p.b {
        public final WeakReference<CastButtonController> ownerRef;

        public CastRouterCallback(CastButtonController owner) {
            ownerRef = new WeakReference<>(owner);
        }

        public final void updateFromRouter(p router) {
            CastButtonController owner = ownerRef.get();
            if (owner != null) {

                owner.routeSelected = owner.mediaRouter.h(owner.mediaRouteButton.getRouteSelector(), 1);
                owner.updateVisibility(owner.routeSelected && owner.routeAvailable);
            } else {
                // This can happen if the weak reference has been collected and the callback has not
                // yet been unregistered.
                router.i(this);
            }
        }

        /**
         * Every router event triggers the same full refresh.
         */
        @Override
        public void a(p router, p.g_2 route) {
            updateFromRouter(router);
        }

        @Override
        public void b(p router, p.g_2 route) {
            this.updateFromRouter(router);
        }

        @Override
        public void c(p router, p.g_2 route) {
            this.updateFromRouter(router);
        }

        @Override
        public void d(p router, p.h_2 route) {
            this.updateFromRouter(router);
        }

        @Override
        public void e(p router, p.h_2 route) {
            this.updateFromRouter(router);
        }

        @Override
        public void f(p router, p.h_2 route) {
            this.updateFromRouter(router);
        }
    }

}
