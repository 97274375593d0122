/*
 * Stand-in for MoPub's PersonalInfoManager (the MoPub SDK is not served): holds the user's GDPR
 * consent for the ad network in memory (the app saves its own copy as "gdpr_status").
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public void grantConsent() {
        status = ConsentStatus.EXPLICIT_YES;
    }
}
