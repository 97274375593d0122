/*
 * Moves a batch of media files into the app's private folder under encoded names and keeps a row
 * in the PrivateVideos table for each one. It first builds a VideoCacheRecord for each qualifying
 * file and saves them all in one transaction. Only if that save commits does it move any file, so
 * every file it moves already has a row. Each file is then moved by a rename, by an in-place
 * rename with a JSON note on older Android, or by copy and delete. Rows for files that stay behind
 * are deleted again, and the outcome is posted to the main thread as a MoveFinishedTask, an
 * ErrorNotifyTask or a StorageFullTask.
 */
package app.playlist;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;

import app.context.AppContext;
import app.playlist2.FileUtils;
import app.playlist2.MediaInfoUtils;
import app.storage.MediaStore2;

import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.RecentMediaStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import player.videoplayer.xdplayer.R;

public final class MoveMediaTask implements Runnable {
    /**
     * Entries are cast to MediaFileInfo.
     */
    public final List files;
    /**
     * Paths already handled earlier are skipped here. Their count is where movedCount starts, and
     * when this set is non-null, new moves are added to this same set.
     */
    public final Set skipPaths;
    public final int batchSize;
    /**
     * When true, a failed in-place rename is reported through onPdfReady.
     */
    public final boolean notify;
    public final FileOperationHelper.TaskListener listener;

    public MoveMediaTask(List files, Set skipPaths, int batchSize, boolean notify, FileOperationHelper.TaskListener listener) {
        this.files = files;
        this.skipPaths = skipPaths;
        this.batchSize = batchSize;
        this.notify = notify;
        this.listener = listener;
    }

    @Override
    public void run() {
        VideoCacheDao videoCacheDao = new VideoCacheDao(AppContext.application);
        final List files = this.files;
        final Set skipPaths = this.skipPaths;
        final boolean notify = this.notify;
        final FileOperationHelper.TaskListener listener = this.listener;
        long now = System.currentTimeMillis();
        final ArrayList<VideoCacheDao.VideoCacheRecord> xList = new ArrayList<>(files.size());
        // When the caller gave no set, a new one collects the moved paths for the result.
        final Set set = (skipPaths == null) ? new HashSet() : skipPaths;
        for (final Object file : files) {
            MediaFileInfo mediaFileInfo = (MediaFileInfo) file;
            // skip files that are already handled
            if (skipPaths != null && skipPaths.contains(mediaFileInfo.path)) {
                continue;
            }
            // VideoCacheRecord is an inner class, so it is created from this DAO instance.
            final VideoCacheDao.VideoCacheRecord record = videoCacheDao.new VideoCacheRecord();
            // Every record in one run shares the same add time.
            record.addTime = now;
            String path = mediaFileInfo.path;
            record.oldUrl = path;
            if (path != null) {
                File privateDir = MediaStore2.getPrivateDir();
                String extracted = FileUtils.getFileNameNoExt(path);
                String encoded;
                if (extracted == null) {
                    encoded = "";
                } else {
                    // One line with '-' and '_' for '+' and '/', so the target stays one file right
                    // in the private folder. For example, "clip" encodes to "Y2xpcA==". A null
                    // name gives an empty prefix, so the file name starts with "_".
                    encoded = new String(Base64.encode(extracted.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
                }
                // The target name is the encoded base name, an underscore and FileUtils.hashName
                // of the full path, so the suffix depends on the whole path and not just the base
                // name.
                StringBuilder builder = new StringBuilder().append(encoded.trim()).append("_")
                        .append(FileUtils.hashName(path, 0));
                record.url = new File(privateDir, builder.toString()).getAbsolutePath();
            } else {
                record.url = null;
            }
            record.name = mediaFileInfo.name;
            record.duration = mediaFileInfo.duration;
            record.modifyTime = mediaFileInfo.dateModified;
            // Only records whose old path passes existsAsType are kept, saved and moved; the
            // others are dropped without a report.
            if (FileUtils.existsAsType(record.oldUrl, false)) {
                xList.add(record);
            }
        }

        // store the records before moving any file
        boolean saved = false;
        if (!xList.isEmpty()) {
            ContentValues values = new ContentValues();
            SQLiteDatabase db = null;
            try {
                SQLiteOpenHelper helper = new VideoCacheDao.VideoCacheDbHelper(videoCacheDao.context, null);
                db = helper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (VideoCacheDao.VideoCacheRecord record : xList) {
                        values = VideoCacheDao.toValues(record);
                        // An id of -1 marks a new row. A null id lets SQLite assign one, and the
                        // returned row id is stored back so that a row for a failed move can later
                        // be deleted by id.
                        if (record.id == -1) {
                            values.putNull("id");
                        } else {
                            values.put("id", record.id);
                        }
                        long rowId = db.replace("PrivateVideos", null, values);
                        if (record.id == -1) {
                            record.id = (int) rowId;
                        }
                    }
                    // Marking the transaction successful before endTransaction is what makes it
                    // commit; without it, endTransaction rolls back.
                    db.setTransactionSuccessful();
                    try {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    } catch (Exception e) {
                        // the commit failed: nothing is saved
                        throw e;
                    }
                    try {
                        helper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // saved becomes true only after the commit. Any exception leaves it false, and
                    // then no file is moved.
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // roll back and release what the save opened
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    helper.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null) {
                    try {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        if (saved) {
            // Counting starts at the size of the skip set. For example, 3 skipped paths and 2 new
            // moves give a movedCount of 5.
            int movedCount = skipPaths == null ? 0 : skipPaths.size();
            RecentMediaStorage rs = new RecentMediaStorage(AppContext.application);
            ArrayList<VideoCacheDao.VideoCacheRecord> failYList = new ArrayList<>(0);
            ArrayList<String> failList = new ArrayList<>(0);
            String sdFailedPath = null;
            boolean sdFailed = false;
            for (VideoCacheDao.VideoCacheRecord record : xList) {
                File source = new File(record.oldUrl);
                File target = new File(record.url);
                // A plain rename is tried first; it fails when source and target are on different
                // filesystems.
                if (source.renameTo(target)) {
                    movedCount++;
                    set.add(source.getAbsolutePath());
                    rs.recordMove(record.oldUrl, record.url, true);
                    continue;
                }
                // A source that no longer exists goes straight to the failure list below.
                if (source.exists()) {
                    // Before API 26, a file not on the SD card is renamed within its own folder to
                    // the target name instead of being moved, and the row's url is changed to that
                    // location.
                    if (Build.VERSION.SDK_INT < 26 && !MediaInfoUtils.isSdCardPath(record.oldUrl)) {
                        // rename in place and keep a note of the original location
                        record.url = new File(source.getParent(), target.getName()).getAbsolutePath();
                        // Both the rename and the row update must succeed. Otherwise the record
                        // counts as failed and may be reported through onPdfReady.
                        if (FileUtils.renameFile(AppContext.application, source, target.getName())
                                && videoCacheDao.update(record)) {
                            movedCount++;
                            set.add(source.getAbsolutePath());
                            rs.recordMove(record.oldUrl, record.url, true);
                            String newUrl = record.url;
                            String oldUrl = record.oldUrl;
                            File sdDir = new File(MediaStore2.getPrivateDir(), ".sd");
                            if (!sdDir.isDirectory()) {
                                sdDir.mkdirs();
                            }
                            try {
                                // The note is named after the new file under the private .sd
                                // folder and holds the new path as A and the old path as B. After
                                // a same-folder rename, MediaFileMoveTask deletes a note with that
                                // file name.
                                JSONObject object = new JSONObject();
                                object.put("A", newUrl);
                                object.put("B", oldUrl);
                                FileUtils.writeStringToFile(object.toString(), new File(sdDir, new File(newUrl).getName()), "utf-8");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String parent = source.getParent();
                            // The static set is created on first use; CopyOnWriteArraySet lets
                            // other threads iterate it while entries are added.
                            if (SkipDirRegistry.skipDirs == null) {
                                SkipDirRegistry.skipDirs = new CopyOnWriteArraySet<>();
                            }
                            SkipDirRegistry.skipDirs.add(parent);
                            continue;
                        }
                        // sdFailedPath keeps only the most recent failure.
                        failYList.add(record);
                        sdFailedPath = record.oldUrl;
                        sdFailed = true;
                        continue;
                    }
                    // On the copy path, the target folder is created and free space is checked
                    // before copying.
                    long fileSize = source.length();
                    File parentFile = target.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // check available space
                    long freeSpace;
                    try {
                        StatFs statF = new StatFs(parentFile.getPath());
                        // Free bytes are the block size times the available blocks; for example,
                        // 4096-byte blocks with 1,000 free give 4,096,000 bytes. A path that
                        // StatFs rejects counts as zero free space, so the copy is skipped.
                        freeSpace = (long) statF.getBlockSize() * statF.getAvailableBlocks();
                    } catch (IllegalArgumentException err) {
                        err.printStackTrace();
                        freeSpace = 0L;
                    }
                    // A file larger than the free space is not copied and goes to the failure
                    // list.
                    if (fileSize <= freeSpace && FileUtils.copyFile(source, target)) {
                        // If a plain delete of the source fails, then on API 26 and later (outside
                        // the SD card) the helper delete is tried. If that also fails, the path is
                        // kept in failList, but the move still counts as done below.
                        if (!source.delete() && source.exists()) {
                            if (Build.VERSION.SDK_INT >= 26 && !MediaInfoUtils.isSdCardPath(record.oldUrl)) {
                                if (!FileUtils.deleteFile(AppContext.application, source)) {
                                    failList.add(record.oldUrl);
                                }
                            } else {
                                set.add(source.getAbsolutePath());
                                // In this code, type 1 is set only on records whose file was
                                // copied rather than renamed.
                                record.type = 1;
                                videoCacheDao.update(record);
                                movedCount++;
                                rs.recordMove(record.oldUrl, record.url, true);
                                // Counted once here; the copied-record lines below are for the
                                // other undeletable case.
                                continue;
                            }
                        }
                        set.add(source.getAbsolutePath());
                        record.type = 1;
                        videoCacheDao.update(record);
                        movedCount++;
                        rs.recordMove(record.oldUrl, record.url, true);
                        continue;
                    }
                }
                failYList.add(record);
            }

            // drop the records of files that could not be moved
            if (!failYList.isEmpty()) {
                SQLiteDatabase writableDatabase = null;
                try {
                    SQLiteOpenHelper helper = new VideoCacheDao.VideoCacheDbHelper(videoCacheDao.context, null);
                    writableDatabase = helper.getWritableDatabase();
                    try {
                        writableDatabase.beginTransaction();
                        for (VideoCacheDao.VideoCacheRecord record : failYList) {
                            // Rows that never received an id are skipped.
                            if (record.id != -1) {
                                writableDatabase.delete("PrivateVideos", "id=?",
                                        new String[]{String.valueOf(record.id)});
                            }
                        }
                        writableDatabase.setTransactionSuccessful();
                        try {
                            if (writableDatabase.inTransaction()) {
                                writableDatabase.endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            helper.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // roll back and release what the cleanup opened
                        if (writableDatabase.inTransaction()) {
                            writableDatabase.endTransaction();
                        }
                        helper.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (writableDatabase != null) {
                        try {
                            if (writableDatabase.inTransaction()) {
                                writableDatabase.endTransaction();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            // onPdfReady is called directly on this worker thread, not posted.
            if (sdFailed && notify) {
                ((FileOperationHelper.Task) listener).onPdfReady(sdFailedPath);
            }
            // Every record failed, so only an error message is posted: the SD-card text if an
            // in-place rename failed, and the storage-full text otherwise.
            if (failYList.size() >= xList.size()) {
                if (listener != null) {
                    String message = AppContext.application.getString(
                            sdFailed ? R.string.lock_sd_cant_write : R.string.lock_storage_full);
                    AppContext.instance.runOnMainThread(new ErrorNotifyTask(listener, message));
                }
                return;
            }
            if (listener == null) {
                return;
            }
            // Sources that were copied but could not be deleted are stored on the task, with
            // deleteSelectedFiles set and the first path as permissionPath.
            if (!failList.isEmpty()) {
                FileOperationHelper.Task task = (FileOperationHelper.Task) listener;
                task.deleteSelectedFiles = true;
                task.paths = failList;
                task.permissionPath = failList.get(0);
            }
            StringBuilder builder = new StringBuilder();
            if (sdFailed) {
                builder.append(AppContext.application.getString(R.string.lock_sd_cant_write));
            }
            int failedCount = failYList.size();
            String message = builder.length() > 0 ? builder.toString() : null;
            // The message is null unless an in-place rename failed. failedCount is the number of
            // records whose rows were dropped.
            AppContext.instance.runOnMainThread(new MoveFinishedTask(listener, set, movedCount, failedCount, message, false));
        } else {
            // Nothing was saved, either because no file qualified or because the save threw, so
            // the listener gets the storage-full message.
            if (listener == null) {
                return;
            }
            AppContext.instance.runOnMainThread(new StorageFullTask(listener));
        }
    }
}
