/*
 * Wraps the Play BillingClient: it answers owned-purchase and SKU-detail queries and receives
 * purchase updates, which it acknowledges one by one. The client is built and assigned by
 * PurchaseController.connect, so isReady, and with it querySkuDetailsAsync, stays inactive until
 * then. Each purchase is copied into a PurchaseResult holding only its first SKU. Results reach
 * the controller through the listener field, which must be a ControllerObserver, and SKU details
 * are handed to their listener on the main thread through handler.
 */
package app.billing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener {
    public BillingClient billingClient;
    public PurchaseObserver listener;
    /**
     * Bound to the main looper at construction, so posted work runs on the UI thread whichever
     * thread the manager was made on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PurchaseManager() {
    }

    /**
     * Appends to outResults without clearing it and returns true for an OK response even when
     * nothing is owned; false means the query itself failed and outResults is left unchanged.
     */
    public boolean queryPurchaseHistory(String skuType, List<PurchaseResult> outResults) {
        // Query owned purchases (the client waits at most five seconds)
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        if (result.getBillingResult().getResponseCode() == 0) {
            List<Purchase> purchases = result.getPurchasesList();
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    Log.v("IABv3", "queryHistory: " + purchase.getSkus().get(0) + "=" + purchase.getPurchaseState());
                    // A raw purchase state of 4 (PENDING) is not counted as purchased
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                        PurchaseResult item = new PurchaseResult();
                        item.token = purchase.getPurchaseToken();
                        // Only the first SKU is kept, so a purchase covering several products is
                        // matched by its first one only.
                        item.sku = purchase.getSkus().get(0);
                        item.purchaseTime = purchase.getPurchaseTime();
                        item.orderId = purchase.getOrderId();
                        outResults.add(item);
                    }
                }
            }

            return true;
        } else {
            Log.e("IABv3", "queryHistory: " + result.getBillingResult().getResponseCode() + ", " + result.getBillingResult().getDebugMessage());
            return false;
        }
    }

    /**
     * When the client is not ready this returns without a request, so the listener never hears
     * back; the SKU type is checked only once ready.
     */
    public void querySkuDetailsAsync(List<String> skuList, String skuType, SkuDetailsListener listener) {
        if (this.isReady()) {
            BillingClient client = this.billingClient;
            // The request gets its own copy of the ids.
            ArrayList<String> skus = new ArrayList<>(skuList);
            if (skuType == null) {
                throw new IllegalArgumentException("SKU type must be set");
            }
            // The client answers every request here, failures with a null list, on its own worker
            // thread: the answer is handed on on the main thread, where the listeners show dialogs.
            SkuDetailsResponseListener responseListener = new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> list) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSkuDetailsReceived(list);
                        }
                    });
                }
            };
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(), responseListener);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.v("IABv3", "onPurchasesUpdated: " + result.getResponseCode() + ", " + result.getDebugMessage());
        switch (result.getResponseCode()) {
            case 0:
                // An OK result with no purchases notifies nobody, so listeners get neither success
                // nor failure.
                if (purchases != null && purchases.size() > 0) {
                    Iterator purchase = purchases.iterator();

                    while (purchase.hasNext()) {
                        Purchase res = (Purchase) purchase.next();
                        PurchaseResult purchaseResult = new PurchaseResult();
                        purchaseResult.orderId = res.getOrderId();
                        purchaseResult.purchaseTime = res.getPurchaseTime();
                        purchaseResult.sku = res.getSkus().get(0);
                        purchaseResult.token = res.getPurchaseToken();
                        // Success is reported only after the acknowledgement answers, through
                        // AcknowledgeCallback, not here.
                        this.acknowledgePurchase(res, purchaseResult);
                    }
                }
                break;
            // Every non-OK code, a user cancel among them, reaches listeners as a failed purchase
            // with that code, but only while the controller is connected.
            default:
                if (this.listener != null) {
                    PurchaseController controller = ((ControllerObserver) this.listener).controller;
                    if (controller.state.connected && controller.billingManager != null) {
                        controller.notifyPurchaseFinished(false, result.getResponseCode());
                    }
                }
        }

    }

    /**
     * Acknowledges the purchase with the billing client
     */
    private void acknowledgePurchase(Purchase data, final PurchaseResult purchase) {
        BillingClient billingClient = this.billingClient;
        String token = data.getPurchaseToken();
        // A null token throws instead of sending the request, so no acknowledgement and no result
        // reach the listeners for that purchase.
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
        AcknowledgeCallback callback = new AcknowledgeCallback(this, purchase);
        // The client reports every outcome, failures included, to the callback.
        billingClient.acknowledgePurchase(params, callback);
    }

    /**
     * True only once connect has assigned a client and that client reports itself connected.
     */
    public final boolean isReady() {
        BillingClient billingClient = this.billingClient;
        return billingClient != null && billingClient.isReady();
    }

    public interface SkuDetailsListener {
        void onSkuDetailsReceived(List<SkuDetails> results);
    }

    public interface PurchaseQueryListener {
        void onPurchasesQueried(boolean success, List<PurchaseResult> results);
    }

    public interface PurchaseObserver {
    }
}
