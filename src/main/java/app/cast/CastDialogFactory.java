package app.cast;

import android.os.Bundle;

import e.w.m.i_2;
import e.w.m.j_2;

public class CastDialogFactory extends j_2 {
    /**
     * Shared instance with showCastNewButton left false, so it yields plain dialogs.
     */
    public static final j_2 INSTANCE = new CastDialogFactory();

    public boolean showCastNewButton;

    @Override
    public e.w.m.b a() {
        return new e.w.m.b();
    }

    @Override
    public i_2 b() {
        // The argument bundle is attached only when the flag is set.
        if(!showCastNewButton) return new i_2();
        i_2 dialog = new i_2();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showCastNewBtn", showCastNewButton);
        dialog.D0(bundle);
        return dialog;
    }
}
