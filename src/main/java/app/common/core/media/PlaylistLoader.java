package app.common.core.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import app.context.AppContext;
import app.music.ui.HideListFragment;
import app.playlist.FolderItem;
import app.playlist.PathCollator;
import app.playlist.TitleComparator;
import app.playlist2.MediaInfoUtils;
import app.playlist2.SystemUiCompat;
import app.storage.MediaStore2;
import app.ui.listeners.VideoFileFilter;
import app.utils.PreferenceUtils;

import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.RecentMediaStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import player.videoplayer.xdplayer.R;

/**
 * Loads the video library: the videos the media store knows plus a walk of every storage volume,
 * grouped by folder. Folders on the scan list's blacklist, hidden (dot) files unless the "show
 * hidden files" setting (lH9wboin) is on, folders under a .nomedia when the "show folders with
 * .nomedia" setting (ml5vN2yI) is off, and the private folder are left out. Each file gets its RecentMediaStorage record. The result, an "all
 * videos" pseudo-folder (path null) followed by the folders in natural order, goes to
 * PathCollator.handler as message 294; the paths of all video folders, hidden ones too, go to
 * PathCollator.setFolderPaths for the scan-list editor. Runs on PathCollator.executor.
 */
public class PlaylistLoader implements Runnable {
    public static final int MSG_LOADED = 294;

    @Override
    public void run() {
        List<FolderItem> folders = load(AppContext.application);
        Handler handler = PathCollator.handler;
        if (handler != null) {
            handler.obtainMessage(MSG_LOADED, folders).sendToTarget();
        }
    }

    public static List<FolderItem> load(Context context) {
        SharedPreferences prefs = PreferenceUtils.getPreferences(context);
        boolean showHidden = prefs.getBoolean("lH9wboin", false);
        boolean showNoMedia = prefs.getBoolean("ml5vN2yI", true);
        Set<String> blackList = HideListFragment.getScanList(false);
        String privateDir = MediaStore2.getPrivateDir().getAbsolutePath();

        // Durations the media store already knows, by path.
        HashMap<String, Long> durations = new HashMap<>();
        LinkedHashMap<String, File> videos = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null) {
                        continue;
                    }
                    durations.put(path, cursor.getLong(1));
                    File file = new File(path);
                    if (file.isFile()) {
                        videos.put(file.getAbsolutePath(), file);
                    }
                }
            }
        } catch (Exception e) {
            // No media store (or no permission for it): the walk below still finds the files.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Breadth-first walk of the internal storage and the other volumes.
        ArrayList<String> roots = SystemUiCompat.getStorageRoots();
        roots.add(0, Environment.getExternalStorageDirectory().getAbsolutePath());
        LinkedList<File> queue = new LinkedList<>();
        for (String root : roots) {
            queue.offer(new File(root));
        }
        HashSet<String> visited = new HashSet<>();
        File dir;
        while ((dir = queue.poll()) != null) {
            String dirPath = dir.getAbsolutePath();
            if (!visited.add(dirPath) || dirPath.equals(privateDir)) {
                continue;
            }
            File[] children = dir.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    queue.offer(child);
                } else if (VideoFileFilter.INSTANCE.accept(child)) {
                    videos.put(child.getAbsolutePath(), child);
                }
            }
        }

        RecentMediaStorage storage = new RecentMediaStorage(context);
        Map<String, FolderItem> byFolder = new HashMap<>();
        ArrayList<String> folderPaths = new ArrayList<>();
        FolderItem all = new FolderItem(null, context.getString(R.string.all_videos));
        all.isAllVideos = true;
        for (File file : videos.values()) {
            String path = file.getAbsolutePath();
            String parent = file.getParent();
            if (parent == null || path.startsWith(privateDir + "/")) {
                continue;
            }
            if (!showHidden && MediaInfoUtils.processPath(path)) {
                continue;
            }
            if (!showNoMedia && MediaInfoUtils.isBlockedPath(path)) {
                continue;
            }
            FolderItem folder = byFolder.get(parent);
            if (folder == null) {
                folder = new FolderItem(parent, new File(parent).getName());
                byFolder.put(parent, folder);
                folderPaths.add(parent);
            }
            MediaFileInfo info = new MediaFileInfo();
            info.setPath(path);
            info.setSize(file.length());
            info.dateModified = file.lastModified();
            Long duration = durations.get(path);
            info.duration = duration == null ? 0 : duration;
            info.dbBean = storage.findByPath(path);
            if (info.duration <= 0 && info.dbBean != null) {
                info.duration = info.dbBean.duration;
            }
            folder.files.add(info);
        }
        PathCollator.setFolderPaths(folderPaths);

        ArrayList<FolderItem> result = new ArrayList<>();
        for (FolderItem folder : byFolder.values()) {
            // Blacklisted folders stay known (the scan-list editor lists them) but are not shown.
            if (blackList != null && blackList.contains(folder.path.toLowerCase(Locale.ENGLISH))) {
                continue;
            }
            PathCollator.sort(folder.files, PathCollator.SORT_NAME, false);
            all.files.addAll(folder.files);
            result.add(folder);
        }
        Collections.sort(result, new TitleComparator());
        PathCollator.sort(all.files, PathCollator.SORT_NAME, false);
        if (!result.isEmpty()) {
            result.add(0, all);
        }
        return result;
    }
}
