/*
 * Handles the help button of the error dialog: it cancels the dialog, then starts
 * SettingWebViewActivity with the extra content set to Help. Calling cancel() also runs the
 * dialog's cancel listener, which on the error dialog finishes the player activity.
 */
package app.player.page;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridania.xdplayer.activities.SettingWebViewActivity;

public class HelpListener implements DialogInterface.OnClickListener {
    public final PlayerErrorListener errorListener;

    public HelpListener(PlayerErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent();
        intent.setClass(errorListener.host.activity, SettingWebViewActivity.class);
        intent.putExtra("content", "Help");
        errorListener.host.activity.startActivity(intent);

    }
}
