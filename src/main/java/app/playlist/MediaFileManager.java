package app.playlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.storage.MediaStore2;

import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.RecentMediaStorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work on the library's files (lock, unlock, delete), one job at a time, and the
 * bookkeeping after files were deleted.
 */
public class MediaFileManager {
    /** Runs file moves and deletes in order, off the main thread. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final Context context;

    public MediaFileManager(Context context) {
        this.context = context;
    }

    /**
     * Records that these paths were deleted: their recent-media records go, and the loaded
     * library folders drop them (on the main thread, where the lists are read), folders left
     * empty too. Called on a background thread; anything posted to the main thread after this
     * call sees the change.
     */
    public void saveItems(List paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        final HashSet<String> deleted = new HashSet<>();
        for (Object path : paths) {
            if (path != null) {
                deleted.add(path.toString());
            }
        }
        RecentMediaStorage storage = new RecentMediaStorage(context);
        for (String path : deleted) {
            storage.delete(path);
        }
        Runnable dropFromLibrary = new Runnable() {
            @Override
            public void run() {
                List<FolderItem> folders = MediaStore2.folders;
                if (folders == null) {
                    return;
                }
                ArrayList<FolderItem> kept = new ArrayList<>(folders.size());
                for (FolderItem folder : folders) {
                    if (folder == null) {
                        continue;
                    }
                    if (folder.files != null) {
                        Iterator<MediaFileInfo> iterator = folder.files.iterator();
                        while (iterator.hasNext()) {
                            MediaFileInfo info = iterator.next();
                            if (info != null && deleted.contains(info.path)) {
                                iterator.remove();
                            }
                        }
                    }
                    if (folder.isAllVideos || folder.size() > 0) {
                        kept.add(folder);
                    }
                }
                MediaStore2.folders = kept;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dropFromLibrary.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dropFromLibrary);
        }
    }
}
