// Stand-in for the consent SDK's UserMessagingPlatform under the name consent.ConsentSdk (not
// served from a public registry): the service reads the device's stored consent; each form is
// dismissed at once, with no error.
package consent;

import android.app.Activity;
import android.content.Context;

public final class ConsentSdk {
    private ConsentSdk() {}

    public static ConsentService getService(Context context) {
        return new ConsentService(context.getApplicationContext());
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
