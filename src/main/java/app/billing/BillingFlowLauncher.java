/*
 * Receives the SKU details that a PurchaseManager fetched and opens the billing purchase screen
 * for the first SKU on the stored activity. It returns without doing anything when the manager is
 * not ready or the activity is missing or finishing. When no SKU came back, it reports a failed
 * purchase to the manager's observer instead of opening the purchase screen.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.List;

public class BillingFlowLauncher implements PurchaseManager.SkuDetailsListener {
    public final PurchaseManager manager;
    public final Activity activity;

    public BillingFlowLauncher(PurchaseManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }
    
    @Override
    public void onSkuDetailsReceived(List<SkuDetails> list) {
        PurchaseManager manager = this.manager;
        WeakReference<Activity> weakReference = new WeakReference<>(this.activity);
        // launchBillingFlow logic starts here
        Activity activity = (Activity) weakReference.get(); // got activity ref
        // All three checks must pass before the billing client is used, because a finishing
        // activity cannot host the purchase screen.
        if (!manager.isReady() || activity == null || activity.isFinishing()) {
            return;
        }
        if (list == null || list.isEmpty()) {
            PurchaseManager.PurchaseObserver purchaseObserver = manager.listener;
            if (purchaseObserver != null) {
                // The observer is treated as a ControllerObserver, so any other PurchaseObserver
                // type here would throw ClassCastException.
                ControllerObserver observer = (ControllerObserver) purchaseObserver;
                // The failure is reported, with false and -1, only while the controller is
                // connected and has a billing manager; otherwise the empty list is silently
                // ignored.
                if (observer.controller.state.connected && observer.controller.billingManager != null) {
                    observer.controller.notifyPurchaseFinished(false, -1);
                }
                return;
            }
            return;
        }
        Log.v("IABv3", "launchBillingFlow: 1" + String.valueOf(list.get(0)));
        Log.v("IABv3", "launchBillingFlow: 3" + list);
        BillingClient billingClient = manager.billingClient;
        // Only the first SKU is purchased; later SKUs in the received list are dropped.
        SkuDetails firstSku = list.get(0);
        /*
        This the purchase intent builder
         */
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(firstSku).build();
        // A failure comes back here and, once, through onPurchasesUpdated, which tells the
        // observer.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);

        Log.v("IABv3", "launchBillingFlow: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
    }
}
