// Stand-in for Play Billing's PurchasesUpdatedListener under the name
// billing.PurchaseUpdateListener (Play Billing is not served from a public registry).
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseUpdateListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
