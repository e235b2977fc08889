/*
 * Answers each consent question directly from the default preferences on every call and caches
 * nothing.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the IAB TCF consent values that the consent form stores in the default SharedPreferences.
 */
public final class ConsentChecker {
    private static final ConsentChecker instance = new ConsentChecker();

    private ConsentChecker() {
    }

    public static ConsentChecker getInstance() {
        return instance;
    }

    /** GDPR applies to this user. */
    public boolean isApplicable(Context context) {
        // A missing key reads as 0, so until a consent form has run GDPR counts as not applicable.
        return prefs(context).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /** Consent is given to purpose 1, storing and reading information on the device. */
    public boolean isGranted(Context context) {
        // The value has one digit per purpose, purpose 1 first; an empty or missing string gives
        // false.
        return prefs(context).getString("IABTCF_PurposeConsents", "").startsWith("1");
    }

    public boolean hasConsent(Context context) {
        // Example: if GDPR applies and the string starts with 0, the result is false; if it
        // doesn't apply, the result is true whatever was stored.
        return !isApplicable(context) || isGranted(context);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
