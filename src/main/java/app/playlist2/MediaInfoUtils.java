package app.playlist2;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.MediaFileInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import app.context.AppContext;
import player.videoplayer.xdplayer.R;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Facts about media files and paths (duration, resolution, MIME type, hidden or blocked folders,
 * SD card), keeping the system media store in step with file changes, and the shuffle order of
 * the play queue.
 */
public class MediaInfoUtils {
    private static final String TAG = "MediaInfoUtils";

    public static final HashSet<String> SUBTITLE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "srt", "ass", "ssa", "smi", "sami", "vtt", "sub", "ttml", "dfxp", "stl", "mpl"));

    // Used when the platform's MIME table does not know an extension.
    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("ts", "video/mp2t");
        MIME_TYPES.put("mpg", "video/mpeg");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("wma", "audio/x-ms-wma");
        MIME_TYPES.put("mid", "audio/midi");
    }

    // Folder -> whether it or one of its parents is hidden (a name starting with '.'). Scans ask
    // this for every file, mostly for files of the same few folders.
    private static final ConcurrentHashMap<String, Boolean> hiddenFolders = new ConcurrentHashMap<>();

    private static final Random random = new Random();

    /** Asks the system media scanner to index the path again (new, changed or removed file). */
    public static void scanMediaFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Drops the media store rows of a file that has been deleted, so other apps and the next
     * library scan no longer list it.
     */
    public static void notifyFileDeleted(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            Log.w(TAG, "cannot remove " + path + " from the media store", e);
        }
        scanMediaFile(context, path);
    }

    /**
     * The MIME type from the extension of the path, else of the title, else of the name; the
     * fallback when none of them has a known extension.
     */
    public static String resolveMimeType(String path, String title, String name, String fallback) {
        for (String candidate : new String[]{path, title, name}) {
            String ext = FileUtils.getExtension(candidate);
            if (ext == null || ext.indexOf('/') >= 0) {
                continue;
            }
            ext = ext.toLowerCase(Locale.ENGLISH);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime == null) {
                mime = MIME_TYPES.get(ext);
            }
            if (mime != null) {
                return mime;
            }
        }
        return fallback;
    }

    /** True for a path on a removable volume (an SD card), not on the primary storage. */
    public static boolean isSdCardPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String root : SystemUiCompat.getStorageRoots()) {
            if (root != null && (path.equals(root) || path.startsWith(root + "/"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a failed write to the path cannot be helped by asking for SD card access: the
     * path is not on an SD card, or its folder is writable already.
     */
    public static boolean isAccessible(String path) {
        if (!isSdCardPath(path)) {
            return true;
        }
        File parent = new File(path).getParentFile();
        return parent != null && parent.canWrite();
    }

    /** Duration in milliseconds read from the file's metadata; 0 when it cannot be read. */
    public static long getDuration(String path) {
        String value = readMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION)[0];
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The video size as "WIDTHxHEIGHT" (e.g. "1920x1080"), or null when unknown. */
    public static String getResolution(String path) {
        String[] size = readMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (TextUtils.isEmpty(size[0]) || TextUtils.isEmpty(size[1])
                || "0".equals(size[0]) || "0".equals(size[1])) {
            return null;
        }
        return size[0] + "x" + size[1];
    }

    private static String[] readMetadata(String path, int... keys) {
        String[] values = new String[keys.length];
        if (TextUtils.isEmpty(path)) {
            return values;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            for (int i = 0; i < keys.length; i++) {
                values[i] = retriever.extractMetadata(keys[i]);
            }
        } catch (Exception e) {
            // not a media file the platform can read: the values stay null
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
        return values;
    }

    /**
     * Next (step 1) or previous (step -1) entry in shuffle order. playedFlag numbers the entries
     * in the order they were played (1, 2, ...; 0 or less = not yet played this round), so going
     * back retraces the same songs and going forward picks a random unplayed one. When every
     * entry has been played a new round starts.
     */
    public static int getIndexOffset(List<VideoPlayListBean> list, int index, int step) {
        int size = list == null ? 0 : list.size();
        if (size <= 1) {
            return index;
        }
        if (index < 0 || index >= size) {
            return randomIndex(list);
        }
        VideoPlayListBean current = list.get(index);
        if (current.playedFlag <= 0) {
            int last = 0;
            for (VideoPlayListBean bean : list) {
                last = Math.max(last, bean.playedFlag);
            }
            current.playedFlag = last + 1;
        }
        int wanted = current.playedFlag + (step < 0 ? -1 : 1);
        for (int i = 0; i < size; i++) {
            if (list.get(i).playedFlag == wanted) {
                return i;
            }
        }
        int unplayed = 0;
        for (VideoPlayListBean bean : list) {
            if (bean.playedFlag <= 0) {
                unplayed++;
            }
        }
        if (unplayed == 0) {
            // every entry was played: start a new round from the current one
            for (VideoPlayListBean bean : list) {
                bean.playedFlag = 0;
            }
            current.playedFlag = 1;
            wanted = 2;
            unplayed = size - 1;
        }
        int pick = random.nextInt(unplayed);
        for (int i = 0; i < size; i++) {
            VideoPlayListBean bean = list.get(i);
            if (bean.playedFlag <= 0 && pick-- == 0) {
                // going back past the first played entry also lands on a random one, which
                // then comes before it
                if (step > 0) {
                    bean.playedFlag = wanted;
                }
                return i;
            }
        }
        return index;
    }

    /** A random index of the list (0 for an empty list). */
    public static int randomIndex(List<VideoPlayListBean> list) {
        int size = list == null ? 0 : list.size();
        return size <= 1 ? 0 : random.nextInt(size);
    }

    /**
     * Whether ijkplayer gets SoundTouch, which keeps the pitch when the speed is changed. A
     * remote switch ("soundTouch"), on unless the config turns it off.
     */
    public static boolean isSoundTouchEnabled() {
        return Analytics.getConfig().optBoolean("soundTouch", true);
    }

    /**
     * Frees a stopped player. Releasing a native player can take a while, so with inBackground it
     * runs off the calling thread.
     */
    public static void cleanupPlayer(final IMediaPlayer player, final String path, boolean inBackground) {
        if (player == null) {
            return;
        }
        Runnable release = new Runnable() {
            @Override
            public void run() {
                try {
                    player.reset();
                    player.release();
                } catch (Exception e) {
                    Log.w(TAG, "release failed for " + path, e);
                }
            }
        };
        if (inBackground) {
            new Thread(release, "player-release").start();
        } else {
            release.run();
        }
    }

    /** True for a file name with a subtitle extension (srt, ass, vtt, ...). */
    public static boolean isSubtitleFile(String name) {
        String ext = FileUtils.getExtension(name);
        return ext != null && SUBTITLE_EXTENSIONS.contains(ext.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The display name of a track's language code ("eng" or "en" give "English"); the code
     * itself when the platform does not know it, "unknown" for no code.
     */
    public static String getLanguageName(String code) {
        if (TextUtils.isEmpty(code) || "und".equalsIgnoreCase(code)) {
            return AppContext.application != null ? AppContext.application.getString(R.string.unknown) : "und";
        }
        String name = new Locale(code).getDisplayLanguage();
        return TextUtils.isEmpty(name) ? code : name;
    }

    /** A play list entry for a video or song of the library, with its resume data. */
    public static VideoPlayListBean toPlayListBean(MediaFileInfo info) {
        VideoPlayListBean bean = new VideoPlayListBean();
        bean.path = info.path;
        bean.name = info.name;
        bean.duration = info.duration;
        bean.size = info.size;
        bean.dateModified = info.dateModified;
        if (info.musicInfo != null) {
            bean.isAudio = true;
            bean.artist = info.musicInfo.artist;
            bean.album = info.musicInfo.album;
            bean.albumId = info.musicInfo.albumId;
            bean.mediaId = info.musicInfo.id;
            bean.bitrate = info.musicInfo.bitrate;
        } else {
            bean.isAudio = MediaUtils.isAudioFile(info.path);
        }
        if (info.dbBean != null) {
            bean.dbBeanId = info.dbBean.id;
            bean.lastPosition = info.dbBean.lastPosition;
            bean.lastPlayedTime = info.dbBean.lastPlayedTime;
            bean.exInfo = info.dbBean.exInfo;
        }
        return bean;
    }

    /**
     * True when the file is hidden: its name or the name of a folder above it starts with '.'.
     * The answer for each folder is remembered, so the scans can ask for every file they find.
     */
    public static boolean processPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.getName().startsWith(".")) {
            return true;
        }
        String folder = file.getParent();
        if (folder == null) {
            return false;
        }
        Boolean hidden = hiddenFolders.get(folder);
        if (hidden == null) {
            hidden = false;
            for (String segment : folder.split("/")) {
                if (segment.startsWith(".")) {
                    hidden = true;
                    break;
                }
            }
            hiddenFolders.put(folder, hidden);
        }
        return hidden;
    }

    /**
     * True when media scanners must leave the path out: a ".nomedia" file is in the folder itself
     * (for a folder), or in the file's folder or one above it.
     */
    public static boolean isBlockedPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        while (dir != null) {
            if (new File(dir, ".nomedia").exists()) {
                return true;
            }
            dir = dir.getParentFile();
        }
        return false;
    }

    /**
     * Splits request headers off a stream address: "url|Name=value&Name2=value2" gives the url
     * and those headers, and user info in the address ("http://user:pass@host/...") gives an
     * Authorization header. second is null when the address carries no headers.
     */
    public static Pair<String, HashMap<String, String>> parseUriHeaders(String uri) {
        if (uri == null) {
            return new Pair<>(null, null);
        }
        String url = uri;
        HashMap<String, String> headers = new HashMap<>();
        int bar = uri.indexOf('|');
        if (bar >= 0) {
            url = uri.substring(0, bar);
            for (String pair : uri.substring(bar + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    headers.put(Uri.decode(pair.substring(0, eq)).trim(), Uri.decode(pair.substring(eq + 1)).trim());
                }
            }
        }
        String userInfo = Uri.parse(url).getUserInfo();
        if (!TextUtils.isEmpty(userInfo) && !headers.containsKey("Authorization")) {
            String token = Base64.encodeToString(userInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            headers.put("Authorization", "Basic " + token);
        }
        return new Pair<>(url, headers.isEmpty() ? null : headers);
    }

    /** Where a stream comes from, for reports: its host, else its scheme, else "unknown". */
    public static String describeUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "unknown";
        }
        Uri parsed = Uri.parse(uri);
        if (!TextUtils.isEmpty(parsed.getHost())) {
            return parsed.getHost().toLowerCase(Locale.ENGLISH);
        }
        if (!TextUtils.isEmpty(parsed.getScheme())) {
            return parsed.getScheme();
        }
        return "unknown";
    }
}
