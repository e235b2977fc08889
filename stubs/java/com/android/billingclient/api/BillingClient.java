// Stand-in for com.android.billingclient.api.BillingClient (Play Billing, not served from a public
// registry). It answers unpaid: it connects, owns no purchases, answers a product query with the
// products asked for (id and type, no price), and every purchase flow ends as cancelled by the
// user. Only a test's call to deliverTestPurchase makes it own and report a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import billing.AcknowledgeParams;
import billing.BillingStateListener;
import billing.ConsumeParams;
import billing.PurchaseUpdateListener;
import billing.QueryParams;

public final class BillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    /** The last client built, which deliverTestPurchase reports to. */
    private static BillingClient lastClient;

    private final PurchaseUpdateListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook, for tests only: the last built client comes to own a new, unacknowledged
     * purchase of the product and reports it to its purchases listener.
     */
    public static void deliverTestPurchase(String productId, String productType) {
        BillingClient client = lastClient;
        Purchase purchase = new Purchase(productId, productType, UUID.randomUUID().toString());
        client.owned.add(purchase);
        client.listener.onPurchasesUpdated(new BillingResult(OK), Collections.singletonList(purchase));
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingStateListener stateListener) {
        // Setup reports success at once, inside this call, while the real client binds to the Play
        // Store service and reports later, possibly with an error.
        ready = true;
        stateListener.onSetupFinished(new BillingResult(OK));
    }

    /** The flow starts, and the user cancels it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null));
        return new BillingResult(OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        // Every requested product is echoed back before this call returns, even unknown ids, which
        // Play Billing leaves out of its answer.
        responseListener.onProductDetailsResponse(new BillingResult(OK), details);
    }

    public void queryPurchasesAsync(QueryParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) purchases.add(purchase);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(OK), purchases);
    }

    public void acknowledgePurchase(AcknowledgeParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? OK : ITEM_NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        owned.remove(purchase);
        responseListener.onConsumeResponse(new BillingResult(purchase != null ? OK : ITEM_NOT_OWNED), params.purchaseToken);
    }

    private Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    public static final class Builder {
        private PurchaseUpdateListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing's build throws IllegalArgumentException without a listener or without
         * enablePendingPurchases, but this one accepts both missing.
         */
        public BillingClient build() {
            lastClient = new BillingClient(listener);
            return lastClient;
        }
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult result, String purchaseToken);
    }
}
