/*
 * A mutable boolean holder, false by default, that callbacks can share and flip.
 */
package app.playlist2;

public class Flag {

    public boolean value;

    public Flag() {
        value = false;
    }

    public Flag(boolean value) {
        this.value = value;
    }
}
