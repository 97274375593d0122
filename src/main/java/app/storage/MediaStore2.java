package app.storage;

import app.playlist.FolderItem;
import app.utils.PreferenceUtils;

import java.io.File;
import java.util.List;

/**
 * Library state shared by the screens: the video folders last loaded (PlaylistLoader fills them
 * through the splash or the folder list) and the id of the saved playlist now playing. Also where
 * locked (private) videos and the files that could not be restored are kept.
 */
public class MediaStore2 {
    /** Video folders of the library; null until loaded. */
    public static List<FolderItem> folders;

    /** Id of the saved playlist that is playing; -1 when the queue does not come from one. */
    public static int currentPlayListId = -1;

    /** Folder of locked videos, under the app's folder on shared storage; created when missing. */
    public static File getPrivateDir() {
        File dir = new File(PreferenceUtils.getStorageRoot(), ".private");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Where a locked file goes when it cannot be moved back to its original place. */
    public static File getTrashDir() {
        File dir = new File(PreferenceUtils.getStorageRoot(), ".trash");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
