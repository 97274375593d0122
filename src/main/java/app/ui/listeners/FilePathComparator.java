/*
 * Orders File objects by their path strings using the shared path collator. Both arguments must be
 * File instances, or the casts throw ClassCastException.
 */
package app.ui.listeners;

import app.playlist.PathCollator;

import java.io.File;
import java.util.Comparator;

public final class FilePathComparator implements Comparator {

	public static final FilePathComparator INSTANCE = new FilePathComparator();

	@Override
	public final int compare(Object a, Object b) {
		return PathCollator.compare(((File)a).getPath(), ((File)b).getPath());
	}

}
