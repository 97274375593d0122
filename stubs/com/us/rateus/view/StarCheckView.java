/*
 * Stand-in for the rate-us component's StarCheckView (com.us.rateus, not served by any registry):
 * one star of the five-star rate dialog. It draws a five-pointed star, filled gold when checked
 * or while the dialog's sweep animation highlights it, a grey outline otherwise.
 */
package com.us.rateus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class StarCheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean checked;
    private boolean highlighted;

    public StarCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    /**
     * The sweep animation's mark: drawn like a checked star without changing the checked state.
     */
    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy) * 0.9f;
        float inner = outer * 0.45f;
        path.reset();
        // Ten points, alternating outer and inner radius, starting at the top.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 - i * Math.PI / 5;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        if (checked || highlighted) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outer * 0.08f);
            paint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
        }
        canvas.drawPath(path, paint);
    }
}
