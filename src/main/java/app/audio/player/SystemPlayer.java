/*
 * Wraps the platform MediaPlayer in the ijk IMediaPlayer interface so PlaybackManager can drive
 * both the same way. A prepared flag, set from the platform prepared callback, makes position and
 * duration read 0 until preparation finishes and again after reset or release. Completion is
 * passed both to the base-class listener and to the completionListeners list. Many options do
 * nothing and track or media info is empty; after release the wrapped player is null, which
 * isPlaying and getAudioSessionId check for.
 */
package app.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class SystemPlayer extends AbstractMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public MediaPlayer mediaPlayer;
    public boolean prepared;

    /**
     * Completion listeners beyond the single one the base class holds; PlaybackManager adds its
     * shared listener here.
     */
    public LinkedList<IMediaPlayer.OnCompletionListener> completionListeners = new LinkedList<>();

    public SystemPlayer() {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // prepared is set before notifying, so the prepared listener can already read position and
        // duration.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                notifyOnPrepared();
            }
        });
    }

    @Override
    public int getAudioSessionId() {
        if (mediaPlayer == null)
            return 0;
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public long getCurrentPosition() {
        if (!prepared)
            return 0;
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public String getDataSource() {
        return null;
    }

    @Override
    public long getDuration() {
        if (!prepared)
            return 0;
        return mediaPlayer.getDuration();
    }

    @Override
    public MediaInfo getMediaInfo() {
        return null;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarDen() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void release() {
        // The field is nulled and prepared cleared, so position and duration read 0 afterwards.
        mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
        prepared = false;
    }

    @Override
    public void seekTo(long l) {
        mediaPlayer.seekTo((int) l);
    }

    @Override
    public void setAudioStreamType(int i) {
        mediaPlayer.setAudioStreamType(i);
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        setDataSource(context, uri, null);
    }

    /**
     * Headers are ignored. An IOException is rethrown unchecked, so the caller learns here that
     * the source wasn't set.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> map) {
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor) {

    }

    @Override
    public void setDataSource(String s) {
        try {
            mediaPlayer.setDataSource(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // A null holder detaches the surface.
        mediaPlayer.setSurface(surfaceHolder != null ? surfaceHolder.getSurface() : null);
    }

    @Override
    public void setKeepInBackground(boolean b) {

    }

    @Override
    public void setLogEnabled(boolean b) {

    }

    @Override
    public void setLooping(boolean b) {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean b) {
        mediaPlayer.setScreenOnWhilePlaying(b);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float v, float v1) {

    }

    @Override
    public void setWakeMode(Context context, int i) {

    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The base-class listener runs first, then each listener in the list, and each gets this
        // wrapper rather than the platform player, so identity checks such as player != mp match.
        super.notifyOnCompletion();
        for (IMediaPlayer.OnCompletionListener l : completionListeners)
            l.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes the platform player call its completion listener next, as the
        // MediaPlayer contract states; no error reaches an ijk error listener from here.
        return false;
    }
}
