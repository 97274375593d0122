/*
 * Plays one source at a time in a TextureRenderView and answers the MediaPlayerControl calls.
 * currentState follows what the player has reached and targetState what callers asked for. Calls
 * to start, pause and seekTo made before preparation only record targetState or seekWhenPrepared,
 * and preparedListener carries them out. openVideo builds a new IjkMediaPlayer with the kept
 * speed, volume and decoder choice and binds it if a surface exists; otherwise surfaceCallback
 * binds it when the surface appears, so either may come first. Text cues arrive through the
 * wrapped platform player's timed-text listener, and track indices from realTrackCount up belong
 * to added subtitle files.
 */
package com.bridania.inplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import app.player.page.PlayerController;
import app.player.page.UriMediaDataSource;
import app.player.page.VideoRenderView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The video view of the player screen: an IjkMediaPlayer drawing into a TextureRenderView, with
 * the MediaPlayerControl calls the controls and the A-B repeat use, track choice for audio and
 * subtitles, external subtitle files added as extra text tracks (their cues shown in subtitleText),
 * speed, and the per-video settings the page keeps (decoder, audio delay, ASS font scale).
 */
public class XVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "XVideoView";

    /**
     * currentState holds one of these for the player and targetState the one callers want; in
     * targetState only STATE_PLAYING has an effect, making preparedListener start playback.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    // Player-drawn subtitle text size in sp at an ASS font scale of 1.
    private static final float SUBTITLE_TEXT_SP = 20f;

    public Uri uri;
    public Map<String, String> headers;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    public IMediaPlayer mediaPlayer;
    public TextureRenderView renderView;
    public VideoRenderView.RenderHolder surfaceHolder;
    /**
     * Given this view as its player and anchor once a player exists.
     */
    public PlayerController controller;
    // Shows the cues of the selected text track: this view's own line, or the page's subtitle view.
    public TextView subtitleText;

    public int videoWidth;
    public int videoHeight;
    public int bufferPercentage;
    /**
     * Position to seek to once the player is prepared; 0 for none.
     */
    public int seekWhenPrepared;
    /**
     * Decode in software (the "use-hw" option off) for the next openVideo.
     */
    public boolean softwareDecoder;
    public float speed = 1f;
    public float volume = 1f;
    /**
     * Seconds the sound is shifted against the picture. The platform player has no such control,
     * so the value is only kept with the video's settings and reported back.
     */
    public float audioDelay;
    public float assFontScale = 1f;
    /**
     * Tracks of the source itself; external subtitle files are added after them.
     */
    public int realTrackCount;
    /**
     * The mode last passed to setAspectRatio; the render view applies it.
     */
    public int aspectMode;

    public IMediaPlayer.OnPreparedListener onPreparedListener;
    public IMediaPlayer.OnCompletionListener onCompletionListener;
    public IMediaPlayer.OnErrorListener onErrorListener;
    public IMediaPlayer.OnInfoListener onInfoListener;

    public XVideoView(Context context) {
        super(context);
        init(context);
    }

    public XVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The black background shows wherever the centred, wrap-content render view leaves the
        // frame uncovered.
        setBackgroundColor(Color.BLACK);
        renderView = new TextureRenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // No surface exists yet, so the callback is only registered here and hears of the surface
        // once the texture becomes available.
        renderView.setCallback(surfaceCallback);

        subtitleText = new TextView(context);
        subtitleText.setTextColor(Color.WHITE);
        subtitleText.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SUBTITLE_TEXT_SP);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        addView(subtitleText, lp);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * A plain file path or a URI string (file, content, http...).
     */
    public void setVideoPath(String path) {
        // A leading slash marks a file path, so "/sdcard/a.mp4" becomes a file URI. Anything else
        // is parsed as is, and a string without a scheme is later read by its path in openVideo.
        Uri target = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
        setVideoURI(target, null);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        // A pending seek from an earlier video is dropped. A seekTo made right after this call is
        // stored again, because the new player is still preparing, and is applied on prepare.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setMediaController(PlayerController controller) {
        // The previous controller is hidden before it is replaced.
        if (this.controller != null)
            this.controller.hide();
        this.controller = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        // Without a player nothing is attached yet. openVideo calls this again after prepareAsync,
        // so a controller set earlier is attached then, left disabled until preparedListener
        // enables it.
        if (mediaPlayer != null && controller != null) {
            controller.setPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    /**
     * Creates the player for uri, releasing any earlier one. A source that can't be set is
     * reported to the error listener.
     */
    public void openVideo() {
        if (uri == null)
            return;
        // release(false) keeps targetState, so a start asked for before or during the previous
        // video still starts the new one once it is prepared.
        release(false);
        subtitleText.setText(null);
        // Reset here and filled in by preparedListener; until then addSubtitleSource refuses
        // anyway, since the player is not in a playback state.
        realTrackCount = 0;
        IjkMediaPlayer player = new IjkMediaPlayer();
        // The decoder choice is read only here, so a change to softwareDecoder takes effect on the
        // next openVideo.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "use-hw", softwareDecoder ? 0 : 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
        // Speed set while no player existed carries over to the new one; only a speed other than
        // normal is applied.
        if (speed != 1f)
            player.setSpeed(speed);
        // Text cues of the selected subtitle track are drawn by this view.
        player.mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                subtitleText.setText(text != null ? text.getText() : null);
            }
        });
        // Set before the data source, so a failure below leaves mediaPlayer pointing at this
        // player in STATE_ERROR, and the error listener receives it.
        mediaPlayer = player;
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        bufferPercentage = 0;
        try {
            String scheme = uri.getScheme();
            // content URIs are read through the ContentResolver, file URIs and scheme-less ones by
            // their path, and any other scheme (http...) by URI with the request headers.
            if ("content".equals(scheme)) {
                player.setDataSource(new UriMediaDataSource(getContext().getContentResolver(), uri));
            } else if (scheme == null || "file".equals(scheme)) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(getContext(), uri, headers);
            }
            // Binds now if the surface already exists; otherwise surfaceCallback binds once it
            // appears.
            if (surfaceHolder != null)
                surfaceHolder.bindPlayer(player);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            player.setVolume(volume, volume);
            // Returns at once; preparedListener continues when the player is ready, and failures
            // arrive in errorListener.
            player.prepareAsync();
            currentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.w(TAG, "Unable to open content: " + uri, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Opening failures take the same path as player errors, so the page gets a single kind
            // of report.
            errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set first, so isInPlaybackState is already true for the page's listener and for the
            // seek and start below.
            currentState = STATE_PREPARED;
            ITrackInfo[] tracks = mp.getTrackInfo();
            // Counted before any subtitle file is added, so it marks where the external text
            // tracks begin.
            realTrackCount = tracks != null ? tracks.length : 0;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            renderView.setVideoSize(videoWidth, videoHeight);
            renderView.setVideoSampleAspectRatio(mp.getVideoSarNum(), mp.getVideoSarDen());
            if (controller != null)
                controller.setEnabled(true);
            if (onPreparedListener != null)
                onPreparedListener.onPrepared(mp);
            // Read after the page's listener has run. If that listener called seekTo, the seek
            // went straight to the player and cleared this value, so a stored 90000 is then not
            // applied.
            int seekTo = seekWhenPrepared;
            if (seekTo != 0)
                seekTo(seekTo);
            // Only a start requested earlier plays; after pause(), for example, targetState is
            // STATE_PAUSED and the video waits prepared.
            if (targetState == STATE_PLAYING)
                start();
        }
    };

    public final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = width;
            videoHeight = height;
            renderView.setVideoSize(width, height);
            renderView.setVideoSampleAspectRatio(sarNum, sarDen);
            // Resizes the view's box when the stream changes size during playback.
            requestLayout();
        }
    };

    public final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // COMPLETED still counts as a playback state, so start() and seekTo act on the player
            // at once.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            // Otherwise the last cue would stay on screen.
            subtitleText.setText(null);
            if (controller != null)
                controller.show();
            if (onCompletionListener != null)
                onCompletionListener.onCompletion(mp);
        }
    };

    public final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (controller != null)
                controller.hide();
            // Handled either way: the page's listener shows its dialog, and without one the view
            // just stays stopped.
            if (onErrorListener != null)
                onErrorListener.onError(mp, what, extra);
            return true;
        }
    };

    public final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // With no page listener, the info is reported as not handled.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    public final IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    public final VideoRenderView.SurfaceCallback surfaceCallback = new VideoRenderView.SurfaceCallback() {
        @Override
        public void onSurfaceCreated(VideoRenderView.RenderHolder holder) {
            // Kept so the next openVideo can bind at once. An existing player is bound now, which
            // covers a surface that arrives after the player.
            surfaceHolder = holder;
            if (mediaPlayer != null)
                holder.bindPlayer(mediaPlayer);
        }

        @Override
        public void onSurfaceChanged(VideoRenderView.RenderHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
        }

        @Override
        public void onSurfaceDestroyed() {
            surfaceHolder = null;
            // Stops the player from drawing into the Surface of a texture that is about to be
            // released.
            if (mediaPlayer != null)
                mediaPlayer.setSurface(null);
        }

        @Override
        public void onSurfaceSizeChanged(VideoRenderView.RenderHolder holder, int width, int height) {
        }
    };

    /**
     * Stops and releases the player. clearTargetState also forgets that playback was wanted.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // reset comes before release. The state drops to IDLE, so isInPlaybackState stays
            // false until a new player is prepared.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState)
                targetState = STATE_IDLE;
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // stop, then release(true), so no earlier start request carries over to a later
            // openVideo.
            mediaPlayer.stop();
            release(true);
        }
        subtitleText.setText(null);
    }

    public boolean isInPlaybackState() {
        // True in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Recorded even when the player is not prepared yet, so preparedListener starts playback
        // later.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pausing a player that is not playing changes only targetState; pause() while preparing,
        // for example, keeps the video from starting once prepared.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // -1 while no duration can be asked for; the player's long milliseconds are narrowed to
        // int.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
            // A cue from the old position would otherwise linger until the next one arrives.
            subtitleText.setText(null);
        } else {
            // Kept for preparedListener. Since 0 means none, seekTo(0) before prepare is the same
            // as no seek.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Returns 0 once the player is gone, though the last percentage stays in the field.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        // Pause and seeking in both directions are always offered.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * 1 is normal speed; never 0, as callers divide by it.
     */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        // Values of zero or below are dropped, and the previous speed stays.
        if (speed <= 0f)
            return;
        this.speed = speed;
        // Without such a player the value is only kept, and openVideo applies it to the next one.
        if (mediaPlayer instanceof IjkMediaPlayer)
            ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
    }

    /**
     * 0 mutes, 1 is full volume; kept for the next player as well.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        // The same level goes to both channels.
        if (mediaPlayer != null)
            mediaPlayer.setVolume(volume, volume);
    }

    /**
     * 0 fit, 1 fill, 3 stretch to the view, 4 16:9, 5 4:3; see AspectRatioMeasurer.
     */
    public void setAspectRatio(int mode) {
        aspectMode = mode;
        renderView.setAspectRatio(mode);
    }

    /**
     * The current frame, or null when the surface has none.
     */
    public Bitmap getBitmap() {
        // TextureView copies the current frame into a new bitmap; without a texture there is no
        // frame to read.
        return renderView.hasSurface() ? renderView.getBitmap() : null;
    }

    public ITrackInfo[] getTrackInfo() {
        return mediaPlayer != null ? mediaPlayer.getTrackInfo() : null;
    }

    /**
     * Index of the selected track of the type (2 audio, 3 text), or -1.
     */
    public int getSelectedTrack(int type) {
        // Other player types get no track selection here, so they answer -1 as if none were
        // selected.
        return mediaPlayer instanceof IjkMediaPlayer ? ((IjkMediaPlayer) mediaPlayer).getSelectedTrack(type) : -1;
    }

    public void selectTrack(int track) {
        // Negative indices, such as -1 for none, are ignored.
        if (track >= 0 && mediaPlayer instanceof IjkMediaPlayer)
            ((IjkMediaPlayer) mediaPlayer).selectTrack(track);
    }

    public void deselectTrack(int track) {
        if (track >= 0 && mediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mediaPlayer).deselectTrack(track);
            // The deselected text track's last cue is cleared from the screen.
            subtitleText.setText(null);
        }
    }

    public int getRealTrackCount() {
        return realTrackCount;
    }

    /**
     * Makes track the text track whose cues are drawn, deselecting the one drawn before; -1 draws
     * none.
     */
    public void setSubtitleTrack(int track) {
        // For example, with track 3 selected and 5 asked for, 3 is deselected and then 5 selected.
        // Asking for -1 deselects 3 only, and asking for the selected track does nothing.
        int selected = getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        if (selected == track)
            return;
        if (selected >= 0)
            deselectTrack(selected);
        if (track >= 0)
            selectTrack(track);
    }

    /**
     * Adds a SubRip file as an extra text track and returns its track index, or -1 when the player
     * can't read it or is not prepared yet.
     */
    public int addSubtitleSource(String path) {
        // Adding a file needs a prepared Ijk player, whose wrapped platform player reads the file.
        if (!isInPlaybackState() || !(mediaPlayer instanceof IjkMediaPlayer))
            return -1;
        MediaPlayer platform = ((IjkMediaPlayer) mediaPlayer).mediaPlayer;
        try {
            platform.addTimedTextSource(path, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to add subtitle " + path, e);
            return -1;
        }
        ITrackInfo[] tracks = mediaPlayer.getTrackInfo();
        // The added track is taken to be the last one. With realTrackCount 4, a first file gives 5
        // tracks and returns 4, and a second returns 5; a list no longer than realTrackCount gives
        // -1.
        return tracks != null && tracks.length > realTrackCount ? tracks.length - 1 : -1;
    }

    public float getAudioDelay() {
        return audioDelay;
    }

    public void setAudioDelay(float seconds) {
        audioDelay = seconds;
    }

    public float getAssFontScale() {
        return assFontScale;
    }

    /**
     * Scales the subtitle text this view draws (0.5 to about 1.5).
     */
    public void setAssFontScale(float scale) {
        if (scale <= 0f)
            return;
        assFontScale = scale;
        // For example, a scale of 1.5 gives 30 sp and 0.5 gives 10 sp.
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SUBTITLE_TEXT_SP * scale);
    }

    /**
     * Shows or hides the subtitle text this view draws.
     */
    public void setSubtitleVisible(boolean visible) {
        // INVISIBLE keeps the line's place in the layout.
        subtitleText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
