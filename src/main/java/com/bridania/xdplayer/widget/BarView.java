package com.bridania.xdplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The "now playing" indicator on the current row of a song list: a few vertical bars that rise
 * and fall while the song plays, and stand still at their last heights once paused is set.
 */
public class BarView extends View {
    private static final int BAR_COUNT = 3;
    // Full cycle of one bar, and each bar's offset in that cycle, so they never move together.
    private static final long PERIOD_MS = 900;
    private static final float[] PHASES = {0f, 0.37f, 0.71f};

    // Set by the lists when the player is not playing: the bars freeze until start() is called.
    public boolean paused = true;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Time the animation was last started, so the heights continue from where they froze.
    public long startTime;
    public long frozenAt;

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Bars take the theme's accent colour, as the current row's title does.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, 0xFF2196F3));
        a.recycle();
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Starts or resumes the animation.
     */
    public void start() {
        if (paused) {
            startTime = System.currentTimeMillis() - frozenAt;
            paused = false;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;
        long elapsed;
        if (paused) {
            elapsed = frozenAt;
        } else {
            elapsed = System.currentTimeMillis() - startTime;
            frozenAt = elapsed;
        }
        // Bars and gaps share the width: three bars with two gaps of half a bar each.
        float barWidth = width / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f);
        float left = getPaddingLeft();
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            double t = (elapsed % PERIOD_MS) / (double) PERIOD_MS + PHASES[i];
            // Height goes between a fifth and the full height along a sine wave.
            float level = 0.2f + 0.8f * (float) ((Math.sin(t * 2 * Math.PI) + 1) / 2);
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
            left += barWidth * 1.5f;
        }
        // Keeps drawing frames only while playing and shown.
        if (!paused && getVisibility() == VISIBLE)
            postInvalidateOnAnimation();
    }
}
