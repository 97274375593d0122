/*
 * Stores the price of the first returned SKU in the shared static PurchaseController.skuPrice; a
 * null or empty answer leaves it unchanged.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class PriceListener implements PurchaseManager.SkuDetailsListener {
    @Override
    public void onSkuDetailsReceived(List<SkuDetails> list) {
        if (list != null && !list.isEmpty()) {
            PurchaseController.skuPrice = list.get(0).getPrice();
        }
    }

    public PriceListener(PurchaseController controller) {
    }
}
