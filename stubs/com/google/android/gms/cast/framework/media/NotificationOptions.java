/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * The options of the framework's media notification. The stand-in posts no notification of its
 * own (the app's CastService shows one); it keeps what the app sets.
 */
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {
    NotificationOptions() {
    }

    public static final class Builder {
        List<String> actions = new ArrayList<>();
        int[] compatActionIndices = {0, 1};
        long skipStepMs = 10000L;
        String targetActivityClassName;

        public Builder() {
            actions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
            actions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");
        }

        /**
         * Every compact index must name one of the actions; at most five actions and three compact
         * ones. The list is copied.
         */
        public final Builder setActions(List<String> actions, int[] compatActionIndices) {
            if (actions == null || compatActionIndices == null) {
                throw new NullPointerException("actions and compatActionIndices must not be null");
            }
            if (actions.size() > 5 || compatActionIndices.length > 3) {
                throw new IllegalArgumentException("At most 5 actions and 3 compact actions are supported");
            }
            for (int index : compatActionIndices) {
                if (index < 0 || index >= actions.size()) {
                    throw new IllegalArgumentException("Index " + index + " in compatActionIndices out of range: [0, " + (actions.size() - 1) + "]");
                }
            }
            this.actions = new ArrayList<>(actions);
            this.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public final Builder setSkipStepMs(long skipStepMs) {
            if (skipStepMs <= 0) {
                throw new IllegalArgumentException("skipStepMs must be positive.");
            }
            this.skipStepMs = skipStepMs;
            return this;
        }

        public final Builder setTargetActivityClassName(String className) {
            this.targetActivityClassName = className;
            return this;
        }

        public final NotificationOptions build() {
            return new NotificationOptions();
        }
    }
}
