/*
 * Wraps the consent service from ConsentSdk in one shared instance that reports whether ads may be
 * requested, the service's error code and whether consent is required. purchase first requests
 * consent with a default ConsentRequest. On success it shows the consent form and passes the
 * form's result to the callback. On failure it hands that result straight to the callback.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import consent.ConsentInfo;
import consent.ConsentRequest;
import consent.ConsentService;
import consent.ConsentSdk;
import consent.PrivacyOptions;

public class BillingHelper {

    private static BillingHelper instance;
    private final ConsentService billing;

    private BillingHelper(Context context) {
        billing = ConsentSdk.getService(context);
    }

    public static BillingHelper getInstance(Context context) {
        // Created on the first call only; later calls return the same instance and ignore the
        // context they pass.
        if (instance == null) instance = new BillingHelper(context);
        return instance;
    }

    public boolean isReady() {
        return billing.canRequestAds();
    }

    public int getStatus() {
        return billing.getErrorCode();
    }

    public boolean isRequired() {
        return billing.getStatus() == ConsentService.Status.REQUIRED;
    }

    public void purchase(Activity activity, ResultCallback callback) {
        ConsentRequest params = new ConsentRequest.Builder().build();
        billing.requestConsent(activity, params,
                () -> startFlow(activity, callback),
                callback::onResult);
    }

    public void showOffers(Activity activity, PrivacyOptions.Listener listener) {
        ConsentSdk.showPrivacyOptions(activity, listener);
    }

    private static void startFlow(Activity activity, ResultCallback callback) {
        ConsentSdk.showForm(activity, callback::onResult);
    }

    public interface ResultCallback {
        void onResult(ConsentInfo info);
    }
}
