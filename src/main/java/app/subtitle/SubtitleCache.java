/*
 * Describes one subtitle track (path, player track index, forced flag and delay) for the
 * MediaInfo2 interface, and loads subtitle files as UTF-8. loadCached runs on
 * SubtitleProvider.executor. It looks for a cached UTF-8 copy keyed by the file's path and length.
 * Otherwise it detects the charset with ICU and writes a converted copy. Then it hands the chosen
 * path to a SubtitleCallback through AppContext.instance.runOnMainThread. applyTrack pushes the
 * forced flag onto an XVideoView by selecting or deselecting the stored track index.
 */
package app.subtitle;

import com.bridania.inplayer.widget.XVideoView;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import app.context.AppContext;
import app.playlist2.FileUtils;
import app.utils.PreferenceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SubtitleCache implements MediaInfo2 {

    /**
     * Player track index that applyTrack passes to selectTrack and deselectTrack.
     */
    public final int trackIndex;
    // Subtitle delay in milliseconds, set from the sync panel.
    public int delay;
    public final String path;
    /**
     * When true, applyTrack makes this track the selected one; when false, applyTrack deselects
     * it.
     */
    public boolean forced;

    public SubtitleCache(String path, boolean forced, int type, int trackIndex) {
        this.forced = forced;
        this.path = path;
        this.trackIndex = trackIndex;
    }

    /**
     * Load the cache converted UTF_8 subtitle file.
     *
     * @param filePath         The subtitle file path.
     * @param subtitleCallback The notification interface of cached subtitle file.
     */
    public static void loadCached(String filePath, app.subtitle.SubtitleCache.SubtitleCallback subtitleCallback) {
        // The work runs on SubtitleProvider.executor, so the caller returns at once and gets the
        // result only through the callback.
        SubtitleProvider.executor.execute(new Runnable() {
            private final String path;
            private final app.subtitle.SubtitleCache.SubtitleCallback callback;

            {
                this.path = filePath;
                this.callback = subtitleCallback;
            }

            @Override
            public final void run() {
                String path = this.path;
                app.subtitle.SubtitleCache.SubtitleCallback callback = this.callback;
                File subFile = new File(path);
                // Stays null when the source file does not exist, so the callback then receives a
                // null result path.
                String outPath = null;

                if (subFile.exists()) {
                    // Get the cache directory.
                    String utf8Dir = PreferenceUtils.getSubtitleCacheDir();
                    // The cache name comes from FileUtils.hashName of the path with the byte
                    // length appended, e.g. '/sd/a.srt' of 2048 bytes is keyed by '/sd/a.srt2048',
                    // so a change in size gives a new entry.
                    String utf8Path = FileUtils.hashName(path + subFile.length(), 0);
                    File utf8File = new File(utf8Dir + '/' + utf8Path);

                    // A zero-length cache file counts as missing, and conversion runs again.
                    if (utf8File.exists() && utf8File.length() > 0) {
                        outPath = utf8File.getAbsolutePath();
                    } else {
                        // The original file is the fallback result when the text is already UTF-8,
                        // no charset is detected, the directory can't be made or the write fails.
                        outPath = path;
                        CharsetDetector charsetHelper = new CharsetDetector();
                        BufferedInputStream inputStream;

                        try {
                            inputStream = new BufferedInputStream(new FileInputStream(subFile));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The callback gets the source path as both arguments, and the early
                            // return skips the final notify.
                            AppContext.instance.runOnMainThread(new CacheNotifyFailedTask(callback, path, path));
                            return;
                        }

                        try {
                            charsetHelper.setText(inputStream);
                            // detect() can return null when no charset matches; the original path
                            // is then kept.
                            CharsetMatch charsetInfo = charsetHelper.detect();

                            if (charsetInfo != null) {
                                String encoding = charsetInfo.getName();

                                // Only non-UTF-8 text is rewritten; UTF-8 sources are read in
                                // place.
                                if (encoding != null && !encoding.equalsIgnoreCase("UTF-8")) {
                                    File parent = utf8File.getParentFile();

                                    // The cache directory is created on demand; if that fails,
                                    // outPath stays the original path.
                                    if (parent.exists() || parent.mkdirs()) {
                                        // getString decodes the input with the detected charset;
                                        // the text is then written out as UTF-8.
                                        String utf8Content = charsetInfo.getString();

                                        if (FileUtils.writeStringToFile(utf8Content, utf8File, "UTF-8")) {
                                            outPath = utf8File.getAbsolutePath();
                                        } else {
                                            // A failed write deletes the target so a partial file
                                            // is not later taken as a cache hit by the length
                                            // check.
                                            utf8File.delete();
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a read or decode error the callback gets the source path twice,
                            // via CacheNotifyTask instead of CacheNotifyDoneTask.
                            AppContext.instance.runOnMainThread(new CacheNotifyTask(callback, path, path));
                            return;
                        } finally {
                            // Runs on every exit from the try, including the early return after an
                            // IOException.
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Reached on a cache hit, after conversion, on every fallback, and when the source
                // file is missing.
                AppContext.instance.runOnMainThread(new CacheNotifyDoneTask(callback, path, outPath));
            }
        });
    }

    @Override
    public void onSeek(int time) {

    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isForced() {
        return this.forced;
    }

    @Override
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public int getOffset() {
        return this.delay;
    }

    @Override
    public void setDelay(int ms) {
        this.delay = ms;
    }

    /**
     * Apply the subtitle setting into player
     *
     * @param videoView The player
     */
    public void applyTrack(XVideoView videoView) {
        if (forced) {
            // Reads the track selected for type 3 and swaps it only when it differs, so
            // re-applying an already selected forced track makes no select or deselect calls.
            int trackInfo = videoView.getSelectedTrack(3);
            if (trackInfo != this.trackIndex) {
                videoView.deselectTrack(trackInfo);
                videoView.selectTrack(this.trackIndex);
            }
        } else {
            // An unforced track is just deselected; nothing is selected in its place.
            videoView.deselectTrack(this.trackIndex);
        }
    }

    /**
     * Receives the source path and the path to read, which is the cached copy, the original, or
     * null when the file was missing.
     */
    public interface SubtitleCallback {
        void onResult(String path, String resultPath);
    }

    public static class SubtitleSource {
        public final String fileName;
        public final boolean isSelectable;
        public final int index;
        public final boolean isFile;
        public final String filePath;

        public SubtitleSource(String fileName, String filePath, boolean isFile, boolean isSelectable, int index) {
            this.fileName = fileName;
            this.filePath = filePath;
            this.isFile = isFile;
            this.isSelectable = isSelectable;
            this.index = index;
        }
    }
}
