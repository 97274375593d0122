/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * A session with the pretend receiver: it carries the receiver's media client.
 */
package com.google.android.gms.cast.framework;

import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private RemoteMediaClient remoteMediaClient;

    CastSession(String sessionId) {
        super(sessionId);
    }

    @Override
    protected void start(Bundle routeInfoExtra) {
        remoteMediaClient = new RemoteMediaClient();
    }

    @Override
    protected void end(boolean stopCasting) {
        if (remoteMediaClient != null && stopCasting) {
            remoteMediaClient.stop();
        }
        remoteMediaClient = null;
    }

    /**
     * The receiver's media client while connected, else null.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    /**
     * The pretend receiver has no CastDevice record: play-services-cast makes those only from a
     * device found on the network. Null, as for a session without a device.
     */
    public CastDevice getCastDevice() {
        return null;
    }
}
