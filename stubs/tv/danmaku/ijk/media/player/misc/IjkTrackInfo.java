/*
 * Stand-in for ijkplayer's misc.IjkTrackInfo: an ITrackInfo built from one
 * android.media.MediaPlayer.TrackInfo. The codec name ijkplayer would take from FFmpeg is derived
 * here from the track's MIME type.
 */
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaFormat;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Locale;

import player.meta.IjkMediaFormat;
import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class IjkTrackInfo implements ITrackInfo {
    // MIME types the platform reports, by the decoder name FFmpeg would give the same stream.
    private static final HashMap<String, String> CODEC_NAMES = new HashMap<>();

    static {
        CODEC_NAMES.put("application/x-subrip", "subrip");
        CODEC_NAMES.put("text/vtt", "webvtt");
        CODEC_NAMES.put("text/3gpp-tt", "mov_text");
        CODEC_NAMES.put("text/x-ssa", "ssa");
        CODEC_NAMES.put("text/x-ass", "ass");
        CODEC_NAMES.put("text/cea-608", "eia_608");
        CODEC_NAMES.put("text/cea-708", "eia_708");
        CODEC_NAMES.put("audio/mp4a-latm", "aac");
        CODEC_NAMES.put("audio/mpeg", "mp3");
        CODEC_NAMES.put("audio/raw", "pcm");
        CODEC_NAMES.put("audio/3gpp", "amr_nb");
        CODEC_NAMES.put("audio/amr-wb", "amr_wb");
        CODEC_NAMES.put("video/avc", "h264");
        CODEC_NAMES.put("video/hevc", "hevc");
        CODEC_NAMES.put("video/mp4v-es", "mpeg4");
        CODEC_NAMES.put("video/3gpp", "h263");
        CODEC_NAMES.put("video/x-vnd.on2.vp8", "vp8");
        CODEC_NAMES.put("video/x-vnd.on2.vp9", "vp9");
        CODEC_NAMES.put("video/av01", "av1");
        CODEC_NAMES.put("video/mpeg2", "mpeg2video");
    }

    public final int trackType;
    public final String language;
    public final String mime;
    public final IjkMediaFormat format;

    public IjkTrackInfo(MediaPlayer.TrackInfo info) {
        int type = info.getTrackType();
        // The platform splits text tracks into timed text and subtitles; both are text here.
        if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
            type = MEDIA_TRACK_TYPE_TIMEDTEXT;
        trackType = type;
        language = info.getLanguage();
        MediaFormat mediaFormat = info.getFormat();
        mime = mediaFormat != null ? mediaFormat.getString(MediaFormat.KEY_MIME) : null;
        IjkMediaMeta.IjkStreamMeta meta = new IjkMediaMeta.IjkStreamMeta();
        // Unlike ijkplayer, which reads the codec name from FFmpeg's stream data, this stub
        // derives it from the MIME type alone. A track the platform gives no format for therefore
        // gets a null codec name, and getInfoInline then shows "N/A".
        meta.mCodecName = codecName(mime);
        format = new IjkMediaFormat(meta);
    }

    /**
     * "application/x-subrip" gives "subrip"; an unlisted type gives its subtype without an "x-"
     * prefix ("audio/x-flac" gives "flac"); null stays null.
     */
    public static String codecName(String mime) {
        if (mime == null)
            return null;
        String lower = mime.toLowerCase(Locale.ENGLISH);
        String name = CODEC_NAMES.get(lower);
        if (name != null)
            return name;
        int slash = lower.indexOf('/');
        name = slash >= 0 ? lower.substring(slash + 1) : lower;
        if (name.startsWith("x-"))
            name = name.substring(2);
        return name;
    }

    @Override
    public IMediaFormat getFormat() {
        return format;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String getInfoInline() {
        String typeName;
        switch (trackType) {
            case MEDIA_TRACK_TYPE_VIDEO:
                typeName = "video";
                break;
            case MEDIA_TRACK_TYPE_AUDIO:
                typeName = "audio";
                break;
            case MEDIA_TRACK_TYPE_TIMEDTEXT:
                typeName = "subtitle";
                break;
            default:
                typeName = "unknown";
                break;
        }
        StringBuilder sb = new StringBuilder(typeName);
        String codec = format.streamMeta.mCodecName;
        sb.append(", ").append(codec != null ? codec : "N/A");
        if (language != null && !language.isEmpty() && !"und".equals(language))
            sb.append(", ").append(language);
        return sb.toString();
    }
}
