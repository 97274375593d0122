/*
 * Receives the billing client's answer to acknowledging one purchase and turns it into controller
 * updates. PurchaseManager creates it with the purchase being acknowledged. A success for the
 * ad-free SKU stores the adRemoved preference and state before listeners hear of it, and any other
 * code is passed on as a failed purchase.
 */
package app.billing;

import android.util.Log;

import app.playlist2.FileUtils;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
    public final PurchaseManager manager;
    public final PurchaseResult purchase;

    public AcknowledgeCallback(PurchaseManager manager, PurchaseResult purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        Log.v("IABv3", "acknowledgePurchase: " + result.getResponseCode() + ", " + result.getDebugMessage());
        // Code 0 is the Play Billing OK response; every non-zero code takes the failure branch,
        // with that code passed on.
        switch (result.getResponseCode()) {
            case 0:
                if (manager.listener != null) {
                    // The cast expects a ControllerObserver; any other PurchaseObserver
                    // implementation would throw ClassCastException here.
                    PurchaseController controller = ((ControllerObserver) manager.listener).controller;
                    if (controller.billingManager != null) {
                        if (PurchaseController.ACTIVE_SUB_ADFREE.equals(purchase.sku)) {
                            FileUtils.savePrefBoolean("adRemoved", true);
                            controller.state.adRemoved = true;
                        }

                        // State goes out first, so listeners already see adRemoved set when the
                        // success call arrives.
                        controller.notifyStateChanged();
                        controller.notifyPurchaseFinished(true, 0);
                    }
                }
                break;

            default:
                if (manager.listener != null) {
                    PurchaseController controller = ((ControllerObserver) manager.listener).controller;
                    if (controller.state.connected && controller.billingManager != null) {
                        controller.notifyPurchaseFinished(false, result.getResponseCode());
                    }
                }
        }
    }
}
