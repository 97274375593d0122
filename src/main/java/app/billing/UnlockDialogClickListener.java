/*
 * Click listener for an unlock dialog that branches on the clicked view. The unlock-all button
 * logs a buy event and opens the VIP dialog with the wrapped listener, while any other button logs
 * a click and runs the wrapped listener.
 */
package app.billing;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.playlist2.Analytics;

import app.context.ActivityHelper;

import player.videoplayer.xdplayer.R;

public final class UnlockDialogClickListener implements View.OnClickListener {
    public final Activity activity;
    public final String source;
    public final View.OnClickListener listener;
    public final AlertDialog dialog;
    
    public UnlockDialogClickListener(Activity activity, String str, View.OnClickListener onClickListener, AlertDialog alertDialog) {
        this.activity = activity;
        this.source = str;
        this.listener = onClickListener;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
         // When the activity is finishing, nothing runs, not even the analytics log or the
         // dismissal.
         if (!this.activity.isFinishing()) {
            if (view.getId() == R.id.btn_unlock_all) {
                Analytics.logEvent(this.source, "UnlockDialog/ClickBuy");
                ActivityHelper.showVipDialog(this.activity, this.listener, false);
            } else if (this.listener != null) {
                Analytics.logEvent(this.source, "UnlockDialog/Click");
                this.listener.onClick(view);
            }
            this.dialog.dismiss();
        }
    }
}
