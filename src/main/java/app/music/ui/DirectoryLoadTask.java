/*
 * Worker job that builds the directory list for DirectoryListFragment. The internal root always
 * comes first with the given label. It is followed by each storage root that is non-null and
 * exists on disk, labelled by its file name. The finished list is posted to the fragment's
 * handler, which applies it on the handler's thread.
 */
package app.music.ui;

import app.playlist2.FileFormatter;
import app.playlist2.SystemUiCompat;

import java.io.File;
import java.util.ArrayList;

public class DirectoryLoadTask implements Runnable {

    public final DirectoryListFragment fragment;

    public final String internalLabel;

    public DirectoryLoadTask(DirectoryListFragment fragment, String internalLabel) {
        this.fragment = fragment;
        this.internalLabel = internalLabel;
    }

    @Override
    public void run() {
        final ArrayList<String> sdRoots = SystemUiCompat.getStorageRoots();
        // The capacity leaves room for every removable root plus the internal entry.
        final ArrayList<DirectoryListFragment.DirectoryItem> result = new ArrayList<>(sdRoots.size() + 1);
        result.add(fragment.new DirectoryItem(SystemUiCompat.INTERNAL_ROOT_PATH, internalLabel, false));
        for (String file : sdRoots) {
            if (file == null || !new File(file).exists()) {
                continue; // Ignore unavailable items
            }
            result.add(fragment.new DirectoryItem(file, FileFormatter.getFileName(file), true));
        }
        // The message code is 0; the handler only checks that the object is non-null, and this
        // list never is.
        fragment.handler.obtainMessage(0, result).sendToTarget();
    }
}
