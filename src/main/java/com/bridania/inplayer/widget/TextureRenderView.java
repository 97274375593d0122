/*
 * Gives a player a TextureView to draw into and sizes that view for the video. The setters store
 * the video size, sample aspect ratio, rotation and aspect mode in the measurer and request a
 * layout, and onMeasure takes the measured size from it. The texture's lifecycle callbacks keep
 * surfaceTexture and its size up to date and pass each change to the registered SurfaceCallbacks.
 * Those callbacks receive the holder and, through it, bind a player to a Surface over the texture.
 */
package com.bridania.inplayer.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.player.page.AspectRatioMeasurer;
import app.player.page.VideoRenderView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The video surface of XVideoView: a TextureView (so a frame can be read back for a screenshot)
 * sized by AspectRatioMeasurer from the video size, sample aspect ratio, rotation and aspect mode.
 */
public class TextureRenderView extends TextureView implements VideoRenderView, TextureView.SurfaceTextureListener {
    public final AspectRatioMeasurer measurer;
    public final List<SurfaceCallback> callbacks = new ArrayList<>();
    public final TextureRenderHolder holder = new TextureRenderHolder(this);
    /**
     * Null until the texture is available and again after it is destroyed; hasSurface and
     * bindPlayer both go by it.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * Last size from the texture listener or setSurfaceSize, replayed to callbacks that register
     * later.
     */
    public int surfaceWidth;
    public int surfaceHeight;

    public TextureRenderView(Context context) {
        super(context);
        measurer = new AspectRatioMeasurer(this);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measurer.aspectMode = aspectRatio;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degrees) {
        measurer.videoRotation = degrees;
        // The view itself is rotated, and the measurer also gets the degrees for the next measure.
        setRotation(degrees);
        requestLayout();
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Zero or negative sizes are dropped, keeping the last positive size.
        if (width > 0 && height > 0) {
            measurer.videoWidth = width;
            measurer.videoHeight = height;
            requestLayout();
        }
    }

    /**
     * The shape of one source pixel; ignored unless both parts are positive.
     */
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        measurer.sarNum = sarNum;
        measurer.sarDen = sarDen;
        requestLayout();
    }

    @Override
    public boolean hasSurface() {
        return surfaceTexture != null;
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // The buffer size reaches an existing texture only when both sides are positive; otherwise
        // the values are just kept.
        if (surfaceTexture != null && width > 0 && height > 0)
            surfaceTexture.setDefaultBufferSize(width, height);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A callback added while the surface exists hears about it at once.
     */
    @Override
    public void setCallback(SurfaceCallback callback) {
        // A callback that is already registered is not added twice, but while a surface exists it
        // is still told about it again.
        if (!callbacks.contains(callback))
            callbacks.add(callback);
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(holder);
            // Format 0 is passed, as in the texture listener below.
            callback.onSurfaceChanged(holder, 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeCallback(SurfaceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measurer reads the fields set by the setters above, and its result becomes this
        // view's size.
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.measuredWidth, measurer.measuredHeight);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        surfaceWidth = width;
        surfaceHeight = height;
        // Iterates over a copy, so a callback may add or remove callbacks while it is being
        // notified.
        for (SurfaceCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(holder);
            callback.onSurfaceChanged(holder, 0, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (SurfaceCallback callback : new ArrayList<>(callbacks))
            callback.onSurfaceSizeChanged(holder, width, height);
    }

    /**
     * The player is told first, then the texture is released (returning true).
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (SurfaceCallback callback : new ArrayList<>(callbacks))
            callback.onSurfaceDestroyed();
        // Cleared only after the callbacks run, so hasSurface stays true while they detach the
        // player.
        surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Hands the view's texture to a player as its output Surface.
     */
    public static class TextureRenderHolder implements RenderHolder {
        public final TextureRenderView view;

        public TextureRenderHolder(TextureRenderView view) {
            this.view = view;
        }

        @Override
        public VideoRenderView getRenderView() {
            return view;
        }

        @Override
        public void bindPlayer(IMediaPlayer mediaPlayer) {
            if (mediaPlayer == null)
                return;
            // Each call wraps the current texture in a new Surface; with no texture the player
            // gets null and draws nowhere.
            mediaPlayer.setSurface(view.surfaceTexture != null ? new Surface(view.surfaceTexture) : null);
        }
    }
}
