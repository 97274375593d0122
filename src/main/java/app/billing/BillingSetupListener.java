/*
 * Handles the billing client's connection result. On success it starts a QueryPurchasesThread that
 * reports owned purchases to the stored callback; on any other response it only logs. Disconnects
 * are ignored, so nothing here reconnects.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class BillingSetupListener implements BillingClientStateListener {

        public final PurchaseManager manager;
        public final PurchaseManager.PurchaseQueryListener callback;

        public BillingSetupListener(PurchaseManager manager, PurchaseManager.PurchaseQueryListener callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Response code 0 is the billing library's OK code; any other code means setup failed.
            if(billingResult.getResponseCode() == 0) {
                PurchaseManager manager = this.manager;
                PurchaseManager.PurchaseQueryListener callback = this.callback;
                if(manager.isReady()) {
                    QueryPurchasesThread thread = new QueryPurchasesThread(manager, callback);
                    thread.start();
                }
                // This log runs after every successful setup, whether or not the thread was
                // started.
                Log.e("IABv3", "onBillingSetupFinished: not started");
            } else {
                Log.e("IABv3", "onBillingSetupFinished: not prepared");
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
        }
    }
