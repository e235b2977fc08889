// Stand-in for the consent SDK's ConsentInformation under the name consent.ConsentService (not
// served from a public registry): consent is not required here, so ads may be requested.
package consent;

import android.app.Activity;

public final class ConsentService {
    /** The privacy options requirement. */
    public enum Status { NOT_REQUIRED, REQUIRED }

    /** Consent status 1: not required (0 unknown, 2 required, 3 obtained). */
    private static final int NOT_REQUIRED = 1;

    ConsentService() {}

    public boolean canRequestAds() {
        return true;
    }

    /** The consent status. */
    public int getErrorCode() {
        return NOT_REQUIRED;
    }

    public Status getStatus() {
        return Status.NOT_REQUIRED;
    }

    /** requestConsentInfoUpdate: the update succeeds at once. */
    public void requestConsent(Activity activity, ConsentRequest request, Runnable onSuccess, PrivacyOptions.Listener onFailure) {
        onSuccess.run();
    }
}
