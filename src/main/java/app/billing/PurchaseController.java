/*
 * Holds the app's ad-removal purchase state and drives the Play billing flow through a
 * PurchaseManager. The adRemoved flag lives both in the preferences and in state, and each change
 * writes the preference first and then tells listeners through notifyStateChanged.
 * restorePurchases and launchPurchaseFlow do nothing until the purchase query started by connect
 * marks state.connected. Purchase outcomes come back from PurchaseManager and AcknowledgeCallback
 * through notifyPurchaseFinished, tagged with the request code of the last launch.
 */
package app.billing;

import android.app.Activity;
import android.view.View;

import app.context.AppContext;
import app.playlist2.FileUtils;

import com.android.billingclient.api.BillingClient;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import player.videoplayer.xdplayer.R;

public class PurchaseController {
    /**
     * The manager's BillingClient stays null until connect builds it, so isReady reports false
     * before that.
     */
    public PurchaseManager billingManager = new PurchaseManager();
    /**
     * Each registered listener gets every state change and purchase result, in list order.
     */
    public LinkedList<PurchaseFlowListener> listeners = new LinkedList<>();
    /**
     * Set by launchPurchaseFlow and echoed back with each purchase result, so a result carries the
     * code of the latest launch, or 0 before any launch.
     */
    public int requestCode;
    public boolean setupStarted;
    public final PurchaseState state = new PurchaseState();

    public PurchaseController() {
        if(billingManager != null) {
            state.adRemoved = FileUtils.getPrefBoolean("adRemoved", false);
            notifyStateChanged();

            // The observer is attached only when ads are not yet removed; with a stored adRemoved
            // of true, manager.listener stays null and AcknowledgeCallback and failed updates
            // notify nobody.
            if(!state.adRemoved) {
                billingManager.listener = new ControllerObserver(this);
            }
        }
    }

    /**
     * Starts connecting with Google Play
     */
    public void connect() {
        // setupStarted is set before the context check, so once a call has thrown for a missing
        // context, later calls return without trying again.
        if (!setupStarted) {
            setupStarted = true;
            if (billingManager != null) {
                AppContext context = AppContext.instance;
                PurchaseManager.PurchaseQueryListener listener = new PurchaseManager.PurchaseQueryListener() {
                    @Override
                    public void onPurchasesQueried(boolean hasSubscription, List<PurchaseResult> list) {
                        if (billingManager != null) {
                            // Being connected here is what lets restorePurchases and
                            // launchPurchaseFlow proceed.
                            PurchaseController.this.state.connected = true;

                            // Query the SKU price
                            if(skuPrice == null) {
                                // skuPrice is static, so once a price has arrived later
                                // connections skip this request.
                                billingManager.querySkuDetailsAsync(Collections.singletonList(ACTIVE_SUB_ADFREE),
                                        "inapp", new PriceListener(PurchaseController.this));
                            }

                            // An owned ad-free SKU only sets adRemoved here; a missing one does
                            // not clear it, which is left to restorePurchases.
                            if(hasSubscription) {
                                for (PurchaseResult item : list) {
                                    // Set ad removed if the user has the subscription
                                    if (ACTIVE_SUB_ADFREE.equals(item.sku)) {
                                        FileUtils.savePrefBoolean("adRemoved", true);
                                        state.adRemoved = true;
                                    }
                                }
                            }

                            PurchaseController.this.notifyStateChanged();
                        }
                    }
                };
                if (context == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }
                // The manager itself is the purchases-updated listener, so results of launched
                // purchase flows arrive at its onPurchasesUpdated.
                BillingClient client = BillingClient.newBuilder(context).setListener(billingManager).enablePendingPurchases().build();
                billingManager.billingClient = client;
                BillingSetupListener setupListener = new BillingSetupListener(billingManager, listener);
                // Binds to the Play Store billing service; the result goes to setupListener.
                client.startConnection(setupListener);
            }
        }
    }

    /**
     * Restore google play purchases by
     * @param callback Notifies the called that restore is finished
     * @param anchor Will show results (snackbar / toast)
     */
    public void restorePurchases(final RestoreCallback callback, final View anchor) {
        // Without a connection the method returns without calling the callback, so a caller
        // waiting on onRestoreFinished gets no answer.
        if(billingManager != null && state.connected) {
            PurchaseManager.PurchaseQueryListener listener = new PurchaseManager.PurchaseQueryListener() {
                @Override
                public void onPurchasesQueried(boolean hasSubscription, List<PurchaseResult> list) {
                    if(billingManager != null) {
                        if (hasSubscription) {
                            // Example: a query returning one purchase with sku
                            // lifetime_subscription clears this flag and takes the success branch;
                            // a successful query with an empty list keeps it true and reports not
                            // purchased.
                            boolean isNotRestoredSub = true;
                            for (PurchaseResult item : list) {
                                if (ACTIVE_SUB_ADFREE.equals(item.sku)) {
                                    isNotRestoredSub = false;
                                    break;
                                }
                            }

                            // Purchased SKU not found. Showing ads again
                            if (isNotRestoredSub) {
                                // Show restore fail msg
                                if (anchor != null) {
                                    FileUtils.showSnackbarText(anchor, AppContext.application.getString(R.string.pro_restore_not_purchased,
                                            AppContext.application.getString(R.string.app_name)));
                                } else
                                    FileUtils.showToastMessage(AppContext.application, AppContext.application.getString(R.string.pro_restore_not_purchased,
                                            AppContext.application.getString(R.string.app_name)));

                                // Only a flag that was set is cleared, so listeners are not
                                // notified when nothing changed.
                                if (state.adRemoved) {
                                    FileUtils.savePrefBoolean("adRemoved", false);
                                    state.adRemoved = false;
                                    PurchaseController.this.notifyStateChanged();
                                }
                            }
                            // Has the purchased SKU. Enabling no ads
                            else {
                                if (anchor != null) {
                                    FileUtils.showSnackbar(anchor, R.string.restore_success);
                                } else
                                    FileUtils.showToastResource(R.string.restore_success);

                                if (!state.adRemoved) {
                                    FileUtils.savePrefBoolean("adRemoved", true);
                                    state.adRemoved = true;
                                    PurchaseController.this.notifyStateChanged();
                                }
                            }
                        }
                        // Playstore query of owned items failed
                        else {
                            if (anchor != null) {
                                FileUtils.showSnackbar(anchor, R.string.restore_failed);
                            } else
                                FileUtils.showToastResource(R.string.restore_failed);
                        }

                        // The callback receives the query outcome, not whether the ad-free SKU was
                        // found.
                        if (callback != null) {
                            callback.onRestoreFinished(hasSubscription);
                        }
                    }
                }
            };

            // If the client is not ready the listener never runs, so neither a message nor the
            // callback follows.
            if(billingManager.isReady())
                new QueryPurchasesThread(billingManager, listener).start();
        }
    }

    public void launchPurchaseFlow(Activity activity, final int requestCode) {
        if(billingManager != null && state.connected) {
            this.requestCode = requestCode;
            // Start Google Play purchase
            billingManager.querySkuDetailsAsync(Collections.singletonList(ACTIVE_SUB_ADFREE), "inapp",
                    new BillingFlowLauncher(billingManager, activity));
        }
    }

    /**
     * Called from PurchaseManager and AcknowledgeCallback; resultCode is the billing response
     * code, 0 on success.
     */
    public void notifyPurchaseFinished(boolean success, int resultCode) {
        for(PurchaseFlowListener listener : listeners) {
            listener.onPurchaseFinished(requestCode, success, resultCode);
        }
    }

    /**
     * Reads the stored ad-removal flag into state again and tells the listeners, for a screen that
     * needs the current state before it binds.
     */
    public void refresh() {
        state.adRemoved = FileUtils.getPrefBoolean("adRemoved", false);
        notifyStateChanged();
    }

    public void notifyStateChanged() {
        for(PurchaseFlowListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public static class PurchaseState {
        public boolean connected;
        public boolean adRemoved;

        public PurchaseState() {
        }
    }

    public interface PurchaseFlowListener {
        void onStateChanged(PurchaseState state);
        void onPurchaseFinished(int requestCode, boolean success, int resultCode);
    }

    public interface RestoreCallback {
        void onRestoreFinished(boolean success);
    }

    /**
     * The product id matched in each owned-purchase scan and requested for both the price and the
     * purchase flow.
     */
    public final static String ACTIVE_SUB_ADFREE = "lifetime_subscription";
    /**
     * Shared by all controllers; null until the first price answer arrives.
     */
    public static String skuPrice;
}
