// Stand-in for com.android.billingclient.api.PendingPurchasesParams (Play Billing, not served from
// a public registry). The stand-in never has pending purchases, so it holds nothing.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private PendingPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
