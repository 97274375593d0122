package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers the adapters share for building their rows.
 */
public class ViewInflater {

    /**
     * Inflates a layout with the inflater of the parent's context, e.g. a row for a RecyclerView
     * (root = parent, attach = false).
     */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    /** Joins prefix, number and suffix, e.g. a content URI with an id in the middle. */
    public static String format(String prefix, int n, String suffix) {
        return prefix + n + suffix;
    }
}
