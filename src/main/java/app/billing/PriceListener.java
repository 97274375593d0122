package app.billing;

import f.b.a.a.j_2;

import java.util.List;

public class PriceListener implements PurchaseManager.SkuDetailsListener {
    @Override
    public void onSkuDetailsReceived(List<j_2> list) {
        if (list != null && !list.isEmpty()) {
            PurchaseController.skuPrice = list.get(0).b.optString("price");
        }
    }

    public PriceListener(PurchaseController controller) {
    }
}
