/*
 * Stand-in for MoPub's ViewBinder (the MoPub SDK is not served): which layout a native ad is
 * rendered into and which of its text views take the ad's title, text and call to action.
 */
package com.mopub.nativeads;

public class ViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int callToActionId;

    ViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.callToActionId = builder.callToActionId;
    }

    public static final class Builder {
        final int layoutId;
        int titleId;
        int textId;
        int callToActionId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            this.titleId = id;
            return this;
        }

        public Builder textId(int id) {
            this.textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            this.callToActionId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
