/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * The media options: which activity is the expanded controller, the notification options and
 * whether a media session is kept.
 */
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final String expandedControllerActivityClassName;

    CastMediaOptions(Builder builder) {
        this.expandedControllerActivityClassName = builder.expandedControllerActivityClassName;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static final class Builder {
        String expandedControllerActivityClassName;
        NotificationOptions notificationOptions = new NotificationOptions.Builder().build();
        boolean mediaSessionEnabled = true;

        public Builder() {
        }

        public final Builder setExpandedControllerActivityClassName(String className) {
            this.expandedControllerActivityClassName = className;
            return this;
        }

        public final Builder setNotificationOptions(NotificationOptions options) {
            this.notificationOptions = options;
            return this;
        }

        public final Builder setMediaSessionEnabled(boolean enabled) {
            this.mediaSessionEnabled = enabled;
            return this;
        }

        public final CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
