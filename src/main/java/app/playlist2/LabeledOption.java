/*
 * Immutable option pairing a stored value with its display label and a selected flag.
 */
package app.playlist2;

public class LabeledOption {
    public final String label;
    public final boolean selected;
    public final String value;

    public LabeledOption(String value, String label, boolean selected) {
        super();
        this.value = value;
        this.label = label;
        this.selected = selected;
    }
}
