/*
 * Stand-in for MoPub's ConsentStatus (the MoPub SDK is not served): the stored GDPR consent states
 * the app reads and writes.
 */
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    UNKNOWN;

    /**
     * The status named by value; a missing or unknown name reads as UNKNOWN.
     */
    public static ConsentStatus fromString(String value) {
        if (value != null) {
            for (ConsentStatus status : values()) {
                if (status.name().equals(value)) {
                    return status;
                }
            }
        }
        return UNKNOWN;
    }
}
