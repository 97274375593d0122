/*
 * Handles a choice in a purchase dialog: unless the activity is finishing, it closes the dialog
 * and starts the purchase flow for the chosen item.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;

public final class PurchaseChoiceListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final PurchaseController handler;

    public PurchaseChoiceListener(Activity activity, PurchaseController purchaseController) {
        this.activity = activity;
        this.handler = purchaseController;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (!this.activity.isFinishing()) {
            dialogInterface.dismiss();
            // The clicked item index i is passed straight through as the product choice.
            this.handler.launchPurchaseFlow(this.activity, i);
        }
    }
}
