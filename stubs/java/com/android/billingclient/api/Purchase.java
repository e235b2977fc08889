// Stand-in for com.android.billingclient.api.Purchase (Play Billing, not served from a public
// registry): an owned product. Only a test's call to BillingClient.deliverTestPurchase makes one.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    /** Purchase state 1: purchased (2 is pending). */
    static final int PURCHASED = 1;

    final String productType;
    private final String productId;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        // Always PURCHASED in this stub, while Play Billing can also report a pending purchase.
        return PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getQuantity() {
        // Always 1 here, while Play Billing reports the bought quantity, which can be more.
        return 1;
    }
}
