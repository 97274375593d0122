/*
 * Switches an activity's window and decor view between a hidden-bars flag set and a shown-bars
 * flag set. It records the state in systemUiVisible and notifies an optional listener.
 * hideSystemUi and showSystemUi are the entry points; updateSystemUi only applies the flags.
 */
package app.playlist2;

import android.app.Activity;

public class SystemUiController {
    public Activity activity;
    /**
     * Told when the system bars are hidden or shown again.
     */
    public interface SystemUiListener {
        void onSystemUiVisibilityChanged(boolean visible);
    }

    public SystemUiListener listener;
    public boolean systemUiVisible = true;

    public SystemUiController(Activity activity) {
        this.activity = activity;
    }

    public final void updateSystemUi(boolean visible) {
        int navigationFlags;
        int flags;
        if (!visible) {
            this.activity.getWindow().addFlags(1024);
            // Navigation bar detection runs only on the hide path; the show path reuses whatever
            // hasNavigationBar last recorded.
            SystemUiCompat.detectNavigationBar();
            navigationFlags = 515;
            flags = 3332;
        } else {
            this.activity.getWindow().clearFlags(1024);
            flags = 1280;
            navigationFlags = 512;
        }
        // Navigation bar flags only apply when a navigation bar is present
        int flags2 = SystemUiCompat.hasNavigationBar ? flags | navigationFlags : flags;
        // For example, hiding with a navigation bar sets 3332 | 515 = 3847, showing with one sets
        // 1280 | 512 = 1792, and showing without one sets 1280.
        this.activity.getWindow().getDecorView().setSystemUiVisibility(flags2);
    }

    public void hideSystemUi() {
        // The state is stored before the flags are applied and before the listener is told.
        this.systemUiVisible = false;
        updateSystemUi(false);
        SystemUiListener systemUiListener = this.listener;
        if (systemUiListener != null) {
            systemUiListener.onSystemUiVisibilityChanged(false);
        }
    }

    public void showSystemUi() {
        this.systemUiVisible = true;
        updateSystemUi(true);
        SystemUiListener systemUiListener = this.listener;
        if (systemUiListener != null) {
            systemUiListener.onSystemUiVisibilityChanged(true);
        }
    }
}
