/*
 * Holds one purchase as PurchaseManager copies it from a Play Purchase: its first SKU, time, order
 * id and token; toString lists all four fields.
 */
package app.billing;

public class PurchaseResult {
    public String sku;
    public long purchaseTime;
    public String orderId;
    public String token;

    public PurchaseResult() {
    }

    @Override
    public String toString() {
        return "PurchaseResult{" +
                "sku='" + sku + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", orderId='" + orderId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
