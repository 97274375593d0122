/*
 * Stand-in for the rate-us component's RateEventListener (lib.rate.dialog, not served by any
 * registry): where the dialog reports what the user did (category, action, label).
 */
package lib.rate.dialog.base;

public interface RateEventListener {
    void onEvent(String category, String action, String label);
}
