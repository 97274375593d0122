/*
 * Background thread that downloads one chosen search result, gunzips it and writes it to disk,
 * then reports the outcome on the main thread. It first tries the result's existing localPath,
 * mapped through SkipDirRegistry.toTargetPath. If that cannot be opened, it falls back to the
 * result's file name inside the subtitle directory and refuses a name that resolves outside it.
 * The final path is stored back in the result before the transfer. The main-thread step reads that
 * path and opens the subtitle when the dialog's query still equals the host's current path.
 * Success and failure each show a toast and release the host's search dialog.
 */
package app.subtitle;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import app.context.AppContext;
import app.player.page.HostHolder;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class SubtitleDownloader extends Thread {
    public final SubtitleSearchClient.SubtitleResult request;
    public final SubtitleSearchDialog owner;

    public SubtitleDownloader(SubtitleSearchDialog owner, SubtitleSearchClient.SubtitleResult request) {
        this.owner = owner;
        this.request = request;
    }

    /**
     * Compares canonical paths with a trailing separator added, so ".." segments are resolved
     * first and a sibling folder is not taken as inside. Example: dir /a/subs gives base
     * "/a/subs/"; file /a/subs/../x.srt becomes /a/x.srt and fails, and /a/subs2/x.srt also fails.
     * An I/O error counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void run() {
        // Without a search state the thread stops quietly: no download, no toast.
        if (this.owner.searchState == null) {
            return;
        }
        boolean result = false;
        SubtitleSearchClient.SubtitleResult subtitleToDownload = this.request;
        String subDir = SubtitleStorage.getSubtitleDir();
        if (subtitleToDownload != null) {
            String origFilePath = subtitleToDownload.localPath;
            GZIPInputStream gZIPInputStream = null;
            String filePath = null;
            FileOutputStream outputStream = null;
            if (origFilePath != null) {
                try {
                    // An IOException here, including the file-not-found case from opening the
                    // stream, sends control to the directory fallback below.
                    filePath = SkipDirRegistry.toTargetPath(origFilePath);
                    outputStream = new FileOutputStream(new File(filePath));
                } catch (IOException localIOException2) {
                    localIOException2.printStackTrace();
                    filePath = null;
                }
            }
            if (filePath == null) {
                File subDirFile = new File(subDir);
                if (!subDirFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    subDirFile.mkdirs();
                }
                File targetFile = new File(subDirFile, subtitleToDownload.fileName);
                if (isInsideDir(subDirFile, targetFile)) {
                    filePath = SkipDirRegistry.toTargetPath(targetFile.getAbsolutePath());
                    try {
                        outputStream = new FileOutputStream(new File(filePath));
                    } catch (IOException localIOException3) {
                        localIOException3.printStackTrace();
                    }
                }
            }

            // Written before the transfer; if neither target could be opened, the value stored is
            // null.
            subtitleToDownload.localPath = filePath;

            if (outputStream != null) {
                try {
                    URL url = new URL(subtitleToDownload.downloadUrl);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    // The body is read as gzip; a body without a gzip header throws here and the
                    // run counts as failed.
                    gZIPInputStream = new GZIPInputStream(httpConn.getInputStream());
                    byte[] buffer = new byte[1024];

                    // Copies in 1 KB chunks until read returns -1; result becomes true only after
                    // the whole stream has been written.
                    while (true) {
                        int bytesRead = gZIPInputStream.read(buffer);
                        if (bytesRead == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed on every path, success or failure.
                    FileFormatter.closeQuietly(outputStream);
                    FileFormatter.closeQuietly(gZIPInputStream);
                }
            }
        }

        if (result) {
            // The listener is read again inside the posted task, which runs later on the main
            // thread.
            if (this.owner.listener == null) {
                return;
            }
            AppContext.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SubtitleSearchDialog.SearchListener listener = SubtitleDownloader.this.owner.listener;
                    if (listener == null) {
                        return;
                    }
                    String downloadedPath = SubtitleDownloader.this.request.localPath;
                    String currentQuery = SubtitleDownloader.this.owner.searchQuery;

                    // The listener must be a HostHolder; any other type throws ClassCastException.
                    HostHolder hostHolder = (HostHolder) listener;
                    FileUtils.showCenteredToastResource(R.string.subtitle_downloaded);

                    // A download that finishes after the host has moved to another path is kept on
                    // disk but not opened.
                    if (TextUtils.equals(currentQuery, hostHolder.host.path)) {
                        hostHolder.host.openSubtitle(downloadedPath, false, true, 0);
                    }

                    SubtitleSearchDialog dialog = hostHolder.host.searchDialog;
                    if (dialog != null) {
                        dialog.release();
                    }
                }
            });
        } else {
            if (this.owner.listener == null) {
                return;
            }
            AppContext.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SubtitleSearchDialog.SearchListener listener = SubtitleDownloader.this.owner.listener;
                    if (listener == null) {
                        return;
                    }
                    HostHolder holder = (HostHolder) listener;
                    FileUtils.showCenteredToastResource(R.string.subtitle_download_failed);
                    SubtitleSearchDialog dialog = holder.host.searchDialog;
                    if (dialog != null) {
                        dialog.release();
                    }
                }
            });
        }
    }
}
