package app.playlist;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.ArrayList;

/**
 * One video folder of the library, as PlaylistLoader builds it: the folder path and name and its
 * video files. The "all videos" pseudo-folder has isAllVideos set and holds every video.
 */
public class FolderItem {
    public String path;
    public String name;
    public ArrayList<MediaFileInfo> files = new ArrayList<>();
    public boolean isAllVideos;
    /**
     * The player gets a window of at most 100 files around the chosen one, so the intent stays
     * small; cleared only for a list known to be short.
     */
    public boolean windowed = true;

    public FolderItem() {
    }

    public FolderItem(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /** Number of files in the folder. */
    public int size() {
        return files == null ? 0 : files.size();
    }
}
