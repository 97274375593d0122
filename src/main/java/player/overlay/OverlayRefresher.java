/*
 * The periodic tick of the info overlay: it refreshes the overlay and reposts the updater after
 * the delay that update just computed. The loop stops once the overlay is hidden.
 */
package player.overlay;

import android.os.Handler;

public final class OverlayRefresher implements Runnable {
    public final InfoOverlay overlay;

    public OverlayRefresher(InfoOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        InfoOverlay overlay = this.overlay;
        if (overlay.visible) {
            overlay.update();
            final Handler handler = overlay.handler;
            handler.removeCallbacks(overlay.updater);
            handler.postDelayed(overlay.updater, overlay.delayMs);
        }
    }
}
