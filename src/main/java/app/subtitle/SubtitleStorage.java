package app.subtitle;

import java.io.File;

import app.utils.PreferenceUtils;

/**
 * The app's subtitle folder on shared storage, e.g. "/storage/emulated/0/XDPlayer/Subtitles".
 * Downloads go there when they cannot be saved beside the video; once it exists the subtitle file
 * browser starts there (PreferenceUtils.getDefaultSubtitleDir).
 */
public class SubtitleStorage {
    public static final String FOLDER = "Subtitles";

    /**
     * The folder's path; SubtitleDownloader creates it when missing.
     */
    public static String getSubtitleDir() {
        return new File(PreferenceUtils.getStorageRoot(), FOLDER).getAbsolutePath();
    }
}
