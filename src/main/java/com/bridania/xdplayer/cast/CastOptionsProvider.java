/*
 * Supplies the Cast framework's options when it calls getCastOptions: the Default Media Receiver,
 * a notification with four buttons and 30 s skips, and an expanded-controls activity opened from
 * both the notification and the controller. It also turns on media session support, saved-session
 * resume and the reconnection service.
 */
package com.bridania.xdplayer.cast;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // The compact-view indices below refer to positions in this list: 0 rewind, 1 toggle
        // playback, 2 forward, 3 stop casting.
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add("com.google.android.gms.cast.framework.action.REWIND");
        buttonActions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
        buttonActions.add("com.google.android.gms.cast.framework.action.FORWARD");
        buttonActions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");

        // The compact view of the notification shows toggle playback and stop casting.
        int[] buttonActionsToShowInCompactView = new int[] {1, 3};

        // Left empty, so no custom message namespaces are declared.
        List<String> supportedNamespaces = new ArrayList<>();
        LaunchOptions launchOptions = new LaunchOptions();

        new NotificationOptions.Builder().build();
        NotificationOptions.Builder builder = new NotificationOptions.Builder();
        // setActions requires every compact index within [0, size - 1] (indices 1 and 3 of four
        // actions pass) and copies the list, so later changes to buttonActions do not reach it.
        builder.setActions(buttonActions, buttonActionsToShowInCompactView);
        // Rewind and forward each jump 30000 ms, that is 30 seconds.
        builder.setSkipStepMs(30000L);
        builder.setTargetActivityClassName(ExpandedControlsActivity.class.getName());
        NotificationOptions notificationOptions = builder.build();

        // Enabling the media session lets the framework expose cast playback through a
        // MediaSession.
        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .setNotificationOptions(notificationOptions)
                .setMediaSessionEnabled(true)
                .build();

        // Ending a session leaves the receiver app running. With saved-session resume and the
        // reconnection service on, the sender can rejoin a session that is still going.
        return new CastOptions.Builder()
                // The Default Media Receiver: it plays the media URLs it is given.
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setSupportedNamespaces(supportedNamespaces)
                .setStopReceiverApplicationWhenEndingSession(false)
                .setLaunchOptions(launchOptions)
                .setResumeSavedSession(true)
                .setCastMediaOptions(castMediaOptions)
                .setEnableReconnectionService(true)
                .setVolumeDeltaBeforeIceCreamSandwich(0.05000000074505806)
                .build();

    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
