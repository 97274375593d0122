package com.bridania.xdplayer.subtitle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The on-screen subtitle line of the player. It sits in a RelativeLayout (SubtitleTouchHandler
 * moves it by its margins) and draws its own background: a box behind each text line in the colour
 * the style panel picks (0 for none), and a frame while the user drags it.
 */
public class SubtitleTextView extends AppCompatTextView {
    public int customBackgroundColor;
    public boolean touching;
    public final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public SubtitleTextView(Context context) {
        this(context, null);
    }

    public SubtitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.FILL);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        framePaint.setColor(0x80FFFFFF);
    }

    /**
     * ARGB of the box behind the text lines; 0 draws no box.
     */
    public void setCustomBackgroundColor(int argb) {
        if (customBackgroundColor != argb) {
            customBackgroundColor = argb;
            invalidate();
        }
    }

    /**
     * True while a finger drags the subtitle: a frame shows the area that moves.
     */
    public void setTouching(boolean touching) {
        if (this.touching != touching) {
            this.touching = touching;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (customBackgroundColor != 0 && layout != null && getText() != null && getText().length() > 0) {
            boxPaint.setColor(customBackgroundColor);
            // A quarter of the text size on each side of a line, e.g. 5 px for 20 px text.
            float pad = getTextSize() / 4f;
            canvas.save();
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            for (int i = 0; i < layout.getLineCount(); i++) {
                float left = layout.getLineLeft(i);
                float right = layout.getLineRight(i);
                if (right <= left) {
                    continue;
                }
                rect.set(left - pad, layout.getLineTop(i), right + pad, layout.getLineBottom(i));
                canvas.drawRect(rect, boxPaint);
            }
            canvas.restore();
        }
        super.onDraw(canvas);
        if (touching) {
            float half = framePaint.getStrokeWidth() / 2f;
            rect.set(half, half, getWidth() - half, getHeight() - half);
            canvas.drawRect(rect, framePaint);
        }
    }
}
