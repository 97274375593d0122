package app.context;

import android.media.AudioManager;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.playlist2.ThemeUtils;

import player.videoplayer.xdplayer.R;

/**
 * Abstract Activity that sets up a toolbar and hosts fragments in its body container.
 */
public abstract class SingleFragmentActivity extends BaseActivity {
    /**
     * Optional; when null or returning false, back presses go straight to the default handling.
     */
    public BackPressHandler backHandler;
    public boolean transitioning;
    public Toolbar toolbar;

    /**
     * The fragment goes into the R.id.body container of the current layout.
     */
    public static void addFragment(FragmentManager manager, Fragment frag, boolean stack) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.body, frag);
        if (stack) {
            // The back-stack entry is named after the fragment's simple class name, so two
            // fragments of the same class share one entry name.
            String name = frag.getClass().getSimpleName();
            transaction.addToBackStack(name);
        }
        transaction.commit();
    }

    public abstract int getLayoutResId();

    /**
     * The handler gets the first chance; super only runs when it is absent or declines.
     */
    @Override
    public void onBackPressed() {
        if (backHandler == null || !backHandler.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated, so any theme it sets applies to the new views.
        ThemeUtils.applyTheme(this);
        setContentView(getLayoutResId());
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without an R.id.toolbar view are allowed; the toolbar field then stays null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            this.toolbar = toolbar;
        }
    }

    public interface BackPressHandler {
        /**
         * Called when the back button is pressed.
         *
         * @return True if the back press has been handled, false if to pass it along the chain to {@code super}.
         */
        boolean handleBackPress();
    }
}
