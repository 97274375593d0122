/*
 * Links a PurchaseManager to its PurchaseController, so billing callbacks can reach the
 * controller.
 */
package app.billing;

public class ControllerObserver implements PurchaseManager.PurchaseObserver {
        public final PurchaseController controller;

        public ControllerObserver(PurchaseController controller) {
            this.controller = controller;
        }
}
