/*
 * Stand-in for the rate-us component's StartStarAnimationRunnable (lib.rate.dialog, not served by
 * any registry): starts the star sweep once the dialog is up, unless the user already rated.
 */
package lib.rate.dialog;

public class StartStarAnimationRunnable implements Runnable {
    public final RateDialog rateDialog;

    public StartStarAnimationRunnable(RateDialog rateDialog) {
        this.rateDialog = rateDialog;
    }

    @Override
    public void run() {
        if (rateDialog.starAnimator != null && rateDialog.rating == 0
                && rateDialog.dialog != null && rateDialog.dialog.isShowing()) {
            rateDialog.starAnimator.start();
        }
    }
}
