package app.billing;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import f.b.a.a.b0;
import f.b.a.a.c;
import f.b.a.a.c0;
import f.b.a.a.d_2;
import f.b.a.a.g_2;
import f.b.a.a.h_2;
import f.b.a.a.i_2;
import f.b.a.a.j_2;
import f.b.a.a.k_2;
import f.b.a.a.m_2;
import f.b.a.a.o_2;
import f.b.a.a.t;
import f.b.a.a.v;
import f.b.a.a.y;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PurchaseManager implements i_2 {
    public c billingClient;
    public PurchaseObserver listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PurchaseManager() {
    }

    public boolean queryPurchaseHistory(String skuType, List<PurchaseResult> outResults) {
        d_2 client = (d_2) billingClient;
        h_2.a result;
        if (!client.a()) {
            result = new h_2.a(t.l, null);
        } else if (TextUtils.isEmpty(skuType)) {
            f.e.b.b.i.h.a.b("BillingClient", "Please provide a valid SKU type.");
            result = new h_2.a(t.f, null);
        } else {
            // Query owned purchases, waiting at most five seconds
            Future future = client.e(new m_2(client, skuType), 5000L, null);
            try {
                result = (h_2.a) future.get(5000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | CancellationException e) {
                result = new h_2.a(t.m, null);
            } catch (Exception e) {
                result = new h_2.a(t.j, null);
            }
        }
        if (result.b.a == 0) {
            List<h_2> purchases = result.a;
            if (purchases != null && purchases.size() > 0) {
                for (h_2 purchase : purchases) {
                    Log.v("IABv3", "queryHistory: " + purchase.b() + "=" + (purchase.c.optInt("purchaseState", 1) == 4 ? 2 : 1));
                    // A raw purchase state of 4 is not counted as purchased
                    if (purchase.c.optInt("purchaseState", 1) != 4) {
                        PurchaseResult item = new PurchaseResult();
                        item.token = purchase.a();
                        item.sku = purchase.b();
                        item.purchaseTime = purchase.c.optLong("purchaseTime");
                        item.orderId = purchase.c.optString("orderId");
                        outResults.add(item);
                    }
                }
            }

            return true;
        } else {
            Log.e("IABv3", "queryHistory: " + result.b.a + ", " + result.b.b);
            return false;
        }
    }

    public void querySkuDetailsAsync(List<String> skuList, String skuType, SkuDetailsListener listener) {
        if (this.isReady()) {
            c client = this.billingClient;
            ArrayList<String> skus = new ArrayList<>(skuList);
            if (skuType == null) {
                throw new IllegalArgumentException("SKU type must be set");
            }
            k_2 responseListener = new k_2() {

            };
            d_2 clientImpl = (d_2) client;
            if (!clientImpl.a()) {
                g_2 result = t.l;
            } else if (TextUtils.isEmpty(skuType)) {
                f.e.b.b.i.h.a.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
                g_2 result = t.f;
            } else {
                ArrayList<v> skuParams = new ArrayList<>();
                for (String sku : skus) {
                    if (TextUtils.isEmpty(sku)) {
                        throw new IllegalArgumentException("SKU must be set.");
                    }
                    skuParams.add(new v(sku));
                }
                Future future = clientImpl.e(new o_2(clientImpl, skuType, skuParams, responseListener), 30000L, new y(responseListener));
                if (future != null) {
                    return;
                }

                clientImpl.b();
            }

            listener.onSkuDetailsReceived(null);
        }
    }

    public void d(g_2 result, List<h_2> purchases) {
        Log.v("IABv3", "onPurchasesUpdated: " + result.a + ", " + result.b);
        switch (result.a) {
            case 0:
                if (purchases != null && purchases.size() > 0) {
                    Iterator purchase = purchases.iterator();

                    while (purchase.hasNext()) {
                        h_2 res = (h_2) purchase.next();
                        PurchaseResult purchaseResult = new PurchaseResult();
                        purchaseResult.orderId = res.c.optString("orderId");
                        purchaseResult.purchaseTime = res.c.optLong("purchaseTime");
                        purchaseResult.sku = res.b();
                        purchaseResult.token = res.a();
                        this.acknowledgePurchase(res, purchaseResult);
                    }
                }
                break;
            default:
                if (this.listener != null) {
                    PurchaseController controller = ((ControllerObserver) this.listener).controller;
                    if (controller.state.connected && controller.billingManager != null) {
                        controller.notifyPurchaseFinished(false, result.a);
                    }
                }
        }

    }

    /**
     * Acknowledges the purchase with the billing client
     */
    private void acknowledgePurchase(h_2 data, final PurchaseResult purchase) {
        c billingClient = this.billingClient;
        String token = data.a();
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        f.b.a.a.a params = new f.b.a.a.a();
        params.a = token;
        AcknowledgeCallback callback = new AcknowledgeCallback(this, purchase);
        d_2 client = (d_2) billingClient;
        g_2 result;
        if (!client.a()) {
            result = t.l;
        } else if (TextUtils.isEmpty(params.a)) {
            f.e.b.b.i.h.a.b("BillingClient", "Please provide a valid purchase token.");
            result = t.i;
        } else if (!client.l) {
            result = t.b;
        } else {
            if (client.e(new b0(client, params, callback), 30000L, new c0(callback)) != null) {
                return;
            }

            result = client.b();
        }

        callback.a(result);
    }

    public final boolean isReady() {
        c billingClient = this.billingClient;
        return billingClient != null && billingClient.a();
    }

    public interface SkuDetailsListener {
        void onSkuDetailsReceived(List<j_2> results);
    }

    public interface PurchaseQueryListener {
        void onPurchasesQueried(boolean success, List<PurchaseResult> results);
    }

    public interface PurchaseObserver {
    }
}
