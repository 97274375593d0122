/*
 * Stand-in for the rate-us component's DialogManager (lib.rate.dialog, not served by any
 * registry): the list of the component's dialogs on screen, so a new one can close the others.
 */
package lib.rate.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
    public static DialogManager instance;

    public final List<Holder> dialogs = new ArrayList<>();

    public DialogManager() {
    }

    public static class Holder {
        public Dialog dialog;
    }
}
