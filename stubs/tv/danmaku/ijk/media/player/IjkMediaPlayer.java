/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java with its native
 * FFmpeg libraries, which no registry serves): the same API over android.media.MediaPlayer, so
 * the platform decoders (and, under Robolectric, ShadowMediaPlayer) do the playing. Options that
 * have a platform counterpart are honoured ("vn": no video surface, "soundtouch": keep the pitch
 * when the speed changes); the rest are accepted and kept, as the platform player decides them
 * itself. Only the members the app calls, plus the track and speed calls a video view needs.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public final class IjkMediaPlayer extends AbstractMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    // Log levels, the same numbers as android.util.Log's.
    public static final int IJK_LOG_ERROR = Log.ERROR;

    // Option categories for setOption.
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    // Messages below this level are not logged.
    private static int logLevel = Log.INFO;

    public final MediaPlayer mediaPlayer;
    // Options by category and name, as set before prepareAsync.
    private final HashMap<String, Long> options = new HashMap<>();
    private String dataSource;
    private IMediaDataSource mediaDataSource;
    private boolean prepared;
    private boolean released;
    private boolean logEnabled = true;
    private float speed = 1f;

    public IjkMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                notifyOnPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyOnCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                log("error " + what + "/" + extra + " on " + dataSource, null);
                // Unhandled errors make the platform player go on to onCompletion.
                return notifyOnError(what, extra);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return notifyOnInfo(what, extra);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                notifyOnBufferingUpdate(percent);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The platform reports the size already scaled for display, so pixels are square.
                notifyOnVideoSizeChanged(width, height, 1, 1);
            }
        });
    }

    /**
     * The decoding is the platform's, so there is no native library to load and the loader is not
     * called: the player is ready to use as it is.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    private long getOption(int category, String name, long defaultValue) {
        Long value = options.get(category + ":" + name);
        return value != null ? value : defaultValue;
    }

    private boolean videoDisabled() {
        return getOption(OPT_CATEGORY_PLAYER, "vn", 0) != 0;
    }

    private void log(String message, Throwable e) {
        if (logEnabled && logLevel <= Log.ERROR)
            Log.e(TAG, message, e);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(videoDisabled() ? null : holder);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(videoDisabled() ? null : surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(context, uri, headers);
        dataSource = uri.toString();
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        mediaPlayer.setDataSource(fd);
        dataSource = null;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
        dataSource = path;
    }

    /**
     * The source is read through the platform's MediaDataSource and closed on reset or release.
     */
    @Override
    public void setDataSource(final IMediaDataSource source) {
        mediaDataSource = source;
        dataSource = null;
        mediaPlayer.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return source.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                long size = source.getSize();
                // -1 tells the platform the length is unknown.
                return size > 0 ? size : -1;
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        });
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        prepared = false;
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
        if (speed != 1f)
            applySpeed();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
        prepared = false;
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public boolean isPlaying() {
        return !released && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) Math.min(Math.max(msec, 0), Integer.MAX_VALUE));
    }

    /**
     * 0 until the source is prepared, as the platform player has no position before that.
     */
    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void release() {
        released = true;
        prepared = false;
        resetListeners();
        mediaPlayer.release();
        closeMediaDataSource();
    }

    @Override
    public void reset() {
        prepared = false;
        mediaPlayer.reset();
        closeMediaDataSource();
        dataSource = null;
    }

    private void closeMediaDataSource() {
        if (mediaDataSource != null) {
            try {
                mediaDataSource.close();
            } catch (IOException e) {
                log("closing the data source", e);
            }
            mediaDataSource = null;
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    /**
     * Nothing reads a media info here: it is empty.
     */
    @Override
    public MediaInfo getMediaInfo() {
        return new MediaInfo();
    }

    @Override
    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    /**
     * A player can play until it is released.
     */
    @Override
    public boolean isPlayable() {
        return !released;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    /**
     * Nothing to switch: the platform player goes on decoding audio when its surface goes away.
     */
    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    /**
     * One entry per stream of the prepared source, in the platform's order, so an index here is
     * the index selectTrack takes. Null before the source is prepared or when the platform can't
     * list its tracks.
     */
    @Override
    public ITrackInfo[] getTrackInfo() {
        if (!prepared)
            return null;
        MediaPlayer.TrackInfo[] infos;
        try {
            infos = mediaPlayer.getTrackInfo();
        } catch (RuntimeException e) {
            log("reading the track list", e);
            return null;
        }
        if (infos == null)
            return null;
        ITrackInfo[] tracks = new ITrackInfo[infos.length];
        for (int i = 0; i < infos.length; i++)
            tracks[i] = new IjkTrackInfo(infos[i]);
        return tracks;
    }

    /**
     * Index of the selected track of a type, or -1. For text (type 3) both of the platform's text
     * kinds are looked at.
     */
    public int getSelectedTrack(int trackType) {
        if (!prepared)
            return -1;
        try {
            int index = mediaPlayer.getSelectedTrack(trackType);
            if (index < 0 && trackType == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                index = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
            return index;
        } catch (RuntimeException e) {
            log("reading the selected track", e);
            return -1;
        }
    }

    public void selectTrack(int track) {
        try {
            mediaPlayer.selectTrack(track);
        } catch (RuntimeException e) {
            log("selecting track " + track, e);
        }
    }

    public void deselectTrack(int track) {
        try {
            mediaPlayer.deselectTrack(track);
        } catch (RuntimeException e) {
            log("deselecting track " + track, e);
        }
    }

    /**
     * 1.0 is normal speed. While playing it applies at once; otherwise at the next start, since
     * the platform starts a paused player when it is given a speed.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (!released && mediaPlayer.isPlaying())
            applySpeed();
    }

    private void applySpeed() {
        // With "soundtouch" the pitch stays where it is; otherwise it follows the speed.
        boolean keepPitch = getOption(OPT_CATEGORY_PLAYER, "soundtouch", 0) != 0;
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(keepPitch ? 1f : speed));
        } catch (RuntimeException e) {
            log("setting speed " + speed, e);
        }
    }
}
