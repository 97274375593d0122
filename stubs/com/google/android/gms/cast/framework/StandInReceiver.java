/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * The pretend cast receiver: a media route provider that publishes one cast device route. Selecting
 * the route starts a cast session (whose RemoteMediaClient plays what it is given, see there);
 * unselecting it ends the session.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

public class StandInReceiver extends MediaRouteProvider {
    public static final String ROUTE_ID = "stand-in-cast-receiver";
    public static final String DEVICE_NAME = "Living Room TV";

    private final SessionManager sessionManager;

    StandInReceiver(Context context, String category, SessionManager sessionManager) {
        super(context);
        this.sessionManager = sessionManager;
        IntentFilter castFilter = new IntentFilter();
        castFilter.addCategory(category);
        IntentFilter remotePlayback = new IntentFilter();
        remotePlayback.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(ROUTE_ID, DEVICE_NAME)
                .setDescription("Cast receiver")
                .addControlFilter(castFilter)
                .addControlFilter(remotePlayback)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED)
                .setEnabled(true)
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        if (!ROUTE_ID.equals(routeId)) {
            return null;
        }
        return new RouteController() {
            @Override
            public void onSelect() {
                sessionManager.startCastSession();
            }

            @Override
            public void onUnselect(int reason) {
                // Stopping (not a switch to another route) also stops the receiver's playback.
                sessionManager.endSession(reason == MediaRouter.UNSELECT_REASON_STOPPED, 0);
            }
        };
    }
}
