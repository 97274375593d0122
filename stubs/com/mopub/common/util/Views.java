/*
 * Stand-in for MoPub's com.mopub.common.util.Views (the MoPub SDK is not served): the one view
 * helper the app calls.
 */
package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Views {
    /**
     * Detaches the view from its parent, if it has one; a null view is ignored.
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
