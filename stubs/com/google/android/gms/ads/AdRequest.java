/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served from Maven Central):
 * an ad request, and the error code the stand-in network answers with.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** The network had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
