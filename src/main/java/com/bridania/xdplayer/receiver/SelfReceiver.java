package com.bridania.xdplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridania.xdplayer.cast.CastService;
import com.google.android.gms.cast.framework.CastContext;

/**
 * The app's own broadcasts, sent only by its notifications (the receiver is not exported).
 * "wdle2dfw" is the Stop action of the casting notification: it ends the cast session and stops
 * CastService, which removes that notification.
 */
public class SelfReceiver extends BroadcastReceiver {
    public static final String ACTION_STOP_CAST = "wdle2dfw";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_STOP_CAST.equals(intent.getAction()))
            return;
        try {
            // true also stops what the receiver device is playing.
            CastContext.getSharedInstance(context).getSessionManager().endCurrentSession(true);
        } catch (RuntimeException e) {
            // Without a cast context there is no session to end; the service still stops below.
            e.printStackTrace();
        }
        context.stopService(new Intent(context, CastService.class));
    }
}
