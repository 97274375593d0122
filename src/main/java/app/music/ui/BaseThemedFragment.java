/*
 * Base fragment that tracks lifecycle flags and, on resume, recolors the hosting
 * SingleFragmentActivity's status bar, toolbar and navigation bar to match the fragment's
 * isDarkTheme choice. The activity's transitioning field holds the scheme last applied, so the
 * bars are repainted only when a fragment with a different choice resumes. Subclasses read the
 * destroyed and inactive flags, through isAlive or directly, before they touch the activity or
 * navigate.
 */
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
     * Set by onSaveInstanceState and onStop and cleared by onResume and onStart; subclasses skip navigation while it is true.
     */
    public boolean inactive = false;
    /**
     * Reset to false by onAttach and set to true by onDetach.
     */
    public boolean destroyed;

    /**
     * False once onDetach has run, or when getActivity() is null or finishing.
     */
    public boolean isAlive() {
        return !destroyed && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Subclasses return true to get black bars; the default keeps the theme colors.
     */
    public boolean isDarkTheme() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        destroyed = false;
    }

    @Override
    public void onDetach() {
        destroyed = true;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        inactive = true;
    }

    @Override
    public void onResume() {
        inactive = false;
        super.onResume();
        if (getActivity() instanceof SingleFragmentActivity) {
            SingleFragmentActivity vm = (SingleFragmentActivity) getActivity();
            boolean toDark = isDarkTheme();
            // Repainting is skipped when the bars already show this scheme, e.g. when one dark
            // fragment replaces another.
            if (vm.transitioning != toDark) {
                vm.transitioning = toDark;
                if (vm.transitioning) {
                    vm.getWindow().setStatusBarColor(Color.BLACK);
                    if (vm.toolbar != null) {
                        vm.toolbar.setBackgroundColor(Color.BLACK);
                    }
                    vm.getWindow().setNavigationBarColor(Color.BLACK);
                } else {
                    // The light scheme puts the theme's colorPrimaryDark on the status bar and
                    // toolbar, and the theme's navigationBarColor on the navigation bar.
                    int navigationBarColor, statusBarColor = ThemeUtils.resolveThemeColor(vm,
                            player.videoplayer.xdplayer.R.attr.colorPrimaryDark);
                    vm.getWindow().setStatusBarColor(statusBarColor);
                    if (vm.toolbar != null) {
                        vm.toolbar.setBackgroundColor(statusBarColor);
                    }
                    navigationBarColor = ThemeUtils.resolveThemeColor(vm,
                            android.R.attr.navigationBarColor);
                    vm.getWindow().setNavigationBarColor(navigationBarColor);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        inactive = false;
    }

    @Override
    public void onStop() {
        inactive = true;
        super.onStop();
    }
}
