package app.billing;

import android.util.Log;

import app.playlist2.FileUtils;

import f.b.a.a.g_2;

public class AcknowledgeCallback implements f.b.a.a.b {
    public final PurchaseManager manager;
    public final PurchaseResult purchase;

    public AcknowledgeCallback(PurchaseManager manager, PurchaseResult purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void a(g_2 result) {
        Log.v("IABv3", "acknowledgePurchase: " + result.a + ", " + result.b);
        switch (result.a) {
            case 0:
                if (manager.listener != null) {
                    PurchaseController controller = ((ControllerObserver) manager.listener).controller;
                    if (controller.billingManager != null) {
                        if (PurchaseController.ACTIVE_SUB_ADFREE.equals(purchase.sku)) {
                            FileUtils.savePrefBoolean("adRemoved", true);
                            controller.state.adRemoved = true;
                        }

                        controller.notifyStateChanged();
                        controller.notifyPurchaseFinished(true, 0);
                    }
                }
                break;

            default:
                if (manager.listener != null) {
                    PurchaseController controller = ((ControllerObserver) manager.listener).controller;
                    if (controller.state.connected && controller.billingManager != null) {
                        controller.notifyPurchaseFinished(false, result.a);
                    }
                }
        }
    }
}
