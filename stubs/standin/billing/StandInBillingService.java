/*
 * Stand-in for the Play Store's billing service (package com.android.vending, bound with the
 * action com.android.vending.billing.InAppBillingService.BIND), which a device has and this host
 * has not. The real billing client (com.android.billingclient 4.0.0) binds it and talks to it
 * over its binder protocol, version 3: every product asked for is listed as an in-app product at
 * PRICE (a test's store may leave some out, see offers), nothing is owned, and a purchase is refused with BILLING_UNAVAILABLE (3), so every
 * purchase ends unpaid. The host binds it (the tests' and the start's Device.installStore).
 */
package standin.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StandInBillingService extends Binder {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public static final String PACKAGE = "com.android.vending";
    public static final String SERVICE = "com.android.vending.billing.InAppBillingService";
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PRICE = "$1.99";

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    /** Transaction codes of the protocol's version 3. */
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_SKU_DETAILS = 2;
    private static final int GET_BUY_INTENT = 3;
    private static final int GET_PURCHASES = 4;

    /** The SKUs a purchase was asked for, in order. */
    public final List<String> buyRequests = new ArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code < IS_BILLING_SUPPORTED || code > GET_PURCHASES) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        int apiVersion = data.readInt();
        data.readString(); // the calling package
        String third = data.readString(); // the SKU type; the SKU for a buy intent
        reply.writeNoException();
        Bundle answer = new Bundle();
        switch (code) {
            case IS_BILLING_SUPPORTED:
                reply.writeInt(apiVersion == 3 ? OK : BILLING_UNAVAILABLE);
                return true;
            case GET_SKU_DETAILS: {
                Bundle asked = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
                ArrayList<String> details = new ArrayList<>();
                ArrayList<String> skus = asked.getStringArrayList("ITEM_ID_LIST");
                if (skus != null && "inapp".equals(third)) {
                    for (String sku : skus) {
                        if (offers(sku)) {
                            details.add(json("productId", sku, "type", "inapp", "price", PRICE, "title", sku));
                        }
                    }
                }
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("DETAILS_LIST", details);
                break;
            }
            case GET_BUY_INTENT:
                buyRequests.add(third);
                answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                answer.putString("DEBUG_MESSAGE", "This store takes no payment.");
                break;
            default: {
                List<String> owned = ownedPurchases(third);
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (String purchase : owned) {
                    try {
                        skus.add(new JSONObject(purchase).optString("productId"));
                    } catch (JSONException e) {
                        skus.add("");
                    }
                    signatures.add("");
                }
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                break;
            }
        }
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    /** Whether the store lists a product: every one here. */
    protected boolean offers(String sku) {
        return true;
    }

    /** The purchases (JSON, as the store reports them) the user owns of a type: none here. */
    protected List<String> ownedPurchases(String type) {
        return new ArrayList<>();
    }

    private static String json(String... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
