/*
 * One-shot layout listener. If the view's params belong to a CoordinatorLayout, it installs a
 * behavior whose canSwipeDismissView returns false, so the view cannot be swiped away.
 */
package app.playlist2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;

    public SwipeDismissOnLayoutListener(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        ViewGroup.LayoutParams lp = this.view.getLayoutParams();
        if (lp instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) lp;
            // Behavior that never allows swiping the view away
            p.setBehavior(new SwipeDismissBehavior() {
                @Override
                public boolean canSwipeDismissView(View child) {
                    return false;
                }
            });
            // The params are reassigned so the layout picks up the new behavior.
            this.view.setLayoutParams(lp);
        }
        // It is removed whether or not the params matched, so the check runs on the first global
        // layout only.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
