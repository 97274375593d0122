/*
 * Stand-in for glide-transformations' BlurTransformation (jp.wasabeef:glide-transformations is not
 * served): a Glide 3 bitmap transformation that blurs the image with a box blur of the given radius.
 * Only the constructor the app calls.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the full-size image with two box-blur passes, rows then columns, into a new bitmap; the
 * library instead blurs a pooled copy scaled down by its sampling factor, with RenderScript or its
 * stack blur.
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, Math.min(radius, Math.max(width, height) / 2));
        int[] rows = blurPass(pixels, width, height, r, true);
        int[] both = blurPass(rows, width, height, r, false);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(both, 0, width, 0, 0, width, height);
        return result;
    }

    /** One box-blur pass along rows (horizontal) or columns. */
    private static int[] blurPass(int[] in, int width, int height, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                long a = 0, red = 0, green = 0, blue = 0;
                int count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = in[horizontal ? line * width + k : k * width + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] = (int) (a / count) << 24
                        | (int) (red / count) << 16 | (int) (green / count) << 8 | (int) (blue / count);
            }
        }
        return out;
    }

    @Override
    public String getId() {
        // The library's id also includes the sampling factor.
        return "BlurTransformation(radius=" + radius + ")";
    }
}
