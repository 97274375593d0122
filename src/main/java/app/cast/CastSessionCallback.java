/*
 * Keeps CastService's castSession in step with the Cast session manager. A started or resumed
 * session is stored on the service, while a failed start, a failed resume or an ended session
 * stops the service. Suspension and the starting, resuming and ending events do nothing, so the
 * stored session stays as it was through them.
 */
package app.cast;

import com.bridania.xdplayer.cast.CastService;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class CastSessionCallback implements SessionManagerListener {

    public final CastService service;

    public CastSessionCallback(CastService castService) {
        this.service = castService;
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        // Session must be a CastSession, or the cast throws.
        service.castSession = (CastSession) session;
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
        // The stored castSession is not cleared here; stopping the service is the only reaction.
        service.stopSelf();
    }

    @Override
    public void onSessionEnded(Session session, int error) {
        service.stopSelf();
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        // As in onSessionStarted, a session that is not a CastSession throws ClassCastException.
        service.castSession = (CastSession) session;
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
        service.stopSelf();
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
    }

    @Override
    public void onSessionStarting(Session session) {
    }

    @Override
    public void onSessionEnding(Session session) {
    }
}
