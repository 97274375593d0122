package app.subtitle;

import java.io.File;

/**
 * Where a downloaded subtitle is first written: beside the video under the video's own name, so
 * the player finds it with the video. SubtitleSearchTask appends "." + the subtitle's format.
 */
public class SearchKeys {
    /**
     * "/sdcard/Movies/film.mp4" gives "/sdcard/Movies/film". A video without a folder (a stream)
     * gives the subtitle folder and the display name without its extension.
     */
    public static String build(String filePath, String fileName) {
        File video = filePath != null ? new File(filePath) : null;
        File dir = video != null ? video.getParentFile() : null;
        String name;
        if (dir == null || !dir.isDirectory()) {
            dir = new File(SubtitleStorage.getSubtitleDir());
            name = fileName != null ? fileName : video != null ? video.getName() : "subtitle";
        } else {
            name = video.getName();
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(dir, name).getAbsolutePath();
    }
}
