package app.music.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.context.SingleFragmentActivity;
import app.playlist2.ThemeUtils;

/**
 * 带状态栏主题的基础页面
 */
public abstract class BaseThemedFragment extends Fragment {
    /**
     * Set by p0 and r0 and cleared by o0 and q0; subclasses skip navigation while it is true.
     */
    public boolean inactive = false;
    public boolean destroyed;

    /**
     * False once b0 has run, or when n() is null or finishing.
     */
    public boolean isAlive() {
        return !destroyed && n() != null && !n().isFinishing();
    }

    public boolean isDarkTheme() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reset on attach so a fragment attached again counts as alive.
        destroyed = false;
    }

    @Override
    public void b0() {
        destroyed = true;
        N = true;
    }

    @Override
    public void p0(Bundle bundle) {
        inactive = true;
    }

    @Override
    public void o0() {
        inactive = false;
        N = true;
        if (n() instanceof SingleFragmentActivity) {
            SingleFragmentActivity vm = (SingleFragmentActivity) n();
            boolean toDark = isDarkTheme();
            // transitioning records whether dark bars are applied. Colours change only when this
            // screen's darkness differs, so consecutive screens of the same darkness skip
            // recolouring.
            if (vm.transitioning != toDark) {
                vm.transitioning = toDark;
                if (vm.transitioning) {
                    vm.getWindow().setStatusBarColor(Color.BLACK);
                    vm.toolbar.setBackgroundColor(Color.BLACK);
                    vm.getWindow().setNavigationBarColor(Color.BLACK);
                } else {
                    int navigationBarColor, statusBarColor = ThemeUtils.resolveThemeColor(vm,
                            com.mopub.mobileads.R.attr.colorPrimaryDark);
                    vm.getWindow().setStatusBarColor(statusBarColor);
                    vm.toolbar.setBackgroundColor(statusBarColor);
                    navigationBarColor = ThemeUtils.resolveThemeColor(vm,
                            android.R.attr.navigationBarColor);
                    vm.getWindow().setNavigationBarColor(navigationBarColor);
                }
            }
        }
    }

    @Override
    public void q0() {
        N = true;
        inactive = false;
    }

    @Override
    public void r0() {
        inactive = true;
        N = true;
    }
}
