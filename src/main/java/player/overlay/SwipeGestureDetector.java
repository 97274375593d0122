package player.overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureDetector {

    /**
     * A swipe is one of three kinds, decided by its first movement past the slop: a horizontal
     * one seeks, a vertical one on the left half sets the brightness and on the right half the
     * volume.
     */
    public interface Listener {
        void onSwipeStart(int kind);

        /**
         * For KIND_SEEK, delta is the horizontal distance since the swipe started as a fraction of
         * the view's width (positive to the right). For the vertical kinds it is the distance since
         * the last call as a fraction of the view's height (positive upwards).
         */
        void onSwipe(int kind, float delta);

        void onSwipeEnd(int kind);
    }

    public static final int KIND_NONE = 0;
    public static final int KIND_SEEK = 1;
    public static final int KIND_BRIGHTNESS = 2;
    public static final int KIND_VOLUME = 3;

    public int kind = KIND_NONE;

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

    /**
     * Feeds one touch event of the view; returns true while a swipe is in progress, so the
     * caller can skip its tap handling.
     */
    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                scrolling = false;
                totalDelta = 0;
                kind = KIND_NONE;
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (lastX < 0 || event.getPointerCount() > 1)
                    return scrolling;
                float x = event.getX();
                float y = event.getY();
                if (!scrolling) {
                    float dx = x - downX;
                    float dy = y - downY;
                    if (dx * dx + dy * dy < slopSquared)
                        return false;
                    scrolling = true;
                    if (Math.abs(dx) > Math.abs(dy))
                        kind = KIND_SEEK;
                    else
                        kind = downX < view.getWidth() / 2f ? KIND_BRIGHTNESS : KIND_VOLUME;
                    listener.onSwipeStart(kind);
                }
                if (kind == KIND_SEEK) {
                    totalDelta = view.getWidth() > 0 ? (x - downX) / view.getWidth() : 0;
                    listener.onSwipe(kind, totalDelta);
                } else {
                    float delta = view.getHeight() > 0 ? (lastY - y) / view.getHeight() : 0;
                    totalDelta += delta;
                    listener.onSwipe(kind, delta);
                }
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasScrolling = scrolling;
                if (scrolling)
                    listener.onSwipeEnd(kind);
                scrolling = false;
                kind = KIND_NONE;
                lastX = lastY = -1F;
                return wasScrolling;
            }
            default:
                return scrolling;
        }
    }
}
