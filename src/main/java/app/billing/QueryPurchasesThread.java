/*
 * Thread that gathers in-app and subscription purchase history into one list and hands the list,
 * with a success flag, to a callback.
 */
package app.billing;

import android.util.Log;

import java.util.ArrayList;

public class QueryPurchasesThread extends Thread {
    
        public final PurchaseManager manager;
        public final PurchaseManager.PurchaseQueryListener callback;

        public QueryPurchasesThread(PurchaseManager manager, PurchaseManager.PurchaseQueryListener callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void run() {
            final ArrayList purchases = new ArrayList<>();
            // The queries run inside a runnable posted to the manager's handler, so they execute
            // on that handler's thread, not on this one.
            manager.handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("IABv3", "onBillingSetupFinished: not started2");
                    Log.e("IABv3", "onBillingSetupFinished: not started3" + String.valueOf(purchases));
                    // Because of ||, subscriptions are queried only when the in-app query returns
                    // false; either true result makes the flag true.
                    callback.onPurchasesQueried(manager.queryPurchaseHistory("inapp", purchases) || manager.queryPurchaseHistory("subs", purchases), purchases);
                    Log.e("IABv3", "onBillingSetupFinished: not started4" + String.valueOf(purchases));
                }
            });
        }
    }
