/*
 * Supplies the chooser and controller dialogs for a media-route button. The controller dialog
 * carries a "showCastNewBtn" argument only when showCastNewButton is set.
 */
package app.cast;

import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class CastDialogFactory extends MediaRouteDialogFactory {
    /**
     * The shared instance keeps showCastNewButton false and so yields plain dialogs.
     * CastButtonController makes its own instance with the flag set.
     */
    public static final MediaRouteDialogFactory INSTANCE = new CastDialogFactory();

    public boolean showCastNewButton;

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        // Without the flag the fragment gets no arguments at all, rather than a false value.
        if(!showCastNewButton) return new MediaRouteControllerDialogFragment();
        MediaRouteControllerDialogFragment dialog = new MediaRouteControllerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showCastNewBtn", showCastNewButton);
        dialog.setArguments(bundle);
        return dialog;
    }
}
