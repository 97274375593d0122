/*
 * Builds audio library records from the MediaStore or the file system. A full music scan filters
 * rows through preference checks and isPlayable, a lookup by path returns the first music row for
 * that path, and a file-only builder fills in what it can read from disk. Each builder attaches an
 * ExMusicInfo with a bitrate from calcBitrate, and toPlayListBeans copies the records into
 * playlist beans. The remaining helpers format song and video counts, show queue hints, load
 * playlist covers with Glide, and classify paths by extension.
 */
package app.playlist2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.ExMusicInfo;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.PlayListManager;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import app.context.AppContext;
import app.playlist2.thumbnail.VideoThumbnailDecoder;
import app.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import player.videoplayer.xdplayer.R;

public class MediaUtils {
    /**
     * Holds lower-case extensions without the dot. The static block below fills it, and
     * isAudioFile reads it.
     */
    public static final HashSet<String> AUDIO_EXTENSIONS = new HashSet<>();

    /**
     * Returns, in title_key order, every MediaStore audio row that is flagged as music, has a
     * listed extension, exists on disk, passes both preference filters and passes isPlayable. If
     * the query itself fails, the rows collected so far are returned, which may be an empty list.
     */
    public static ArrayList<MediaFileInfo> getAllAudio(Context context) {
        // Both flags are read once before the loop, so a change made during a scan takes effect on
        // the next call.
        boolean is4GNoLimit = PreferenceUtils.getPreferences(AppContext.application).getBoolean("lH9wboin", false);
        boolean isShowHideFiles = PreferenceUtils.getPreferences(AppContext.application).getBoolean("ml5vN2yI", true);
        ArrayList<MediaFileInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection fetches every column, and title_key sets the order of the returned
            // list.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Any exception while reading or checking one row is caught here, so only that
                    // row is lost and the scan continues.
                    try {
                        String artist = cursor.getString(cursor.getColumnIndex("artist"));
                        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                        long size = cursor.getLong(cursor.getColumnIndex("_size"));
                        String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                        String album = cursor.getString(cursor.getColumnIndex("album"));
                        int albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
                        int is_music = cursor.getInt(cursor.getColumnIndex("is_music"));
                        int artistId = cursor.getInt(cursor.getColumnIndex("artist_id"));
                        long date_add = cursor.getLong(cursor.getColumnIndex("date_added"));
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Rows are dropped by the cheapest tests first: the is_music flag, then
                        // the extension, then a file-system existence check.
                        if (is_music == 0) {
                            continue;
                        }
                        if (!isAudioFile(filePath)) {
                            continue;
                        }
                        File file = new File(filePath);
                        if (!file.exists()) {
                            continue;
                        }

                        // The preference defaults to false, so by default hidden files are left
                        // out here, as the other two scan sources do, before the exclusion check.
                        if (!is4GNoLimit) {
                            if (MediaInfoUtils.processPath(filePath)) continue;
                        }

                        // Blocked paths are dropped only when the show-hidden preference, which
                        // defaults to true, has been turned off.
                        if (!isShowHideFiles && MediaInfoUtils.isBlockedPath(filePath)) {
                            continue;
                        }
                        MediaFileInfo videoItem = new MediaFileInfo();
                        videoItem.size = size;
                        videoItem.setDuration(duration);
                        videoItem.setPath(filePath);
                        // isPlayable needs the size, duration and path, so these three are set
                        // before the check. The other fields are filled only for rows that are
                        // kept.
                        if (!isPlayable(videoItem)) {
                            continue;
                        }

                        videoItem.name = file.getName();
                        // date_added is in seconds, and dateModified holds milliseconds; for
                        // example, 1500 becomes 1500000.
                        videoItem.dateModified = date_add * 1000L;
                        ExMusicInfo musicInfo = new ExMusicInfo();
                        musicInfo.artist = artist;
                        musicInfo.artistId = artistId;
                        musicInfo.albumId = albumId;
                        musicInfo.album = album;
                        musicInfo.bitrate = calcBitrate(videoItem);
                        musicInfo.id = id;
                        videoItem.musicInfo = musicInfo;
                        arrayList.add(videoItem);
                    } catch (Throwable e1) {
                        // rows that cannot be read are skipped
                    }
                }
            }
            // The cursor is closed on both the normal path and the exception path, and errors from
            // closing it are ignored.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e3) {
            }
        } catch (Exception e3) {
            try {
                e3.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e5) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the first MediaStore row for this exact path that is flagged as music. It returns
     * null when the path is empty or missing on disk, when no music row matches, when the query
     * fails, or when reading a row throws. Unlike getAllAudio, it applies no extension, preference
     * or isPlayable check, and it names the item by its title column instead of the file name.
     */
    public static MediaFileInfo queryAudioByPath(String path) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            try {
                ContentResolver resolver = AppContext.application.getContentResolver();
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{path}, "title_key");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        try {
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            String artists = cursor.getString(cursor.getColumnIndex("artist"));
                            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                            long size = cursor.getLong(cursor.getColumnIndex("_size"));
                            String album = cursor.getString(cursor.getColumnIndex("album"));
                            int albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
                            int is_music = cursor.getInt(cursor.getColumnIndex("is_music"));
                            int artistId = cursor.getInt(cursor.getColumnIndex("artist_id"));
                            long date_add = cursor.getLong(cursor.getColumnIndex("date_added"));
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));

                            if (is_music != 0) {
                                MediaFileInfo videoItem = new MediaFileInfo();
                                // A zero duration from the MediaStore is read again from the file
                                // before calcBitrate uses it.
                                if (duration == 0L) {
                                    duration = MediaInfoUtils.getDuration(path);
                                }
                                videoItem.setDuration(duration);
                                videoItem.setPath(path);
                                videoItem.name = title;
                                videoItem.size = size;
                                videoItem.dateModified = date_add * 1000L;
                                ExMusicInfo musicInfo = new ExMusicInfo();
                                musicInfo.artist = artists;
                                musicInfo.artistId = artistId;
                                musicInfo.albumId = albumId;
                                musicInfo.album = album;
                                musicInfo.bitrate = calcBitrate(videoItem);
                                musicInfo.id = id;
                                videoItem.musicInfo = musicInfo;
                                return videoItem;
                            } else {
                                continue;
                            }
                        } catch (Exception e1) {
                            // A row that fails to read ends the lookup with null; later rows are
                            // not tried.
                            e1.printStackTrace();
                            return null;
                        }
                    }
                }
            } catch (Throwable e1) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e2) {
                }
            }
        }

        return null;
    }

    /**
     * Returns an empty list for null input. Otherwise it copies each record field by field into a
     * bean marked as audio. Every record must carry a non-null musicInfo, as the three builders in
     * this class set.
     */
    public static ArrayList<VideoPlayListBean> toPlayListBeans(ArrayList<MediaFileInfo> arrayList) {
        if (arrayList == null) {
            return new ArrayList<>();
        }

        final ArrayList<VideoPlayListBean> playListBeans = new ArrayList<>(arrayList.size());

        // Looked up once outside the loop and used only when an artist is null; a null album is
        // copied as it is.
        String unknownId = AppContext.application.getString(R.string.unknown);

        for (int i = 0; i < arrayList.size(); i++) {
            MediaFileInfo mediaFileInfo = arrayList.get(i);
            VideoPlayListBean listBean = new VideoPlayListBean();
            listBean.duration = mediaFileInfo.duration;
            listBean.name = mediaFileInfo.name;
            listBean.path = mediaFileInfo.path;
            String artistNonNull = mediaFileInfo.musicInfo.artist;
            if (artistNonNull == null) {
                artistNonNull = unknownId;
            }
            listBean.artist = artistNonNull;
            listBean.isAudio = true;
            listBean.size = mediaFileInfo.size;
            listBean.dateModified = mediaFileInfo.dateModified;
            listBean.album = mediaFileInfo.musicInfo.album;
            // the album art of the song (playlist cover, player) is looked up by this id
            listBean.albumId = mediaFileInfo.musicInfo.albumId;
            listBean.bitrate = mediaFileInfo.musicInfo.bitrate;
            listBean.mediaId = mediaFileInfo.musicInfo.id;
            playListBeans.add(listBean);
        }

        return playListBeans;
    }

    /**
     * A cover path starting with "/" is decoded as a center-cropped bitmap through
     * VideoThumbnailDecoder. Any other value, null included, is passed straight to Glide.load,
     * with the default music image as placeholder.
     */
    public static void loadPlaylistCover(Context context, PlayListManager.PlayListBean playListBean, ImageView coverView) {
        String coverPath = playListBean.coverPath;
        if (coverPath != null && coverPath.startsWith("/")) {
            // a local file: the cover is loaded through the playlist cover loader
            DrawableTypeRequest<String> requestBuilder = Glide.with(context).from(String.class);
            requestBuilder.load(coverPath);
            BitmapTypeRequest<String> request = requestBuilder.asBitmap();
            request.centerCrop();
            // The decoder gets the same path as the request and replaces Glide's default bitmap
            // decoding for this load.
            VideoThumbnailDecoder albumCoverLoader = new VideoThumbnailDecoder(coverPath, context, 0L);
            request.decoder(albumCoverLoader);
            request.into(coverView);
            // Returning here keeps the generic request below from also targeting the same view.
            return;
        }

        DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(coverPath);
        requestBuilder.centerCrop();
        requestBuilder.placeholder(R.mipmap.default_music_bg);
        requestBuilder.into(coverView);
    }

    /**
     * Builds a record from the file alone: size and modified time come from File, duration from
     * MediaInfoUtils, and artist and album are set to the localized unknown text, while the ids
     * keep their defaults. Returns null for an empty or missing path, and never applies the
     * isPlayable filter.
     */
    public static MediaFileInfo createFileInfo(String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            File file = new File(path);
            MediaFileInfo videoItem = new MediaFileInfo();
            long length = file.length();
            videoItem.size = length;
            long duration = MediaInfoUtils.getDuration(path);
            videoItem.setDuration(duration);
            videoItem.setPath(path);
            videoItem.name = file.getName();
            videoItem.dateModified = file.lastModified();

            ExMusicInfo musicInfo = new ExMusicInfo();
            musicInfo.bitrate = calcBitrate(videoItem);
            musicInfo.artist = AppContext.application.getString(R.string.unknown);
            musicInfo.album = AppContext.application.getString(R.string.unknown);
            videoItem.musicInfo = musicInfo;
            return videoItem;
        }

        return null;
    }

    /**
     * Requires a duration over 60000 ms unless the file is .ape, and a size over 51200 bytes
     * unless the file is .mid; both tests must pass. For example, a 45-second 2 MB mp3 fails,
     * while a 3-minute 40 KB .mid passes. Extensions are compared in lower case, and null input
     * gives false.
     */
    public static boolean isPlayable(MediaFileInfo musicRaw) {
        boolean a = musicRaw != null && (musicRaw.duration > 60000L || getExtension(musicRaw.path).toLowerCase().equals("ape"));
        boolean b = musicRaw != null && (musicRaw.size > 51200L || getExtension(musicRaw.path).toLowerCase().equals("mid"));
        return a && b;
    }

    /**
     * Gives average kilobits per second, using 1024 bits per kilobit and whole seconds, truncated
     * to an int. For example, 4194304 bytes over 240000 ms gives 32768 kilobits / 240 s = 136.
     * Durations under one second return 0, which avoids dividing by zero.
     */
    public static int calcBitrate(MediaFileInfo musicRaw) {
        long seconds = musicRaw.duration / 1000;
        if (seconds == 0L) {
            return 0;
        }
        return (int) ((musicRaw.size * 8f / 1024f) / seconds);
    }

    /**
     * Joins a song count and a video count with ", ", choosing the singular or plural string for
     * each. For example, 3 songs and 1 video gives the count_songs text for 3, then ", ", then the
     * n_video text for 1. When both counts are zero or negative, it returns the single-song string
     * formatted with 0.
     */
    public static CharSequence buildCountText(Context context, int countSong, int countVideo) {
        final int format = R.string.count_song;
        if (countSong <= 0 && countVideo <= 0) {
            return context.getString(format, 0);
        }

        StringBuilder countText = new StringBuilder();
        if (countSong > 0) {
            countText.append(context.getString(countSong > 1 ? R.string.count_songs : format, countSong));
        }
        if (countVideo > 0) {
            if (countText.length() > 0) {
                countText.append(", ");
            }
            countText.append(context.getString(countVideo > 1 ? R.string.n_videos : R.string.n_video, countVideo));
        }

        return countText;
    }

    /**
     * first is paired with song strings and second with video strings. When both are positive, one
     * combined files message shows their sum; when neither is positive, nothing is shown.
     */
    public static void showQueueToast(View anchorView, Pair<Integer, Integer> count) {
        String s;
        if (count.first > 0 && count.second > 0) {
            s = anchorView.getResources().getString(R.string.number_files_add_queue, count.first + count.second);
        } else if (count.first > 0) {
            s = anchorView.getResources().getString(count.first > 1 ? R.string.number_songs_add_queue : R.string.number_song_add_queue, count.first);
        } else if (count.second > 0) {
            s = anchorView.getResources().getString(count.second > 1 ? R.string.number_videos_add_queue : R.string.number_video_add_queue, count.second);
        } else {
            return;
        }

        FileUtils.showHintPopup(anchorView, 0, 0, s);
    }


    static {
        AUDIO_EXTENSIONS.add("mp3");
        AUDIO_EXTENSIONS.add("ogg");
        AUDIO_EXTENSIONS.add("wav");
        AUDIO_EXTENSIONS.add("flac");
        AUDIO_EXTENSIONS.add("mid");
        AUDIO_EXTENSIONS.add("aac");
        AUDIO_EXTENSIONS.add("ape");
        AUDIO_EXTENSIONS.add("m4a");
        AUDIO_EXTENSIONS.add("ac3");
        AUDIO_EXTENSIONS.add("mp2");
        AUDIO_EXTENSIONS.add("3gpp");
        AUDIO_EXTENSIONS.add("wma");
        AUDIO_EXTENSIONS.add("m4r");
        AUDIO_EXTENSIONS.add("mmf");
        AUDIO_EXTENSIONS.add("midi");
        AUDIO_EXTENSIONS.add("ota");
        AUDIO_EXTENSIONS.add("rtx");
    }

    /**
     * Matches only lower-case flac, wav or ape, because the extension is not lower-cased here as
     * it is in isAudioFile. A path with no dot, or whose only dot is its first character, returns
     * false.
     */
    public static boolean isLosslessFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            int dotIndex = path.lastIndexOf(".");
            if (dotIndex <= 0) {
                return false;
            }
            String ext = path.substring(dotIndex + 1);
            return ext.equals("flac") || ext.equals("wav") || ext.equals("ape");
        }
    }

    /**
     * Without a dot, lastIndexOf gives -1 and substring(0) takes the whole lower-cased path. A
     * dotless path therefore matches only if it is exactly a listed extension such as "mp3".
     */
    public static boolean isAudioFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int dotIndex = path.lastIndexOf(".");
        String ext = path.substring(dotIndex + 1).toLowerCase();
        return AUDIO_EXTENSIONS.contains(ext);
    }

    /**
     * Returns the text after the last dot with its case kept, for example "APE" for "song.APE". A
     * null, empty or dotless path gives an empty string, and so does a trailing dot.
     */
    public static String getExtension(String path) {
        return !TextUtils.isEmpty(path) && path.contains(".") ? path.substring(path.lastIndexOf(".") + 1) : "";
    }
}
