package app.subtitle;

import java.io.File;

/**
 * Where subtitle downloads land. (Not app.playlist.SkipDirRegistry, which records folders of
 * renamed locked videos.)
 */
public class SkipDirRegistry {
    /**
     * What a search keeps as SearchState.callback while it runs: the DownloadCallback holding the
     * progress dialog and the search dialog.
     */
    public interface Callback {
    }

    /**
     * The file a download is written to: path itself, or, when a file of that name is already
     * there, the first free "name (n).ext" beside it, so an existing subtitle is never
     * overwritten. "/v/film.srt" with film.srt present gives "/v/film (1).srt".
     */
    public static String toTargetPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            File candidate = new File(file.getParentFile(), base + " (" + n + ")" + ext);
            if (!candidate.exists()) {
                return candidate.getAbsolutePath();
            }
        }
    }
}
