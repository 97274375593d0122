package app.player.page;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Computes the measured size of a video view from the video size, rotation and aspect mode.
 */
public final class AspectRatioMeasurer {
    /**
     * Results of the last measure call; read them after calling measure.
     */
    public int measuredWidth;
    public int measuredHeight;

    public AspectRatioMeasurer(View v) {
        new WeakReference<>(v);
    }

    // video 的宽高
    public int videoHeight;
    public int videoWidth;
    public int videoRotation;
    /**
     * Sample aspect ratio as numerator and denominator. It is ignored unless both are positive.
     */
    public int sarNum;
    public int sarDen;

    // 0 fit parent, 1 fill parent, 3 match parent, 4 16:9 fit parent, 5 4:3 fit parent,
    // other values wrap content
    public int aspectMode = 0;


    /**
     * Computes measuredWidth and measuredHeight from the parent's measure specs. For 90 or 270
     * degrees the specs are swapped first, so results are in the unrotated video's frame.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // exchange 宽高...
        if (videoRotation == 90 || videoRotation == 270) {
            // MeasureSpec中size + mode
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        // Fallback when the video size is unknown: the spec size, or the video size when the spec
        // is UNSPECIFIED.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        // aspectMode 3 (match parent) keeps the measure specs as they are
        if (aspectMode != 3) {

            if (videoWidth > 0 && videoHeight > 0) {

                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

                if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                    // Both sides are bounded, so the video ratio is compared with the space's
                    // ratio. In a 1920x1080 space (1.78), a 4:3 video (1.33) is not wider, so fit
                    // mode gives height 1080 and width (int)(1080*1.333) = 1440.
                    float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;

                    // video 宽高比例
                    float displayAspectRatio;

                    switch (aspectMode) {
                        case 4: // 16:9 fit parent
                            displayAspectRatio = 16.0f / 9.0f;
                            // A rotated video is taller than it is wide, so the fixed ratio is
                            // inverted and 16:9 becomes 9:16.
                            if (videoRotation == 90 || videoRotation == 270) { // 竖屏
                                displayAspectRatio = 1.0f / displayAspectRatio;
                            }
                            break;
                        case 5: // 4:3 fit parent
                            displayAspectRatio = 4.0f / 3.0f;
                            if (videoRotation == 90 || videoRotation == 270) { // 竖屏
                                displayAspectRatio = 1.0f / displayAspectRatio;
                            }
                            break;

                        default:
                            // SAR corrects for non-square pixels: 720x576 with SAR 16:15 gives
                            // 1.25*16/15 ≈ 1.333.
                            displayAspectRatio = (float) videoWidth / (float) videoHeight;
                            if (sarNum > 0 && sarDen > 0) {
                                displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                            }
                            break;
                    }


                    // This decides which side is pinned. Fit modes pin the side that would
                    // overflow, so the view lies inside the space; fill pins the other side, so
                    // the view covers the space.
                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                    switch (aspectMode) {
                        case 0: // fit parent
                        case 4: // 16:9 fit parent
                        case 5: // 4:3 fit parent
                            if (shouldBeWider) {
                                // too wide, fix width
                                width = widthSpecSize;
                                height = (int) (width / displayAspectRatio);
                            } else {
                                // too high, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        // For example, a 2.0 video in a 1000x1000 space pins height at 1000 and
                        // gets width 2000, larger than the space.
                        case 1: // fill parent
                            if (shouldBeWider) {
                                // not high enough, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            } else {
                                // not wide enough, fix width
                                width = widthSpecSize;
                                height = (int) (width / displayAspectRatio);
                            }
                            break;
                        // Wrap content never grows past the video's own size: a 640x360 video in a
                        // 1920x1080 space stays 640x360.
                        default: // wrap content
                            if (shouldBeWider) {
                                // too wide, fix width
                                width = Math.min(videoWidth, widthSpecSize);
                                height = (int) (width / displayAspectRatio);
                            } else {
                                // too high, fix height
                                height = Math.min(videoHeight, heightSpecSize);
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                    }

                } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // the size is fixed
                    width = widthSpecSize;
                    height = heightSpecSize;

                    // for compatibility, we adjust size based on aspect ratio
                    if (videoWidth * height < width * videoHeight) {
                        // The ratio test cross-multiplies in ints instead of dividing. One side of
                        // the fixed box then shrinks, so the result can be smaller than the
                        // EXACTLY spec.
                        width = height * videoWidth / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    width = widthSpecSize;
                    // Integer division rounds down: width 1000 for a 1920x1080 video gives height
                    // 562.
                    height = width * videoHeight / videoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the height is fixed, adjust the width to match aspect ratio if possible
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        width = widthSpecSize;
                    }
                } else {
                    // neither the width nor the height are fixed, try to use actual video size
                    width = videoWidth;
                    height = videoHeight;
                    // This covers AT_MOST with UNSPECIFIED on either side, or both UNSPECIFIED.
                    // Height is checked before width, and each step only shrinks, so neither bound
                    // is exceeded afterwards.
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // too tall, decrease both width and height
                        height = heightSpecSize;
                        width = height * videoWidth / videoHeight;
                    }
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // too wide, decrease both width and height
                        width = widthSpecSize;
                        height = width * videoHeight / videoWidth;
                    }
                }
            } else {
                // no size yet, just adopt the default sizes
            }
        } else {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        this.measuredWidth = width;
        this.measuredHeight = height;
    }
}
