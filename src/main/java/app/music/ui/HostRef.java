package app.music.ui;

/**
 * Only keeps a reference to the email fragment; it adds no behavior of its own.
 */
public class HostRef extends e.j.h.b.b.a {
    public final EmailFragmentBase host;

    public HostRef(EmailFragmentBase h_) {
        host = h_;
    }
}
