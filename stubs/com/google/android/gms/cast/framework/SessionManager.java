/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * Starts a cast session when the pretend receiver's route is selected, ends it when the route is
 * unselected or the app ends it, and tells the session listeners.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private static final class Registration {
        final SessionManagerListener listener;
        final Class<?> sessionClass;

        Registration(SessionManagerListener listener, Class<?> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }
    }

    private final Context context;
    private final List<Registration> registrations = new ArrayList<>();
    private Session currentSession;

    SessionManager(Context context) {
        this.context = context;
    }

    public CastSession getCurrentCastSession() {
        return currentSession instanceof CastSession ? (CastSession) currentSession : null;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        addSessionManagerListener(listener, Session.class);
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener == null) {
            throw new NullPointerException("SessionManagerListener can't be null");
        }
        if (sessionClass == null) {
            throw new NullPointerException("SessionClass can't be null");
        }
        for (Registration registration : registrations) {
            if (registration.listener == listener && registration.sessionClass == sessionClass) {
                return;
            }
        }
        registrations.add(new Registration(listener, sessionClass));
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        removeSessionManagerListener(listener, Session.class);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class sessionClass) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.sessionClass == sessionClass) {
                registrations.remove(i);
            }
        }
    }

    /**
     * Ends the current session and unselects the receiver's route. With stopCasting the receiver
     * also stops what it plays.
     */
    public void endCurrentSession(boolean stopCasting) {
        endSession(stopCasting, 0);
        MediaRouter router = MediaRouter.getInstance(context);
        if (!router.getSelectedRoute().isDefault()) {
            router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        }
    }

    /**
     * The pretend receiver's route was selected.
     */
    void startCastSession() {
        if (currentSession != null) {
            endSession(false, 0);
        }
        CastSession session = new CastSession(UUID.randomUUID().toString());
        currentSession = session;
        for (Registration registration : snapshot(session)) {
            registration.listener.onSessionStarting(session);
        }
        session.start(null);
        for (Registration registration : snapshot(session)) {
            registration.listener.onSessionStarted(session, session.getSessionId());
        }
    }

    /**
     * The route was unselected or the app ended the session.
     */
    void endSession(boolean stopCasting, int error) {
        Session session = currentSession;
        if (session == null) {
            return;
        }
        for (Registration registration : snapshot(session)) {
            registration.listener.onSessionEnding(session);
        }
        session.end(stopCasting);
        currentSession = null;
        for (Registration registration : snapshot(session)) {
            registration.listener.onSessionEnded(session, error);
        }
    }

    /**
     * The listeners that take sessions of this kind, copied so a listener may unregister itself.
     */
    private List<Registration> snapshot(Session session) {
        List<Registration> matching = new ArrayList<>();
        for (Registration registration : registrations) {
            if (registration.sessionClass.isInstance(session)) {
                matching.add(registration);
            }
        }
        return matching;
    }
}
