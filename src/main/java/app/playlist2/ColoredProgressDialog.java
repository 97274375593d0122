/*
 * A progress dialog that tints its indeterminate spinner with the theme's accent color the first
 * time it is shown.
 */
package app.playlist2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import player.videoplayer.xdplayer.R;

public class ColoredProgressDialog extends ProgressDialog {

    public boolean colorApplied;

    public ColoredProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // The tint is applied only after super.show(), because the dialog builds its views on the
        // first show. colorApplied keeps later shows from looking the view up and filtering it
        // again.
        if (!colorApplied) {
            colorApplied = true;
            ProgressBar progressBar = findViewById(android.R.id.progress);
            int accent = ThemeUtils.resolveThemeColor(getContext(), R.attr.colorAccent);
            Drawable drawable = progressBar.getIndeterminateDrawable();
            // SRC_IN paints the accent color over the drawable's opaque pixels and keeps its
            // shape.
            drawable.setColorFilter(accent, PorterDuff.Mode.SRC_IN);
        }
    }
}
