package app.player.page;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * View that renders video frames from a media player.
 */
public interface VideoRenderView {

    void setAspectRatio(int aspectRatio);

    /**
     * Sets the rotation degrees of this view.
     *
     * @param degrees Degrees to rotate this view.
     */
    void setVideoRotation(int degrees);

    /**
     * @param width  the size of source video frame.
     * @param height the size of source video frame.
     */
    void setVideoSize(int width, int height);

    boolean hasSurface();

    /**
     * setVideoSize takes the source frame size, while this takes the size of the drawing surface.
     */
    void setSurfaceSize(int width, int height);

    View getView();

    /**
     * @param callback callback instance to add.
     */
    void setCallback(SurfaceCallback callback);

    /**
     * @param callback callback instance to remove.
     */
    void removeCallback(SurfaceCallback callback);

    /**
     * Lifecycle notifications for the view's drawing surface. setCallback and removeCallback
     * register and unregister one of these.
     */
    interface SurfaceCallback {

        void onSurfaceCreated(RenderHolder holder);

        void onSurfaceChanged(RenderHolder holder, int format, int width, int height);

        void onSurfaceDestroyed();

        void onSurfaceSizeChanged(RenderHolder holder, int width, int height);

    }

    /**
     * Links a render view with the media player that draws into it.
     */
    interface RenderHolder {

        VideoRenderView getRenderView();

        void bindPlayer(IMediaPlayer mediaPlayer);

    }
}
