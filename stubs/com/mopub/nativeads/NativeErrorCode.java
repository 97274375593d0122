/*
 * Stand-in for MoPub's NativeErrorCode (the MoPub SDK is not served: the com.mopub:mopub-sdk AAR
 * that resolves holds none of its classes). Only the code the stand-in network reports.
 */
package com.mopub.nativeads;

public enum NativeErrorCode {
    /** The network had no ad to give. */
    NETWORK_NO_FILL
}
