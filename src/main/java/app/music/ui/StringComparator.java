/*
 * Raw Comparator that casts both arguments to String and orders them with PathCollator.compare;
 * any other type throws ClassCastException.
 */
package app.music.ui;

import java.util.Comparator;

import app.playlist.PathCollator;

public final class StringComparator implements Comparator {

    public static final StringComparator INSTANCE = new StringComparator();

    @Override
    public int compare(Object o1, Object o2) {
        return PathCollator.compare((String) o1, (String) o2);
    }
}
