/*
 * Moves each given media file from the location in its path field to the location in its title
 * field. For every move it records the change in RecentMediaStorage and asks the media scanner to
 * rescan both ends. Each file first tries a plain rename, then a helper rename within the same
 * folder, then on API 26 and later a copy through a DocumentFile tree. If none of these finish,
 * the file is renamed into the trash folder under its name. Files that end up nowhere count as
 * failed, and the listener learns on the main thread which files were handled or that none were.
 */
package app.playlist;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.context.AppContext;
import app.playlist2.FileUtils;
import app.playlist2.MediaInfoUtils;
import app.storage.MediaStore2;

import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.RecentMediaStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class MediaFileMoveTask implements Runnable {
    /**
     * Entries are cast to MediaFileInfo. The list is copied before use, so the removeAll at the
     * end does not change the caller's list.
     */
    public final List files;
    /**
     * Files in this list, compared with equals, are skipped: they are neither moved nor trashed.
     * Because they never reach the fail list, they are reported along with the handled files.
     */
    public final List excludedFiles;
    public final FileOperationHelper.FullListener listener;

    public MediaFileMoveTask(List files, List excludedFiles, FileOperationHelper.FullListener listener) {
        this.files = files;
        this.excludedFiles = excludedFiles;
        this.listener = listener;
    }

    @Override
    public void run() {
        final ArrayList<MediaFileInfo> fileList = new ArrayList<>(this.files);
        final RecentMediaStorage rs = new RecentMediaStorage(AppContext.application);
        ArrayList failList = new ArrayList(0);
        String failedPath = null;
        boolean moveFailed = false;

        for (MediaFileInfo fileiter : fileList) {
            List excludedFiles = this.excludedFiles;
            // A null title or path also skips the file, and that file likewise counts as handled
            // in the final report.
            if (excludedFiles != null && excludedFiles.contains(fileiter) || fileiter.title == null || fileiter.path == null) {
                continue;
            }

            File src = new File(fileiter.path);
            File dst = new File(fileiter.title);
            File parent = dst.getParentFile();

            // The destination folder is created if it is missing. If it cannot be created, the
            // plain rename is not tried and the later fallbacks decide.
            if (parent != null && (parent.exists() || parent.mkdirs())) {
                dst = new File(fileiter.title);
                // File.renameTo only works within one filesystem, so a move across storage volumes
                // falls through to the next steps.
                if (src.renameTo(dst)) {
                    MediaInfoUtils.scanMediaFile(AppContext.application, src.getAbsolutePath());
                    MediaInfoUtils.scanMediaFile(AppContext.application, dst.getAbsolutePath());
                    rs.recordMove(fileiter.path, fileiter.title, false);
                    continue;
                }
            }

            // When the parent folder is the same, only the name changes, so the FileUtils helper
            // is used with the new name rather than a full path.
            if (TextUtils.equals(src.getParent(), dst.getParent())) {
                if (FileUtils.renameFile(AppContext.application, src, dst.getName())) {
                    MediaInfoUtils.scanMediaFile(AppContext.application, src.getAbsolutePath());
                    MediaInfoUtils.scanMediaFile(AppContext.application, dst.getAbsolutePath());
                    rs.recordMove(fileiter.path, fileiter.title, false);
                    String pt = fileiter.path;
                    // After a same-folder rename, any note named after the old file in the private
                    // folder's .sd directory is deleted. MoveMediaTask writes such notes when it
                    // renames a file in place.
                    File file0 = new File(new File(MediaStore2.getPrivateDir(), ".sd"), new File(pt).getName());
                    if (file0.exists()) {
                        file0.delete();
                    }
                    continue;
                } else {
                    // Keeps the last destination whose rename failed. It is passed to onPdfReady
                    // at the end if any file failed.
                    failedPath = fileiter.title;
                    moveFailed = true;
                }
            } else if (Build.VERSION.SDK_INT >= 26) {
                Context aContext = AppContext.application;
                String mimeType = MediaInfoUtils.resolveMimeType(fileiter.path, fileiter.title, fileiter.name, "video/mp4");
                try {
                    FileInputStream fin = new FileInputStream(src);
                    try {
                        DocumentFile parentDoc = FileUtils.getDocumentFile(aContext, dst.getParentFile(), false, false);
                        // If a child with the target name already exists, the copy is abandoned,
                        // so no file is overwritten.
                        if (parentDoc != null && FileUtils.findDocumentChild(parentDoc, dst.getName()) == null) {
                            DocumentFile child = parentDoc.createFile(mimeType, dst.getName());
                            if (child != null) {
                                OutputStream out = aContext.getContentResolver().openOutputStream(child.getUri());
                                // Copy the content over, then drop the private copy.
                                boolean copied = false;
                                if (out != null) {
                                    try {
                                        byte[] buffer = new byte[64 * 1024];
                                        int read;
                                        while ((read = fin.read(buffer)) != -1) {
                                            out.write(buffer, 0, read);
                                        }
                                        copied = true;
                                    } finally {
                                        try {
                                            out.close();
                                        } finally {
                                            // A partial copy is deleted, so no truncated file is
                                            // left at the destination.
                                            if (!copied) {
                                                child.delete();
                                            }
                                        }
                                    }
                                }
                                // If the source cannot be deleted, the loop does not continue
                                // here, and the file goes on to the trash step.
                                if (copied && src.delete()) {
                                    MediaInfoUtils.scanMediaFile(aContext, src.getAbsolutePath());
                                    MediaInfoUtils.scanMediaFile(aContext, dst.getAbsolutePath());
                                    rs.recordMove(fileiter.path, fileiter.title, false);
                                    continue;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        try {
                            fin.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            // As a last resort, the source is renamed into the trash folder under its display
            // name. The recorded move then points at the trash path, not the title.
            if (fileiter.name != null) {
                File trash = new File(MediaStore2.getTrashDir(), fileiter.name);
                if (src.renameTo(trash)) {
                    MediaInfoUtils.scanMediaFile(AppContext.application, src.getAbsolutePath());
                    MediaInfoUtils.scanMediaFile(AppContext.application, trash.getAbsolutePath());
                    rs.recordMove(fileiter.path, trash.getAbsolutePath(), false);
                    continue;
                }
            }
            // Neither restored nor moved to the trash: reported as failed.
            failList.add(fileiter);
        }

        // onPdfReady runs on this worker thread, and only when a same-folder rename failed; the
        // other kinds of failure do not trigger it.
        if (failList.size() > 0 && moveFailed && this.listener != null) {
            ((FileOperationHelper.Task) this.listener).onPdfReady(failedPath);
        }

        // At least one file was handled. For example, 5 files with 2 failures leave 3, and the
        // titles of those 3 are passed to deleteByOldUrls.
        if (failList.size() < fileList.size()) {
            fileList.removeAll(failList);
            ArrayList<String> list = new ArrayList<>(fileList.size());
            for (MediaFileInfo info : fileList) {
                list.add(info.title);
            }
            new VideoCacheDao(AppContext.application).deleteByOldUrls(list);
            if (this.listener != null) {
                // Listener callbacks are posted to the main thread. fileList is not changed after
                // this point.
                AppContext.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FileOperationHelper.Task) MediaFileMoveTask.this.listener).onFilesReady(fileList);
                    }
                });
            }
        } else if (this.listener != null) {
            // Reached when every file failed, or when the input was empty (0 < 0 is false);
            // onError(null) is posted instead.
            AppContext.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((FileOperationHelper.Task) MediaFileMoveTask.this.listener).onError(null);
                }
            });
        }
    }
}
