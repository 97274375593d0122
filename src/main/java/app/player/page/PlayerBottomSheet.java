/*
 * Bottom-sheet dialog built on ActionDialog that can open at a set peek height and keep its
 * content at a fixed height. In onCreate it looks up the sheet's BottomSheetBehavior and caches it
 * in behavior. It also applies the peek height, pins the window to the bottom when a fixed height
 * is set, and registers a callback that dismisses the dialog once the sheet is hidden. A zero or
 * negative height leaves the default for that setting.
 */
package app.player.page;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.dialog.ActionDialog;

import player.videoplayer.xdplayer.R;

public class PlayerBottomSheet extends ActionDialog {
    public Window win;
    public final int peekHeight;
    public final int fixedHeight;
    public BottomSheetBehavior behavior;

    public PlayerBottomSheet(Context context, int peekHeight, int fixedHeight) {
        super(context);
        this.win = getWindow();
        this.peekHeight = peekHeight;
        this.fixedHeight = fixedHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (peekHeight > 0 && getBehavior() != null) {
            behavior.setPeekHeight(peekHeight);
        }
        if (fixedHeight > 0) {
            win.setGravity(Gravity.BOTTOM);
        }
        if (getBehavior() != null) {
            // register the callback only once
            behavior.addBottomSheetCallback(bottomSheetCallback);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Only layout params the view already has are changed; a view without params keeps
        // whatever size its container gives it.
        if (view != null && fixedHeight > 0) {
            // 优先使用代码设置
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = fixedHeight;
            }
        }
    }

    public final BottomSheetBehavior getBehavior() {
        if (behavior != null) {
            return behavior;
        }
        // The sheet view is absent until the dialog's layout is in the window; null is not cached,
        // so a later call looks again.
        View view = win.findViewById(R.id.design_bottom_sheet);
        if (view == null) {
            return null;
        }

        behavior = BottomSheetBehavior.from(view);
        return behavior;
    }

    public final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
                // Resetting the behavior to collapsed after dismissing makes the next showing
                // start collapsed rather than hidden.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    };
}
