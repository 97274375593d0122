/*
 * Shared dialog button listener that calls SettingFragment.disableMusicPref for any button,
 * ignoring the which argument.
 */
package app.music.ui;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public static final ConfirmClickListener INSTANCE = new ConfirmClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingFragment.disableMusicPref();
    }
}
