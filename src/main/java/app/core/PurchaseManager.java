/*
 * Drives in-app purchases through one BillingClient that every instance shares; the first instance
 * constructed creates it and registers itself as the purchase listener. Callers connect with
 * startConnection, load details for two in-app products, then launch a purchase whose outcome
 * arrives in onPurchasesUpdated. Every purchase, whether from an update or from queryPurchases,
 * goes through processPurchase. That method acknowledges the purchase if needed, then sets the
 * upgrade or subscription flag in Prefs, or credits stars and consumes them. Results of the
 * client's asynchronous calls reach callers on the main looper, except onPurchasesUpdated, which
 * calls its listener directly.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

import billing.AcknowledgeParams;
import billing.BillingStateListener;
import billing.ConsumeParams;
import billing.PurchaseUpdateListener;
import billing.QueryParams;

public class PurchaseManager implements PurchaseUpdateListener {

    /**
     * Static, so the connection and its listener outlive any one PurchaseManager; only a
     * constructor that finds it null builds it.
     */
    private static BillingClient billingClient;
    /**
     * Told 0 after a successful, non-empty purchase update; while null, nobody is told.
     */
    private IntCallback listener;

    public PurchaseManager(Context context) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this)
                    .build();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List list) {
        // Only response code 0 with a list is handled; any other code reaches neither
        // processPurchase nor the listener.
        if (result.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : (List<Purchase>) list) {
                processPurchase(purchase);
            }
            // Fires as soon as processing has been started, so flags for purchases still awaiting
            // acknowledgement are only set later, in onAcknowledged.
            if (this.listener != null && !list.isEmpty()) {
                this.listener.onResult(0);
            }
        }
    }

    public void setListener(IntCallback listener) {
        this.listener = listener;
    }

    public void startConnection(IntCallback callback) {
        // When already connected, the callback runs at once on the calling thread; otherwise it
        // runs later on the main looper.
        if (billingClient.isReady()) {
            callback.onResult(0);
        } else {
            billingClient.startConnection(new BillingStateListener() {

                @Override
                public void onSetupFinished(BillingResult result) {
                    new Handler(Looper.getMainLooper()).post(
                            () -> callback.onResult(result.getResponseCode()));
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect reports -1 through the same callback, so the callback can run a
                    // second time after setup has already reported.
                    new Handler(Looper.getMainLooper()).post(
                            () -> callback.onResult(-1));
                }
            });
        }
    }

    public void queryPurchases(StatusCallback callback) {
        // Queries in-app purchases first; onSubsResult then decides whether the subscription query
        // runs and whose result the caller gets.
        queryInApp((result, status) ->
                onSubsResult(callback, result, status));
    }

    public void launchBilling(Activity activity, IntCallback callback, ProductDetails product, String accountId) {

        // When not connected, the callback gets -1 and no flow is launched.
        if (billingClient.isReady()) {

            BillingFlowParams.ProductDetailsParams.Builder productParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
            // accountId is used as the offer token and must not be null; an empty string means no
            // offer token is set.
            if (!accountId.isEmpty()) productParams.setOfferToken(accountId);

            List products = SingletonLists.singletonList(productParams.build());

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(products)
                    .build();

            billingClient.launchBillingFlow(activity, flowParams);
            // 0 only means the flow was started; the purchase result comes later through
            // onPurchasesUpdated.
            callback.onResult(0);

        } else callback.onResult(-1);
    }

    public void queryProductDetails(PurchasesCallback callback) {
        if (billingClient.isReady()) {

            // Only these two in-app ids are loaded; handlePurchase also handles
            // "premiumsubscription", which is not requested here.
            List products = PairLists.pairList(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("premiumupgrade")
                            .setProductType("inapp")
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("stars25k")
                            .setProductType("inapp")
                            .build());

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (result, detailsList) ->
                    postPurchases(callback, result, detailsList));

        } else {
            // When not connected, the callback gets -1 and a null list synchronously.
            callback.onPurchases(-1, null);
        }
    }

    /**
     * Moves the client's result onto the main looper; the response code and list are passed on
     * unchanged.
     */
    private static void postPurchases(PurchasesCallback callback, BillingResult result, List detailsList) {
        new Handler(Looper.getMainLooper()).post(
                () -> notifyPurchases(callback, result, detailsList));
    }

    private static void notifyPurchases(PurchasesCallback callback, BillingResult result, List detailsList) {
        callback.onPurchases(result.getResponseCode(), detailsList);
    }

    private void queryInApp(StatusCallback callback) {
        billingClient.queryPurchasesAsync(QueryParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                (result, purchases) -> onInAppQueried(callback, result, purchases));
    }

    private void querySubs(StatusCallback callback) {
        billingClient.queryPurchasesAsync(QueryParams.newBuilder()
                        .setProductType("subs")
                        .build(),
                (result, purchases) ->
                        onSubsQueried(callback, result, purchases));
    }

    /**
     * Mirrors onInAppQueried for subscriptions: an empty successful result clears the subscription
     * flag and reports (0, 0), and a failed query reports (0, 6). Otherwise each purchase is
     * processed and the first argument is -1, or 2 if any purchase had state 2.
     */
    private void onSubsQueried(StatusCallback callback, BillingResult result, List purchases) {
        if (result.getResponseCode() == 0) {
            if (!purchases.isEmpty()) {
                int status = -1;
                for (Purchase purchase : (List<Purchase>) purchases) {
                    processPurchase(purchase);
                    if (purchase.getPurchaseState() == 2) status = 2;
                }
                // Copied into a final local because the lambda cannot capture the reassigned
                // status.
                int finalStatus = status;
                new Handler(Looper.getMainLooper()).post(
                        () -> reportPurchasedCount(callback, finalStatus));
            } else {
                // An empty successful result means no subscription is held, so the flag is cleared
                // here; when purchases are returned, the flag changes only through
                // processPurchase.
                Prefs.setSubscriptionActive(false);
                new Handler(Looper.getMainLooper()).post(
                        () -> reportNoPurchases(callback));
            }
        } else {
            new Handler(Looper.getMainLooper()).post(
                    () -> reportUnavailable(callback));
        }
    }

    private static void reportNoPurchases(StatusCallback callback) {
        callback.onStatus(0, 0);
    }

    private static void reportPurchasedCount(StatusCallback callback, int purchaseCount) {
        callback.onStatus(purchaseCount, 0);
    }

    private static void reportUnavailable(StatusCallback callback) {
        callback.onStatus(0, 6);
    }

    /**
     * Reports (0, 0) after clearing the upgrade flag when the query succeeded with no purchases,
     * and (0, 6) when the response code is not 0. Otherwise each purchase is processed and it
     * reports (-1, 0), or (2, 0) if any purchase had state 2.
     */
    private void onInAppQueried(StatusCallback callback, BillingResult result, List purchases) {
        if (result.getResponseCode() == 0) {
            if (!purchases.isEmpty()) {
                int status = -1;
                for (Purchase purchase : (List<Purchase>) purchases) {
                    processPurchase(purchase);
                    // Once any purchase has state 2 the value stays 2, whatever the later
                    // purchases are.
                    if (purchase.getPurchaseState() == 2) status = 2;
                }
                int finalStatus = status;
                new Handler(Looper.getMainLooper()).post(
                        () -> reportCodeResult(callback, finalStatus));
            } else {
                Prefs.setUpgradeActive(false);
                new Handler(Looper.getMainLooper()).post(
                        () -> reportSuccess(callback));
            }
        } else {
            new Handler(Looper.getMainLooper()).post(
                    () -> reportBillingUnavailable(callback));
        }
    }

    private static void reportCodeResult(StatusCallback callback, int code) {
        callback.onStatus(code, 0);
    }

    private static void reportSuccess(StatusCallback callback) {
        callback.onStatus(0, 0);
    }

    private static void reportBillingUnavailable(StatusCallback callback) {
        callback.onStatus(0, 6);
    }

    /**
     * Receives the in-app result as (result, status). Only (2, 0), a successful query where some
     * in-app purchase had state 2, goes back to the caller as is. Every other outcome, including
     * (0, 6) and (0, 0), is replaced by the subscription query's result; for example, in-app (-1,
     * 0) runs querySubs and its (0, 0) reaches the caller.
     */
    private void onSubsResult(StatusCallback callback, int result, int status) {
        if (status != 0 || result != 2) {
            querySubs((status2, result2) ->
                    forwardResult(callback, status2, result2));
        } else {
            callback.onStatus(result, status);
        }
    }

    private static void forwardResult(StatusCallback callback, int status, int result) {
        callback.onStatus(status, result);
    }

    /**
     * State 1 purchases are acknowledged if needed and then applied. Any other state clears the
     * upgrade or subscription flag for that product and leaves stars untouched. Only the first
     * product id of a purchase is checked.
     */
    private void processPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                // handlePurchase waits for the acknowledgement; if it returns a code other than 0,
                // the purchase is left unapplied.
                billingClient.acknowledgePurchase(AcknowledgeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build(),
                        result -> onAcknowledged(purchase, result));
            } else {
                handlePurchase(purchase);
            }
        } else {
            if ("premiumupgrade".equals(purchase.getProducts().get(0))) {
                Prefs.setUpgradeActive(false);
            } else if ("premiumsubscription".equals(purchase.getProducts().get(0))) {
                Prefs.setSubscriptionActive(false);
            }
        }
    }

    private void onAcknowledged(Purchase purchase, BillingResult result) {
        if (result.getResponseCode() == 0) {
            handlePurchase(purchase);
        }
    }

    private void handlePurchase(Purchase purchase) {
        if ("premiumupgrade".equals(purchase.getProducts().get(0))) {
            Prefs.setUpgradeActive(true);

        } else if ("premiumsubscription".equals(purchase.getProducts().get(0))) {
            Prefs.setSubscriptionActive(true);

        } else if ("stars25k".equals(purchase.getProducts().get(0))) {

            // Credits stars only when this token differs from the last one credited, so one
            // purchase seen by both the update listener and a query is not paid twice; only one
            // token is remembered. Example: quantity 2 adds 50000 stars.
            if (!Prefs.getString("lastStars25kPurchaseToken", "").equals(purchase.getPurchaseToken())) {
                LessonTracker.addStars(25000 * purchase.getQuantity());
                Prefs.putString("lastStars25kPurchaseToken", purchase.getPurchaseToken());
            }

            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            // Consuming lets the item be bought again; the outcome is ignored, and the stored
            // token keeps a repeated delivery from crediting again.
            billingClient.consumeAsync(consumeParams, (result, purchaseToken) -> ignoreConsume(result, purchaseToken));
        }
    }

    private static void ignoreConsume(BillingResult result, String purchaseToken) {
        // no-op
    }

    public interface IntCallback {
        void onResult(int result);
    }

    public interface PurchasesCallback {
        void onPurchases(int result, List purchases);
    }

    /**
     * purchaseCount carries -1, 0 or 2 as set by the query handlers rather than a count; status is
     * 0 on success and 6 when a query failed.
     */
    public interface StatusCallback {
        void onStatus(int purchaseCount, int status);
    }
}
