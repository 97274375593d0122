/*
 * Comparator that orders FolderItems by their path strings using PathCollator.compare.
 */
package app.playlist;

import java.util.Comparator;

public final class TitleComparator implements Comparator<FolderItem> {
    @Override
    public int compare(final FolderItem folderItem, final FolderItem folderItem2) {
        return PathCollator.compare(folderItem.path, folderItem2.path);
    }
}
