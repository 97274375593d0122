package com.bridania.xdplayer.cast;

import android.content.Context;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import e.f0.t;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds cast options: notification actions, the expanded controls activity, and media options.
 */
public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add("com.google.android.gms.cast.framework.action.REWIND");
        buttonActions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
        buttonActions.add("com.google.android.gms.cast.framework.action.FORWARD");
        buttonActions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");

        // The compact view of the notification shows toggle playback and stop casting.
        int[] buttonActionsToShowInCompactView = new int[] {1, 3};

        List<String> supportedNamespaces = new ArrayList<>();
        LaunchOptions launchOptions = new LaunchOptions();

        new NotificationOptions.Builder().build();
        NotificationOptions.Builder builder = new NotificationOptions.Builder();
        int size = buttonActions.size();
        // These checks require at least two actions and every compact index within [0, size - 1].
        // With four actions, indices 1 and 3 pass.
        if (2 > size) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid number of compat actions: %d > %d.",
                    Integer.valueOf(2), Integer.valueOf(size)));
        }
        for (int i = 0; i < 2; i++) {
            int index = buttonActionsToShowInCompactView[i];
            if (index < 0 || index >= size) {
                throw new IllegalArgumentException(String.format(Locale.ROOT,
                        "Index %d in compatActionIndices out of range: [0, %d]", Integer.valueOf(index),
                        Integer.valueOf(--size)));
            }
        }
        // Copied so later changes to buttonActions do not reach the builder.
        builder.b = new ArrayList<>(buttonActions);
        // Only the first two indices are kept, so extra array entries would be ignored.
        builder.c = Arrays.copyOf(buttonActionsToShowInCompactView, 2);
        t.d(true, "skipStepMs must be positive.");
        builder.q = 30000L;
        builder.a = ExpandedControlsActivity.class.getName();
        NotificationOptions notificationOptions = builder.build();

        CastMediaOptions castMediaOptions =
                new CastMediaOptions(ExpandedControlsActivity.class.getName(), null, null, notificationOptions, false, true);

        return new CastOptions("YOUR_CAST_APP_ID", supportedNamespaces, false, launchOptions, true, castMediaOptions, true,
                0.05000000074505806, false, false, false);

    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null here means no session providers beyond the default cast one.
        return null;
    }
}
