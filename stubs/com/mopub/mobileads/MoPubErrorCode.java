/*
 * Stand-in for MoPub's MoPubErrorCode (the MoPub SDK is not served): the error the stand-in
 * network reports.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /** The network had no ad to give. */
    NETWORK_NO_FILL
}
