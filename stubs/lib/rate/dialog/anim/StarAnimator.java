/*
 * Stand-in for the rate-us component's StarAnimator (lib.rate.dialog, not served by any
 * registry): sweeps a highlight over the stars in the given order, one star at a time, a few
 * rounds, to draw the eye to them until the user taps one.
 */
package lib.rate.dialog.anim;

import com.us.rateus.view.StarCheckView;

import java.util.ArrayList;

public class StarAnimator {
    public static final long STEP_MS = 150L;
    public static final int ROUNDS = 3;

    public final ArrayList<StarCheckView> stars;
    private int step;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running || stars.isEmpty()) {
                return;
            }
            int size = stars.size();
            // In each round the highlight grows from the first star to the last one.
            int lit = step % (size + 1);
            for (int i = 0; i < size; i++) {
                stars.get(i).setHighlighted(i < lit);
            }
            step++;
            if (step <= ROUNDS * (size + 1)) {
                stars.get(0).postDelayed(this, STEP_MS);
            } else {
                stop();
            }
        }
    };

    public StarAnimator(ArrayList<StarCheckView> stars) {
        this.stars = stars;
    }

    public void start() {
        if (running || stars.isEmpty()) {
            return;
        }
        running = true;
        step = 0;
        stars.get(0).post(tick);
    }

    public void stop() {
        running = false;
        if (!stars.isEmpty()) {
            stars.get(0).removeCallbacks(tick);
        }
        for (StarCheckView star : stars) {
            star.setHighlighted(false);
        }
    }
}
