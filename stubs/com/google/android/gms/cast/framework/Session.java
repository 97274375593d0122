/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * A session with a receiver: its id and whether it is connected.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class Session {
    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECTED = 2;
    static final int STATE_DISCONNECTING = 3;
    static final int STATE_DISCONNECTED = 4;

    private final Context context;
    private final String category;
    private final String sessionId;
    int state = STATE_CONNECTING;

    protected Session(Context context, String category, String sessionId) {
        this.context = context;
        this.category = category;
        this.sessionId = sessionId;
    }

    protected abstract void start(android.os.Bundle routeInfoExtra);

    protected abstract void resume(android.os.Bundle routeInfoExtra);

    protected abstract void end(boolean stopCasting);

    public final String getCategory() {
        return category;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    public boolean isDisconnecting() {
        return state == STATE_DISCONNECTING;
    }

    public boolean isDisconnected() {
        return state == STATE_DISCONNECTED;
    }

    final Context getContext() {
        return context;
    }
}
