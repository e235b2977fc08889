// Stand-in for the consent SDK's UserMessagingPlatform under the name consent.ConsentSdk (not
// served from a public registry): no form is needed, so each one is dismissed at once, with no error.
package consent;

import android.app.Activity;
import android.content.Context;

public final class ConsentSdk {
    private static final ConsentService SERVICE = new ConsentService();

    private ConsentSdk() {}

    public static ConsentService getService(Context context) {
        return SERVICE;
    }

    /** loadAndShowConsentFormIfRequired. */
    public static void showForm(Activity activity, PrivacyOptions.Listener listener) {
        listener.onDismissed(null);
    }

    /** showPrivacyOptionsForm. */
    public static void showPrivacyOptions(Activity activity, PrivacyOptions.Listener listener) {
        listener.onDismissed(null);
    }
}
