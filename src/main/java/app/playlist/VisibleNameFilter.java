/*
 * Accepts every file name except hidden ones that begin with a dot.
 */
package app.playlist;

import java.io.File;
import java.io.FilenameFilter;

public final class VisibleNameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return !name.startsWith(".");
    }
}
