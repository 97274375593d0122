/*
 * Rejects hidden names that start with a dot, and any name whose English-lowercased form is in the
 * excluded set.
 */
package app.playlist;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Locale;

public final class ExcludedNameFilter implements FilenameFilter {
    public final HashSet excluded;

    public ExcludedNameFilter(HashSet set) {
        excluded = set;
    }

    @Override
    public boolean accept(File dir,
                          String name) {
        if (name.startsWith("."))
            return false;
        // Only lowercase set entries can match, since the name is lowercased before lookup.
        return !excluded.contains
                (name.toLowerCase(Locale.ENGLISH));
    }
}
