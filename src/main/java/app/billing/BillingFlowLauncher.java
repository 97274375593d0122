package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProxyBillingActivity;

import f.b.a.a.f0;
import f.b.a.a.g0;
import f.b.a.a.t;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launches the purchase flow for the first received SKU. Any non-zero result is reported to the
 * observer as a failed purchase.
 */
public class BillingFlowLauncher implements PurchaseManager.SkuDetailsListener {
    public final PurchaseManager manager;
    public final Activity activity;

    public BillingFlowLauncher(PurchaseManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }
    
    @Override
    public void onSkuDetailsReceived(List<f.b.a.a.j_2> list) {
        PurchaseManager manager = this.manager;
        WeakReference<Activity> weakReference = new WeakReference<>(this.activity);
        // launchBillingFlow logic starts here
        Activity activity = (Activity) weakReference.get(); // got activity ref
        // If the manager is not ready or the activity is gone or finishing, nothing is launched
        // and the observer is not told.
        if (!manager.isReady() || activity == null || activity.isFinishing()) {
            return;
        }
        // A null or empty list is reported as a failure with code -1. This happens only when
        // controller.state.a is true and a billingManager exists.
        if (list == null || list.isEmpty()) {
            PurchaseManager.PurchaseObserver purchaseObserver = manager.listener;
            if (purchaseObserver != null) {
                // The observer must be a ControllerObserver; any other implementation throws
                // ClassCastException.
                ControllerObserver observer = (ControllerObserver) purchaseObserver;
                if (observer.controller.state.a && observer.controller.billingManager != null) {
                    observer.controller.notifyPurchaseFinished(false, -1);
                }
                return;
            }
            return;
        }
        Log.v("IABv3", "launchBillingFlow: 1" + String.valueOf(list.get(0)));
        Log.v("IABv3", "launchBillingFlow: 3" + list);
        f.b.a.a.c billingClient = manager.billingClient;
        // Only the first SKU is purchased
        f.b.a.a.j_2 firstSku = list.get(0);
        // Later SKUs in the received list are dropped, so skuList holds exactly one entry.
        ArrayList<f.b.a.a.j_2> skuList = new ArrayList<>();
        skuList.add(firstSku);
        if (skuList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        // Check each product description
        int size = skuList.size();
        for (int i = 0; i < size; i++) {
            f.b.a.a.j_2 sku = skuList.get(i);
            if (sku == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        // If SKU > 1, make sure SKU are in same family
        if (skuList.size() > 1) {
            f.b.a.a.j_2 skuDetails = skuList.get(0);
            String type = skuDetails.b();
            int count = skuList.size();
            for (int i = 0; i < count; i++) {
                f.b.a.a.j_2 skuDetails2 = skuList.get(i);
                // If "play_pass_subs" appears on either side, that pair is exempt from the type
                // and package-name checks.
                if (!type.equals("play_pass_subs") && !skuDetails2.b().equals("play_pass_subs") && !type.equals(skuDetails2.b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            String packageName = skuDetails.c();
            int count2 = skuList.size();
            for (int i2 = 0; i2 < count2; i2++) {
                f.b.a.a.j_2 skuDetails3 = skuList.get(i2);
                if (!type.equals("play_pass_subs") && !skuDetails3.b().equals("play_pass_subs") && !packageName.equals(skuDetails3.c())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }
        /*
        This the purchase intent builder
         */
        f.b.a.a.f_2 params = new f.b.a.a.f_2();
        // The flag is true only when the first SKU's c() string is non-empty. Every other field is
        // null, 0 or false, so this flag alone can make the extra-params check below true.
        params.a = !skuList.get(0).c().isEmpty();
        params.b = null;
        params.e = null;
        params.c = null;
        params.d = null;
        params.f = 0;
        params.g = skuList;
        params.h = false;

        f.b.a.a.d_2 client = (f.b.a.a.d_2) billingClient;
        f.b.a.a.g_2 billingResult;
        // If client.a() is false, t.l is reported through onPurchasesUpdated and no request is
        // built.
        if (client.a()) {
            ArrayList skuDetailsList = new ArrayList();
            skuDetailsList.addAll(params.g);
            f.b.a.a.j_2 skuDetails = (f.b.a.a.j_2) skuDetailsList.get(0);
            String type = skuDetails.b();
            // A "subs" SKU needs client.h; without it, t.n is reported.
            if (type.equals("subs") && !client.h) {
                f.e.b.b.i.h.a.b("BillingClient", "Current client doesn't support subscriptions.");
                billingResult = t.n;
                ((PurchaseManager) client.d.b.a_4).onPurchasesUpdated(billingResult, null);
            } else {
                String str = params.c;
                if (str != null && !client.i) {
                    f.e.b.b.i.h.a.b("BillingClient", "Current client doesn't support subscriptions update.");
                    billingResult = t.o;
                    ((PurchaseManager) client.d.b.a_4).onPurchasesUpdated(billingResult, null);
                } else {
                    boolean hasExtraParams = true;
                    // Extra params means any of h, b, e, f or a is set.
                    if (!params.h && params.b == null && params.e == null && params.f == 0 && !params.a) {
                        hasExtraParams = false;
                    }
                    // Extra params need client.k; without it, t.g is reported.
                    if (hasExtraParams && !client.k) {
                        f.e.b.b.i.h.a.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                        billingResult = t.g;
                        ((PurchaseManager) client.d.b.a_4).onPurchasesUpdated(billingResult, null);
                    } else if (skuDetailsList.size() <= 1 || client.p) {
                        String skuNames = "";
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            String str2 = String.valueOf(skuNames);
                            String str3 = String.valueOf(skuDetailsList.get(i));
                            // Joins the SKUs with ", " and no trailing separator, e.g. two SKUs
                            // give "A, B".
                            skuNames = new StringBuilder(str2.length() + str3.length()).append(str2).append(str3).toString();
                            if (i < skuDetailsList.size() - 1) {
                                skuNames = String.valueOf(skuNames).concat(", ");
                            }
                        }
                        int length = String.valueOf(skuNames).length();
                        int length2 = type.length();
                        // 41 is the length of the two fixed pieces (28 + 13). It only sets the
                        // initial capacity.
                        f.e.b.b.i.h.a.a("BillingClient", new StringBuilder(length + 41 + length2).append("Constructing buy intent for ").append(skuNames).append(", item type: ").append(type).toString());
                        launch: {
                            Callable callable;
                            // With client.k the request goes as a Bundle through f0. Otherwise g0
                            // is used when params.c is set, else l_2.
                            if (client.k) {
                                boolean pendingSupported = client.l;
                                boolean pendingEnabled = client.q;
                                Bundle bundle = new Bundle();
                                bundle.putString("playBillingLibraryVersion", client.b);
                                // Optional keys are written only when set (non-empty or non-zero),
                                // so absent values leave no key in the bundle.
                                if (params.f != 0) {
                                    bundle.putInt("prorationMode", params.f);
                                }
                                if (!TextUtils.isEmpty(params.b)) {
                                    bundle.putString("accountId", params.b);
                                }
                                if (!TextUtils.isEmpty(params.e)) {
                                    bundle.putString("obfuscatedProfileId", params.e);
                                }
                                if (params.h) {
                                    bundle.putBoolean("vr", true);
                                }
                                if (!TextUtils.isEmpty(params.c)) {
                                    bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(params.c)));
                                }
                                if (!TextUtils.isEmpty(params.d)) {
                                    bundle.putString("oldSkuPurchaseToken", params.d);
                                }
                                if (!TextUtils.isEmpty((CharSequence) null)) {
                                    bundle.putString("oldSkuPurchaseId", null);
                                }
                                if (!TextUtils.isEmpty((CharSequence) null)) {
                                    bundle.putString("paymentsPurchaseParams", null);
                                }
                                // The pending-purchases flag is sent only when client.l and
                                // client.q are both true.
                                if (pendingSupported && pendingEnabled) {
                                    bundle.putBoolean("enablePendingPurchases", true);
                                }
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerIdTokenList = new ArrayList<>();
                                ArrayList<String> offerIdList = new ArrayList<>();
                                ArrayList<Integer> offerTypeList = new ArrayList<>();
                                int count = skuDetailsList.size();
                                boolean hasOfferIdTokens = false;
                                boolean hasOfferIds = false;
                                boolean hasOfferTypes = false;
                                // Each offer list gets one entry per SKU, even an empty one, so
                                // positions match skuDetailsList. A list is sent only if at least
                                // one entry is non-empty or non-zero.
                                for (int i = 0; i < count; i++) {
                                    f.b.a.a.j_2 skuDetailsX = (f.b.a.a.j_2) skuDetailsList.get(i);
                                    if (!skuDetailsX.b.optString("skuDetailsToken").isEmpty()) {
                                        skuDetailsTokens.add(skuDetailsX.b.optString("skuDetailsToken"));
                                    }
                                    String originalJson = skuDetailsX.a;
                                    String offerIdTokenX = "";
                                    // Malformed original JSON leaves the offer-id token empty
                                    // instead of failing the launch.
                                    try {
                                        offerIdTokenX = new JSONObject(originalJson).optString("offer_id_token");
                                    } catch (JSONException e) {
                                    }
                                    String offerId = skuDetailsX.b.optString("offer_id");
                                    int offerType = skuDetailsX.b.optInt("offer_type");
                                    offerIdTokenList.add(offerIdTokenX);
                                    hasOfferIdTokens |= !TextUtils.isEmpty(offerIdTokenX);
                                    offerIdList.add(offerId);
                                    hasOfferIds |= !TextUtils.isEmpty(offerId);
                                    offerTypeList.add(offerType);
                                    hasOfferTypes |= offerType != 0;
                                }
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                // Offer-id tokens need client.n. Without it, t.h is reported and
                                // break launch skips the request entirely.
                                if (hasOfferIdTokens) {
                                    if (client.n) {
                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokenList);
                                    } else {
                                        billingResult = t.h;
                                        ((PurchaseManager) client.d.b.a_4).onPurchasesUpdated(billingResult, null);
                                        break launch;
                                    }
                                }
                                if (hasOfferIds) {
                                    bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIdList);
                                }
                                if (hasOfferTypes) {
                                    bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypeList);
                                }
                                boolean hasPackageName;
                                if (!TextUtils.isEmpty(skuDetails.c())) {
                                    bundle.putString("skuPackageName", skuDetails.c());
                                    hasPackageName = true;
                                } else {
                                    hasPackageName = false;
                                }
                                if (!TextUtils.isEmpty((CharSequence) null)) {
                                    bundle.putString("accountName", null);
                                }
                                if (skuDetailsList.size() > 1) {
                                    // Only SKUs after the first go here; the first is sent as the
                                    // main SKU.
                                    ArrayList<String> additionalSkuList = new ArrayList<>(skuDetailsList.size() - 1);
                                    ArrayList<String> additionalSkuTypeList = new ArrayList<>(skuDetailsList.size() - 1);
                                    for (int i = 1; i < skuDetailsList.size(); i++) {
                                        additionalSkuList.add(((f.b.a.a.j_2) skuDetailsList.get(i)).a());
                                        additionalSkuTypeList.add(((f.b.a.a.j_2) skuDetailsList.get(i)).b());
                                    }
                                    bundle.putStringArrayList("additionalSkus", additionalSkuList);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypeList);
                                }
                                // If the launching intent carries PROXY_PACKAGE, its name and
                                // installed versionName are sent. A package that is not installed
                                // sends "package not found" as the version.
                                if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                    String stringExtra = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                    bundle.putString("proxyPackage", stringExtra);
                                    try {
                                        bundle.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        bundle.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                // The first matching rule wins: 15 for client.o with a package
                                // name, then 9 for client.l, 7 for params.h, else 6. For example,
                                // client.o true with no package name and client.l true gives 9.
                                int requestVersion = client.o && hasPackageName ? 15 : client.l ? 9 : params.h ? 7 : 6;
                                callable = new f0(client, requestVersion, skuDetails, type, params, bundle);
                            } else {
                                callable = (str != null ? new g0(client, params, skuDetails) : new f.b.a.a.l_2(client, skuDetails, type));
                            }
                            // Both the request and the wait use a 5000 ms limit. A timeout or
                            // cancellation reports t.m; any other exception reports t.l.
                            Future future = client.e(callable, 5000L, null);
                            try {
                                Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                int responseCode = f.e.b.b.i.h.a.d(response, "BillingClient");
                                String debugMessage = f.e.b.b.i.h.a.e(response, "BillingClient");
                                // A non-zero code goes to client.d rather than onPurchasesUpdated.
                                // On 0, BUY_INTENT is handed to ProxyBillingActivity and the
                                // result is t.k.
                                if (responseCode != 0) {
                                    // 52 = 41 fixed characters + 11, the longest int
                                    // ("-2147483648").
                                    f.e.b.b.i.h.a.b("BillingClient", new StringBuilder(52).append("Unable to buy item, Error response code: ").append(responseCode).toString());
                                    f.b.a.a.g_2 result = new f.b.a.a.g_2();
                                    result.a = responseCode;
                                    result.b = debugMessage;
                                    client.d(result);
                                    billingResult = result;
                                } else {
                                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                    intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                                    activity.startActivity(intent);
                                    billingResult = t.k;
                                }
                            } catch (TimeoutException | CancellationException e) {
                                int length3 = String.valueOf(skuNames).length();
                                // 68 is the length of both fixed pieces (50 + 18). It is capacity
                                // only.
                                f.e.b.b.i.h.a.b("BillingClient", new StringBuilder(length3 + 68).append("Time out while launching billing flow: ; for sku: ").append(skuNames).append("; try to reconnect").toString());
                                billingResult = t.m;
                                ((PurchaseManager) client.d.b.a_4).onPurchasesUpdated(billingResult, null);
                            } catch (Exception e) {
                                int length4 = String.valueOf(skuNames).length();
                                // 69 because "Exception" is one character longer than "Time out".
                                f.e.b.b.i.h.a.b("BillingClient", new StringBuilder(length4 + 69).append("Exception while launching billing flow: ; for sku: ").append(skuNames).append("; try to reconnect").toString());
                                billingResult = t.l;
                                ((PurchaseManager) client.d.b.a_4).onPurchasesUpdated(billingResult, null);
                            }
                        }
                    } else {
                        f.e.b.b.i.h.a.b("BillingClient", "Current client doesn't support multi-item purchases.");
                        billingResult = t.p;
                        ((PurchaseManager) client.d.b.a_4).onPurchasesUpdated(billingResult, null);
                    }
                }
            }
        } else {
            billingResult = t.l;
            ((PurchaseManager) client.d.b.a_4).onPurchasesUpdated(billingResult, null);
        }
    
        // billingResult is assigned on every path, including break launch.
        Log.v("IABv3", "launchBillingFlow: " + billingResult.a + ", " + billingResult.b);
        int resultCode = billingResult.a;
        // Uses the same guard as the empty-list case, but passes the actual response code.
        if (resultCode != 0) {
            PurchaseManager.PurchaseObserver purchaseObserver = manager.listener;
            if (purchaseObserver != null) {
                ControllerObserver observer = (ControllerObserver) purchaseObserver;
                if (observer.controller.state.a && observer.controller.billingManager != null) {
                    observer.controller.notifyPurchaseFinished(false, resultCode);
                }
            }
        }
    }
}
