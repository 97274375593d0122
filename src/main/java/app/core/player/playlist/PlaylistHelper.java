package app.core.player.playlist;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gate for the legacy playlist migration: it may start once per process, so a screen created
 * again (rotation) before plist.db exists does not import the legacy lists twice.
 */
public class PlaylistHelper {
    private static final AtomicBoolean started = new AtomicBoolean();

    /** True for the first caller only. */
    public static boolean shouldMigrate() {
        return started.compareAndSet(false, true);
    }
}
