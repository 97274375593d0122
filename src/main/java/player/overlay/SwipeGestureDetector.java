package player.overlay;

import android.content.Context;

public class SwipeGestureDetector {

    public interface Listener {}

    public final SwipeGestureDetector.Listener listener;
    public final int slopSquared;
    public float downX;
    public float lastX = -1F, lastY = -1F;
    public float downY;
    public boolean scrolling;
    public float totalDelta;

    public SwipeGestureDetector(Context context, SwipeGestureDetector.Listener listener) {
        this.listener = listener;
        // 26 mm in pixels (0.03937008 inches per mm)
        int slop = (int) (context.getResources().getDisplayMetrics().xdpi * 26.0F * 0.03937008F);
        // At an xdpi of 320, slop = 327 px, so slopSquared = 106929.
        this.slopSquared = slop * slop;
    }
}
