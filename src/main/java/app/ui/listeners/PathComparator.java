/*
 * Stateless comparator that orders File objects by path through the path collator, kept as one
 * shared instance; non-File arguments fail the cast.
 */
package app.ui.listeners;

import app.playlist.PathCollator;

import java.io.File;
import java.util.Comparator;

public final class PathComparator implements Comparator {

	public static final PathComparator INSTANCE = new PathComparator();

	@Override
	public final int compare(Object a, Object b) {
		return PathCollator.compare(((File)a).getPath(), ((File)b).getPath());
	}
}
