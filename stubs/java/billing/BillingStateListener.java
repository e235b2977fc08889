// Stand-in for Play Billing's BillingClientStateListener under the name
// billing.BillingStateListener (Play Billing is not served from a public registry).
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingStateListener {
    void onSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
