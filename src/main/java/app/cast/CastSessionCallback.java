package app.cast;

import com.bridania.xdplayer.cast.CastService;

import f.e.b.b.d.c.m_2;
import f.e.b.b.d.c.o_2;

public class CastSessionCallback implements o_2 {

    public final CastService service;

    public CastSessionCallback(CastService castService) {
        this.service = castService;
    }

    @Override
    public void c(m_2 session, String sessionId) {
        // Session must be an f.e.b.b.d.c.c, or the cast throws.
        service.castSession = (f.e.b.b.d.c.c) session;
    }

    @Override
    public void h(m_2 session, int error) {
        // These error callbacks stop the service.
        service.stopSelf();
    }

    @Override
    public void i(m_2 session, int error) {
        service.stopSelf();
    }

    @Override
    public void j(m_2 session, boolean wasSuspended) {
        service.castSession = (f.e.b.b.d.c.c) session;
    }

    @Override
    public void l(m_2 session, int error) {
        service.stopSelf();
    }

    /**
     * The remaining callbacks are intentionally empty; the session reference is left untouched.
     */
    @Override
    public void f(m_2 session, int reason) {
    }

    @Override
    public void g(m_2 session, String sessionId) {
    }

    @Override
    public void m(m_2 session) {
    }

    @Override
    public void n(m_2 session) {
    }
}
