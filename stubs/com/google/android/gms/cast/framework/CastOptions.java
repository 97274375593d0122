/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * The options the app's OptionsProvider builds.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the options that the app's OptionsProvider returns. In this stub only the receiver
 * application id and the media options reach the built object, unlike the real CastOptions, which
 * also keeps and returns the namespace, launch, session, reconnection and volume settings.
 */
public class CastOptions {
    private final String receiverApplicationId;
    private final CastMediaOptions castMediaOptions;

    CastOptions(Builder builder) {
        this.receiverApplicationId = builder.receiverApplicationId;
        this.castMediaOptions = builder.castMediaOptions;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    public static final class Builder {
        String receiverApplicationId;
        List<String> supportedNamespaces = new ArrayList<>();
        boolean stopReceiverApplicationWhenEndingSession;
        LaunchOptions launchOptions = new LaunchOptions();
        boolean resumeSavedSession = true;
        CastMediaOptions castMediaOptions;
        boolean enableReconnectionService;
        double volumeDeltaBeforeIceCreamSandwich = 0.05;

        public Builder() {
        }

        public final Builder setReceiverApplicationId(String id) {
            this.receiverApplicationId = id;
            return this;
        }

        public final Builder setSupportedNamespaces(List<String> namespaces) {
            this.supportedNamespaces = namespaces;
            return this;
        }

        public final Builder setStopReceiverApplicationWhenEndingSession(boolean stop) {
            this.stopReceiverApplicationWhenEndingSession = stop;
            return this;
        }

        public final Builder setLaunchOptions(LaunchOptions options) {
            this.launchOptions = options;
            return this;
        }

        public final Builder setResumeSavedSession(boolean resume) {
            this.resumeSavedSession = resume;
            return this;
        }

        public final Builder setCastMediaOptions(CastMediaOptions options) {
            this.castMediaOptions = options;
            return this;
        }

        public final Builder setEnableReconnectionService(boolean enable) {
            this.enableReconnectionService = enable;
            return this;
        }

        public final Builder setVolumeDeltaBeforeIceCreamSandwich(double delta) {
            if (delta <= 0 || delta > 0.5) {
                throw new IllegalArgumentException("volumeDelta must be greater than 0 and less or equal to 0.5");
            }
            this.volumeDeltaBeforeIceCreamSandwich = delta;
            return this;
        }

        public final CastOptions build() {
            return new CastOptions(this);
        }
    }
}
