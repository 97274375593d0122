package app.playlist2.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.IOException;

/**
 * Glide decoder that makes a cover for a media file from the file itself rather than from the
 * loaded stream: a frame of a video (a third into it when the duration is known), or the picture
 * embedded in a song.
 */
public class VideoThumbnailDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {
    public final String path;
    public final Context context;
    /** Length of the media in milliseconds; 0 or less when unknown. */
    public final long duration;

    public VideoThumbnailDecoder(String path, Context context, long duration) {
        this.path = path;
        this.context = context.getApplicationContext();
        this.duration = duration;
    }

    @Override
    public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The first frames are often black; a third into the video shows its content. Without
            // a duration the retriever picks a representative frame itself.
            bitmap = duration > 0 ? retriever.getFrameAtTime(duration * 1000L / 3L) : retriever.getFrameAtTime();
            if (bitmap == null) {
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("cannot read " + path, e);
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException e) {
                // already released
            }
        }
        if (bitmap == null) {
            throw new IOException("no picture in " + path);
        }
        return BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
    }

    @Override
    public String getId() {
        // The cache key: a different file or length gives another picture.
        return "VideoThumbnailDecoder:" + path + ":" + duration;
    }
}
