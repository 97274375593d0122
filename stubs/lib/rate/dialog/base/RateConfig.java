/*
 * Stand-in for the rate-us component's RateConfig (lib.rate.dialog, not served by any registry):
 * how the rate dialog looks and what its button does.
 */
package lib.rate.dialog.base;

public class RateConfig {
    /** The locale reads right to left. */
    public boolean rtl;
    /** Use the left-to-right layout (mirrored) even for a right-to-left locale. */
    public boolean useLtrLayout;
    public boolean darkMode;
    /** A low rating offers feedback by e-mail instead of only thanking the user. */
    public boolean feedbackEnabled;
    public CharSequence tipText;
    public int buttonTextRes;
    /** The app's store page, opened for a high rating. */
    public String storeUrl;
    public String webStoreUrl;
}
