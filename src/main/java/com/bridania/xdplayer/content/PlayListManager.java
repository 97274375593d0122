/*
 * Keeps the app's playlists in memory, backed by the plist and pdata tables reached through
 * PlaylistDao, and adds, removes and counts their entries. ensureLoaded opens the database on
 * first use and reads every playlist ordered by id. It also caches the paths of the default list,
 * the one with no name, in playlistPaths, so membership checks for that list skip SQL. Each
 * mutator here calls ensureLoaded first, updates the PlayListBean counters and cover in memory,
 * then writes the bean and its entries back. loadVideos drops entries whose files are gone and
 * recomputes the counters; showAddMessage and removeVideos turn counts into a hint popup.
 */
package com.bridania.xdplayer.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.bridania.inplayer.bean.VideoPlayListBean;

import app.storage.MediaStore2;

import app.context.AppContext;
import app.playlist.FolderItem;
import app.playlist.MusicLibrary;
import app.playlist.PlaylistDao;
import app.playlist.PlaylistSync;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class PlayListManager {
    public static PlayListManager instance;
    public PlaylistDao database;
    //List<PlayListBean> 播放列表的数据
    public ArrayList<PlayListBean> playLists;
    //Set<String> playlistPaths视频播放的路径
    public final Set<String> playlistPaths = new HashSet<>();
    /**
     * Set to the default playlist's id once ensureLoaded finds it; stays -1 when there is none.
     */
    public int currentListId = -1;

    /**
     * Checks for null twice: once outside the lock to skip locking after creation, and once inside
     * so that two threads passing the first check still create only one manager.
     */
    public static PlayListManager getInstance() {
        if (instance == null) {
            synchronized (PlayListManager.class) {
                if (instance == null) {
                    instance = new PlayListManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从数据库中获取保存的播放列表
     */
    public final void ensureLoaded() {
        //说明播放列表的数据库不存在，那么就要创建
        if (database == null) {
            // Runs before the DAO is built, so the database the DAO opens reflects the restore.
            PlaylistSync.restoreDatabase();
            //这里获取到数据库的实例
            database = new PlaylistDao(AppContext.application);
            //这里是从数据库中读取已经存在的播放记录
            ArrayList<PlayListBean> lists = null;
            Cursor cursor = null;
            // A failed query leaves playLists null instead of throwing. getPlayLists then reports
            // an empty list, and because database is already non-null, later calls do not retry
            // the load.
            try {
                cursor = database.helper.getReadableDatabase()
                        .query("plist", PlaylistDao.playlistColumns, null, null, null, null, "id");
                if (cursor != null) {
                    lists = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        lists.add(database.readPlayList(cursor));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                lists = null;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            playLists = lists;
            playlistPaths.clear();
            //没数据就直接返回
            if (playLists == null)
                return;
            //筛选出默认的播放列表
            PlayListBean defaultList = null;
            for (PlayListBean item : playLists) {
                if (item.isDefault()) {
                    defaultList = item;
                    break;
                }
            }
            //默认的数据为空就直接return，有默认的播放列表就加载播放列表的视频数据
            if (defaultList == null)
                return;
            // Records the default list's id, then loads its entries. loadVideos calls ensureLoaded
            // again, but database is already set, so that call returns at once instead of
            // recursing; it may also prune missing files and rewrite the default list's counters.
            currentListId = defaultList.id;
            //读取播放列表的视频
            ArrayList<VideoPlayListBean> playList = loadVideos(defaultList);
            if (playList == null)
                return;
            // Only the default list's paths are cached; other lists are checked with a query in
            // containsPath.
            for (VideoPlayListBean item : playList) {
                playlistPaths.add(item.path);
            }
        }
    }

    /**
     * listBean must be non-null, since isDefault is called on it. For other lists, any pdata row
     * with a matching pid and path counts as present. A query error is reported as absent.
     */
    public final boolean containsPath(PlayListBean listBean, String path) {
        ensureLoaded();
        //这里检查是不是默认的播放列表
        //如果是就判断路径是不是属于播放列表的视频路径
        if (listBean.isDefault()) {
            return playlistPaths.contains(path);
        }
        boolean found = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.helper.getReadableDatabase();
            cursor = db.query("pdata", new String[]{"id"}, "pid=? AND path=?",
                    new String[]{String.valueOf(listBean.id), path}, null, null, null);
            found = cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            found = false;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return found;
    }

    public List<PlayListBean> getPlayLists() {
        ensureLoaded();
        List<PlayListBean> list = playLists;
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * Returns 0 without writing when the entry is null or its path is already in the list;
     * otherwise returns what insertVideos returns. Audio entries increment videoCount and other
     * entries increment fileCount. When no cover exists, the added entry sets it: album art for
     * audio, the file path otherwise.
     */
    public int addVideo(PlayListBean listBean, VideoPlayListBean videoPlayListBean) {
        ensureLoaded();
        //playListBean 播放列表，videoPlayListBean 视频播放的列表
        if (videoPlayListBean == null || containsPath(listBean, videoPlayListBean.path)) {
            return 0;
        }
        //这里将播放的视频数据添加到默认的播放列表
        if (listBean.isDefault()) {
            playlistPaths.add(videoPlayListBean.path);
        }
        if (videoPlayListBean.isAudio) {
            listBean.videoCount++;
        } else {
            listBean.fileCount++;
        }
        if (listBean.coverPath == null) {
            //图片的地址
            listBean.coverPath = videoPlayListBean.isAudio ? MusicLibrary.albumArtUri(videoPlayListBean.albumId) : videoPlayListBean.path;
        }
        //这里保存播放的列表的视频信息
        database.savePlayList(listBean);
        // The bean with its updated counter is saved first, then the single entry is inserted
        // under listBean.id.
        return database.insertVideos(listBean.id, Collections.singleton(videoPlayListBean));
    }

    /**
     * With avoidRepeat, entries already in the list are removed from the caller's videos through
     * the iterator. The list must therefore be modifiable, and afterwards it holds only what gets
     * inserted. Returns null when listBean or videos is null or empty.
     */
    public AddPlayListResult addVideos(PlayListBean listBean, List<VideoPlayListBean> videos, boolean avoidRepeat) {
        ensureLoaded();
        if (listBean == null || videos == null || videos.size() == 0) {
            return null;
        }
        int videoCount = 0;
        int fileCount = 0;
        Boolean startsWithVideo = null;
        for (Iterator<VideoPlayListBean> it = videos.iterator(); it.hasNext(); ) {
            VideoPlayListBean item = it.next();
            // Looks only at the first entry, even if it is later skipped as a repeat. The result's
            // startsWithVideo is true only when that entry is not audio: [song, clip] gives false,
            // [clip, song] gives true.
            if (startsWithVideo == null) {
                startsWithVideo = item.isAudio;
            }
            if (avoidRepeat && containsPath(listBean, item.path)) {
                it.remove();
                continue;
            }
            if (listBean.isDefault()) {
                playlistPaths.add(item.path);
            }
            if (item.isAudio) {
                videoCount++;
                listBean.videoCount++;
            } else {
                fileCount++;
                listBean.fileCount++;
            }
            if (listBean.coverPath == null) {
                listBean.coverPath = item.isAudio ? MusicLibrary.albumArtUri(item.albumId) : item.path;
            }
        }
        database.savePlayList(listBean);
        database.insertVideos(listBean.id, videos);
        // total is the list size after repeats were removed, so adding three items of which one is
        // already present gives total 2.
        return new AddPlayListResult(videoCount, fileCount, Boolean.FALSE.equals(startsWithVideo), videos.size());
    }

    public void addAndShowResult(PlayListBean listBean, List<VideoPlayListBean> videos, View anchor) {
        showAddMessage(addVideos(listBean, videos, true), anchor);
    }

    /**
     * Picks the message from the counts. Both kinds present gives the mixed files text. More than
     * one non-audio gives the plural video text, more than one audio gives the plural song text,
     * and exactly one audio gives the singular song text. Otherwise, for example a single video,
     * the default singular video text stays; total fills the number in the string.
     */
    public void showAddMessage(AddPlayListResult result, View anchor) {
        if (anchor == null || result == null)
            return;
        int messageId = R.string.number_video_add_playlist;
        if (result.videoCount > 0 && result.fileCount > 0) {
            messageId = R.string.number_files_add_playlist;
        } else if (result.fileCount > 1) {
            messageId = R.string.number_videos_add_playlist;
        } else if (result.videoCount > 1) {
            // Songs only: the song strings, not the video one.
            messageId = R.string.number_songs_add_playlist;
        } else if (result.videoCount == 1 && result.fileCount == 0) {
            messageId = R.string.number_song_add_playlist;
        }
        FileUtils.showHintPopup(anchor, 0, 0,
                anchor.getResources().getString(messageId, result.total));
    }

    /**
     * Returns null for a null bean or a failed query; rows come back in pdata id order.
     */
    public ArrayList<VideoPlayListBean> loadVideos(PlayListBean listBean) {
        ensureLoaded();
        if (listBean == null)
            return null;

        ArrayList<VideoPlayListBean> videos = null;
        Cursor cursor = null;
        try {
            cursor = database.helper.getReadableDatabase()
                    .query("pdata", PlaylistDao.pdataColumns, "pid=?", new String[]{String.valueOf(listBean.id)}, null, null, "id");
            if (cursor != null) {
                videos = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    videos.add(database.readVideo(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            videos = null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (videos == null) return null;
        int videoCount = 0;
        int fileCount = 0;
        String coverPath = null;
        // The index advances only when the file exists, because removing at i shifts the next item
        // into slot i. Example: with [a (missing), b], a is removed from the list and from pdata,
        // then b is checked at index 0.
        for (int i = 0; i < videos.size(); ) {
            VideoPlayListBean item = videos.get(i);
            File file = new File(item.path);
            if (file.exists()) {
                item.dateModified = file.lastModified();
                item.size = file.length();
                item.name = file.getName();
                if (item.isAudio) {
                    videoCount++;
                } else {
                    fileCount++;
                }
                // The cover comes from the first entry whose file still exists.
                if (coverPath == null) {
                    if (item.isAudio) {
                        coverPath = MusicLibrary.albumArtUri(item.albumId);
                    } else {
                        coverPath = item.path;
                    }
                }
                i++;
                continue;
            }
            videos.remove(i);

            database.removeVideos(listBean.id, Collections.singleton(item));
        }
        // Writes back only when the counters or cover changed, so an unchanged list costs no
        // database write. A list whose files have all vanished ends with zero counters and a null
        // cover.
        if (listBean.fileCount != fileCount || listBean.videoCount != videoCount || !TextUtils.equals(coverPath, listBean.coverPath)) {
            listBean.fileCount = fileCount;
            listBean.videoCount = videoCount;
            listBean.coverPath = coverPath;
            database.savePlayList(listBean);
        }
        return videos;
    }

    /**
     * Copies recent-play data (last played time, duration, position, record id and extra info)
     * from MediaStore2's all-videos folder onto playlist entries with the same path. Does nothing
     * when the folder list, that folder or its files are missing, and skips files without a play
     * record. If two entries share a path, only the later one receives the data, since the map
     * keeps the last put.
     */
    public void syncRecentInfo(ArrayList<VideoPlayListBean> videoPlayListBeans) {
        if (videoPlayListBeans == null || MediaStore2.folders == null)
            return;
        FolderItem videoList = null;
        for (FolderItem item : MediaStore2.folders) {
            if (item.isAllVideos) {
                videoList = item;
                break;
            }
        }
        if (videoList == null || videoList.files == null)
            return;
        HashMap<String, VideoPlayListBean> videoMap = new HashMap();
        for (VideoPlayListBean item : videoPlayListBeans) {
            videoMap.put(item.path, item);
        }
        for (MediaFileInfo info : videoList.files) {
            if (info.dbBean == null)
                continue;
            VideoPlayListBean playListBean = videoMap.get(info.path);
            if (playListBean == null)
                continue;

            playListBean.lastPlayedTime = info.dbBean.lastPlayedTime;
            playListBean.duration = info.dbBean.duration;
            playListBean.lastPosition = info.dbBean.lastPosition;
            playListBean.dbBeanId = info.dbBean.id;
            playListBean.exInfo = info.dbBean.exInfo;
        }
    }

    /**
     * Nothing happens when videoPlayListBeans is null; listBean must be non-null. The iterable is
     * walked twice, once for the counters and once by removeVideos, so it must be re-iterable.
     * When videos is given, the cover is reset to its first entry's art or path, or to null if it
     * is empty.
     */
    public void removeVideos(PlayListBean listBean, Iterable<VideoPlayListBean> videoPlayListBeans, ArrayList<VideoPlayListBean> videos, View anchor) {
        ensureLoaded();
        if (videoPlayListBeans != null) {
            int videoCount = 0;
            int fileCount = 0;
            for (VideoPlayListBean item : videoPlayListBeans) {
                if (listBean.isDefault()) {
                    playlistPaths.remove(item.path);
                }
                if (item.isAudio) {
                    videoCount++;
                    listBean.videoCount--;
                } else {
                    fileCount++;
                    listBean.fileCount--;
                }
            }
            database.removeVideos(listBean.id, videoPlayListBeans);
            if (videos != null) {
                String coverPath = null;
                if (videos.size() != 0) {
                    VideoPlayListBean item = videos.get(0);
                    coverPath = item.isAudio ? MusicLibrary.albumArtUri(item.albumId) : item.path;
                }
                listBean.coverPath = coverPath;
            }
            database.savePlayList(listBean);
            if (anchor != null) {
                // Any mix of both kinds keeps the files text. Otherwise it follows the single
                // kind: for example, 2 audio and 0 others gives songs_remove with the number 2.
                int messageId = R.string.number_files_removed;
                if (fileCount <= 0 || videoCount <= 0) {
                    if (fileCount > 1) {
                        messageId = R.string.number_videos_removed;
                    } else if (fileCount == 1) {
                        messageId = R.string.number_video_removed;
                    } else if (videoCount > 1) {
                        messageId = R.string.songs_remove;
                    } else if (videoCount == 1) {
                        messageId = R.string.song_remove;
                    }
                }
                FileUtils.showHintPopup(anchor, 0, 0,
                        anchor.getResources().getString(messageId, fileCount + videoCount));
            }
        }
    }

    /**
     * Skips a bean already in the list. PlayListBean does not override equals, so this check
     * compares by identity. The id returned by savePlayList is stored on the bean.
     */
    public void addPlayList(PlayListBean listBean) {
        ensureLoaded();
        if (playLists == null) {
            playLists = new ArrayList<>();
        }
        if (playLists.contains(listBean)) {
            return;
        }
        playLists.add(listBean);
        listBean.id = database.savePlayList(listBean);
    }

    /**
     * isDefault marks the default playlist by a null name, not by its id.
     */
    public static class PlayListBean implements Parcelable {
        public String name;
        /**
         * Stays -1 until addPlayList stores the id returned by savePlayList.
         */
        public int id = -1;

        public int videoCount;

        public int fileCount;
        public String coverPath;

        public boolean isDefault() {
            return name == null;
        }

        /**
         * Reads in the same order writeToParcel writes: name, id, coverPath, then the two
         * counters.
         */
        protected PlayListBean(Parcel in) {
            name = in.readString();
            id = in.readInt();
            coverPath = in.readString();
            videoCount = in.readInt();
            fileCount = in.readInt();
        }

        public PlayListBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(id);
            dest.writeString(coverPath);
            dest.writeInt(videoCount);
            dest.writeInt(fileCount);
        }

        public static final Creator<PlayListBean> CREATOR = new Creator<PlayListBean>() {
            @Override
            public PlayListBean createFromParcel(Parcel in) {
                return new PlayListBean(in);
            }

            @Override
            public PlayListBean[] newArray(int size) {
                return new PlayListBean[size];
            }
        };
    }

    /**
     * Returned by addVideos with the per-kind counts of inserted entries; total is the number
     * actually inserted.
     */
    public static class AddPlayListResult implements Parcelable {
        public int videoCount;
        public int fileCount;
        public boolean startsWithVideo;
        public int total;

        public AddPlayListResult(int videoCount, int fileCount, boolean startsWithVideo, int total) {
            this.videoCount = videoCount;
            this.fileCount = fileCount;
            this.startsWithVideo = startsWithVideo;
            this.total = total;
        }

        /**
         * Read order must match writeToParcel; startsWithVideo travels as a single byte.
         */
        protected AddPlayListResult(Parcel in) {
            videoCount = in.readInt();
            fileCount = in.readInt();
            startsWithVideo = in.readByte() != 0;
            total = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(videoCount);
            dest.writeInt(fileCount);
            dest.writeByte((byte) (startsWithVideo ? 1 : 0));
            dest.writeInt(total);
        }

        public static final Creator<AddPlayListResult> CREATOR = new Creator<AddPlayListResult>() {
            @Override
            public AddPlayListResult createFromParcel(Parcel in) {
                return new AddPlayListResult(in);
            }

            @Override
            public AddPlayListResult[] newArray(int size) {
                return new AddPlayListResult[size];
            }
        };
    }
}
