package app.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.View;

import app.context.AppContext;
import app.playlist2.FileUtils;

import f.b.a.a.d_2;
import f.b.a.a.g_2;
import f.b.a.a.s;
import f.b.a.a.t;
import f.b.a.a.w;
import f.b.a.a.x;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import player.videoplayer.xdplayer.R;

public class PurchaseController {
    public PurchaseManager billingManager = new PurchaseManager();
    public LinkedList<PurchaseFlowListener> listeners = new LinkedList<>();
    public int requestCode;
    public boolean setupStarted;
    public final PurchaseState state = new PurchaseState();

    public PurchaseController() {
        if(billingManager != null) {
            state.adRemoved = FileUtils.getPrefBoolean("adRemoved", false);
            notifyStateChanged();

            if(!state.adRemoved) {
                billingManager.listener = new ControllerObserver(this);
            }
        }
    }

    /**
     * Starts connecting with Google Play
     */
    public void connect() {
        if (!setupStarted) {
            setupStarted = true;
            if (billingManager != null) {
                AppContext context = AppContext.instance;
                PurchaseManager.PurchaseQueryListener listener = new PurchaseManager.PurchaseQueryListener() {
                    @Override
                    public void onPurchasesQueried(boolean hasSubscription, List<PurchaseResult> list) {
                        if (billingManager != null) {
                            PurchaseController.this.state.connected = true;

                            // Query the SKU price
                            if(skuPrice == null) {
                                billingManager.querySkuDetailsAsync(Collections.singletonList(ACTIVE_SUB_ADFREE),
                                        "inapp", new PriceListener(PurchaseController.this));
                            }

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
                d_2 client = new d_2(null, context, billingManager);
                billingManager.billingClient = client;
                BillingSetupListener setupListener = new BillingSetupListener(billingManager, listener);
                g_2 result;
                if (client.a()) {
                    f.e.b.b.i.h.a.a("BillingClient", "Service connection is valid. No need to re-initialize.");
                    result = t.k;
                } else {
                    int clientState = client.a_4;
                    if (clientState == 1) {
                        f.e.b.b.i.h.a.b("BillingClient",
                                "Client is already in the process of connecting to billing service.");
                        result = t.d;
                    } else if (clientState == 3) {
                        f.e.b.b.i.h.a.b("BillingClient",
                                "Client was already closed and can't be reused. Please create another instance.");
                        result = t.l;
                    } else {
                        client.a_4 = 1;
                        // Register the receiver for purchase updates once
                        x broadcastManager = client.d;
                        w receiver = broadcastManager.b;
                        Context receiverContext = broadcastManager.a_4;
                        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        if (!receiver.b) {
                            receiverContext.registerReceiver(receiver.c.b, filter);
                            receiver.b = true;
                        }
                        f.e.b.b.i.h.a.a("BillingClient", "Starting in-app billing setup.");
                        client.g = new s(client, setupListener);
                        // Bind to the Play Store billing service
                        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        intent.setPackage("com.android.vending");
                        List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                        if (services != null && !services.isEmpty()) {
                            ServiceInfo serviceInfo = services.get(0).serviceInfo;
                            if (serviceInfo != null) {
                                String packageName = serviceInfo.packageName;
                                String className = serviceInfo.name;
                                String message;
                                if ("com.android.vending".equals(packageName) && className != null) {
                                    ComponentName component = new ComponentName(packageName, className);
                                    Intent bindIntent = new Intent(intent);
                                    bindIntent.setComponent(component);
                                    bindIntent.putExtra("playBillingLibraryVersion", client.b);
                                    if (client.e.bindService(bindIntent, client.g, 1)) {
                                        f.e.b.b.i.h.a.a("BillingClient", "Service was bonded successfully.");
                                        return;
                                    }
                                    message = "Connection to Billing service is blocked.";
                                } else {
                                    message = "The device doesn't have valid Play Store.";
                                }
                                f.e.b.b.i.h.a.b("BillingClient", message);
                            }
                        }
                        client.a_4 = 0;
                        f.e.b.b.i.h.a.a("BillingClient", "Billing service unavailable on device.");
                        result = t.c;
                    }
                }
                setupListener.a(result);
            }
        }
    }

    /**
     * Restore google play purchases by
     * @param callback Notifies the called that restore is finished
     * @param anchor Will show results (snackbar / toast)
     */
    public void restorePurchases(final RestoreCallback callback, final View anchor) {
        if(billingManager != null && state.connected) {
            PurchaseManager.PurchaseQueryListener listener = new PurchaseManager.PurchaseQueryListener() {
                @Override
                public void onPurchasesQueried(boolean hasSubscription, List<PurchaseResult> list) {
                    if(billingManager != null) {
                        if (hasSubscription) {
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

                        if (callback != null) {
                            callback.onRestoreFinished(hasSubscription);
                        }
                    }
                }
            };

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

    public void notifyPurchaseFinished(boolean success, int resultCode) {
        for(PurchaseFlowListener listener : listeners) {
            listener.onPurchaseFinished(requestCode, success, resultCode);
        }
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

    public final static String ACTIVE_SUB_ADFREE = "lifetime_subscription";
    public static String skuPrice;
}
