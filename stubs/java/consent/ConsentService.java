// Stand-in for the consent SDK's ConsentInformation under the name consent.ConsentService (not
// served from a public registry): it answers from the consent data stored on the device (the IAB TCF
// values in the default SharedPreferences): where GDPR applies, consent is obtained and the privacy
// options are required; elsewhere neither is needed. Ads may be requested either way.
package consent;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public final class ConsentService {
    /** The privacy options requirement. */
    public enum Status { NOT_REQUIRED, REQUIRED }

    /** Consent status 1: not required, 3: obtained (0 unknown, 2 required). */
    private static final int NOT_REQUIRED = 1;
    private static final int OBTAINED = 3;

    private final Context context;

    ConsentService(Context context) {
        this.context = context;
    }

    public boolean canRequestAds() {
        return true;
    }

    /** The consent status. */
    public int getErrorCode() {
        return gdprApplies() ? OBTAINED : NOT_REQUIRED;
    }

    public Status getStatus() {
        return gdprApplies() ? Status.REQUIRED : Status.NOT_REQUIRED;
    }

    /** requestConsentInfoUpdate: the update succeeds at once. */
    public void requestConsent(Activity activity, ConsentRequest request, Runnable onSuccess, PrivacyOptions.Listener onFailure) {
        onSuccess.run();
    }

    private boolean gdprApplies() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1;
    }
}
