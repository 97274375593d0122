/*
 * Stand-in for the MoPub SDK's entry point com.mopub.common.MoPub (the MoPub SDK is not served).
 * There is no ad network here: the lifecycle hooks have no SDK session to pass the activity to;
 * the privacy manager keeps the consent the app grants.
 */
package com.mopub.common;

import android.app.Activity;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static PersonalInfoManager personalInfoManager;

    public static PersonalInfoManager getPersonalInformationManager() {
        if (personalInfoManager == null) {
            personalInfoManager = new PersonalInfoManager();
        }
        return personalInfoManager;
    }

    public static void onResume(Activity activity) {
        // No SDK session runs here, so there are no ads to resume.
    }

    public static void onPause(Activity activity) {
        // No SDK session runs here, so there are no ads to pause.
    }
}
