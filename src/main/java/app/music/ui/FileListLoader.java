/*
 * Builds the folder list for the hide-list screen on whatever thread runs it, then posts it to the
 * fragment's handler as message 0. Video folders come from PathCollator, and music folders are the
 * distinct folders of the scanned media files. Saved scan-list entries and the fragment's
 * knownFolders that the scan did not report are added as extra rows. Each row's flag is true
 * unless its lower-cased path is in the saved scan list. Renamed paths from renameMap are swapped
 * in before sorting.
 */
package app.music.ui;

import app.playlist.PathCollator;
import app.playlist2.MediaScanner;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileListLoader implements Runnable {
    public final HashMap renameMap;

    public FileListLoader(HideListFragment fragment, HashMap map) {
        this.owner = fragment;
        this.renameMap = map;
    }

    /**
     * Builds the folder list with visibility flags and posts it to the fragment's handler.
     */
    @Override
    public void run() {
        List list2;
        String folder;
        ArrayList arrayList = new ArrayList(owner.folderItems == null ? 0 : owner.folderItems.size());
        Set hiddenFolders = HideListFragment.getScanList(owner.isMusic);
        HashSet hashSet = hiddenFolders == null ? new HashSet() : new HashSet(hiddenFolders);
        // The first run snapshots the saved list into knownFolders. Later runs merge knownFolders
        // into the extra set, so folders seen earlier stay listed even after they leave the saved
        // list.
        if (owner.knownFolders == null) {
            owner.knownFolders = new HashSet(hashSet);
        } else {
            hashSet.addAll(owner.knownFolders);
        }
        if (!owner.isMusic) {
            list2 = PathCollator.getFolderPaths();
        } else {
            ArrayList<MediaFileInfo> mediaFiles = MediaScanner.instance.getMediaFiles();
            if (mediaFiles == null) {
                list2 = null;
            } else {
                // A set removes duplicates, so three songs in one folder give a single row.
                HashSet hashSet2 = new HashSet();
                for (final MediaFileInfo mediaFileInfo : mediaFiles) {
                    folder = mediaFileInfo.folder;
                    if (folder != null) {
                        hashSet2.add(folder);
                    }
                }
                list2 = new ArrayList(hashSet2);
            }
        }
        if (list2 != null) {
            for (String str : (List<String>) list2) {
                boolean y;
                // With no saved list, every folder gets the flag true.
                if (hiddenFolders == null) {
                    y = true;
                } else {
                    y = !hiddenFolders.contains(str.toLowerCase(Locale.ENGLISH));
                }
                arrayList.add(owner.new FolderItem(str, y));
                // A folder found by the scan is removed from the extra set. What remains are paths
                // the scan did not report.
                hashSet.remove(str.toLowerCase(Locale.ENGLISH));
            }
        }
        if (!hashSet.isEmpty()) {

            for (String path : (HashSet<String>) hashSet) {
                boolean y;
                if (hiddenFolders == null) {
                    y = true;
                } else {
                    y = ! hiddenFolders.contains(path.toLowerCase(Locale.ENGLISH));
                }
                arrayList.add(owner.new FolderItem(path, y));
            }
        }
        // renameMap is keyed by the path as listed, and the row's flag was already computed from
        // the old path before it is replaced.
        if (!renameMap.isEmpty()) {
            for (HideListFragment.FolderItem item : (ArrayList<HideListFragment.FolderItem>) arrayList) {
                final String s = (String) renameMap.get(item.path);
                if (s != null) {
                    item.path = s;
                }
            }
        }
        // Collections.sort needs FolderItem to be Comparable, and the order follows its compareTo.
        Collections.sort(arrayList);
        owner.handler.obtainMessage(0, arrayList).sendToTarget();
    }

    public final HideListFragment owner;
}
