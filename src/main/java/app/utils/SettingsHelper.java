package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;


/**
 * The settings that are not plain preference reads: the chosen app language and the consent
 * (GDPR) state. The default preference store itself is PreferenceUtils.getPreferences.
 */
public class SettingsHelper {

    /** Default-preference key of the app language: an index into AppConstants2.LANGUAGE_NAMES. */
    public static final String KEY_LANGUAGE = "language";

    // EU and EEA countries, plus the UK and Switzerland, where personal-data consent is asked.
    private static final HashSet<String> CONSENT_COUNTRIES = new HashSet<>(Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie",
            "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no", "gb", "ch"));

    /** The saved app language index; negative means automatic (the device language). */
    public static int getLanguage(Context context) {
        return PreferenceUtils.getPreferences(context).getInt(KEY_LANGUAGE, -1);
    }

    /**
     * 1 when the user is in a country where consent to personal data use must be asked (from
     * the SIM, else the network, else the device locale), otherwise 0.
     */
    public static int consentRequired(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return country != null && CONSENT_COUNTRIES.contains(country.toLowerCase(Locale.ENGLISH)) ? 1 : 0;
    }

    /** The store of the consent answer ("gdpr_status"). */
    public static SharedPreferences getConsentPreferences(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }
}
