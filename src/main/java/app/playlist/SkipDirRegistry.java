package app.playlist;

import java.util.Set;

/**
 * Folders where a locked video was renamed in place instead of moved (off the SD card before
 * Android 8), for this run of the app: the renamed files stay in those folders. MoveMediaTask
 * creates the set on first use.
 */
public class SkipDirRegistry {
    public static Set<String> skipDirs;
}
