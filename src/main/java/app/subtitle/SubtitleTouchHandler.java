/*
 * Lets the user drag the subtitle text vertically and pinch to resize it, and applies stored style
 * settings. Position is kept in verticalPosition as a fraction of the chosen screen side. At or
 * below 0.5 the view is aligned to the parent bottom with a bottom margin; above 0.5 it is aligned
 * to the parent top with a top margin. layoutSubtitle turns the fraction into margins, and onTouch
 * moves the margins during a drag and converts them back on release. applyTextSize and onScale
 * share text size as a scale of a 20 sp base.
 */
package app.subtitle;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridania.xdplayer.subtitle.SubtitleTextView;

import app.context.AppContext;

public class SubtitleTouchHandler implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    public View container;
    /**
     * 0 means no background, and passing -1 to applyStyle leaves it unchanged.
     */
    public int backgroundOpacity;
    public ScaleGestureDetector scaleDetector;
    public SubtitleTextView subtitleView;
    public float touchStartY;
    public float verticalPosition;
    /**
     * The display width and height are sorted so that longSide is the larger. useLongSide picks
     * which of the two positions are measured against.
     */
    public int longSide;
    public int shortSide;
    /**
     * Text size divided by the 20 sp base, kept between 0.75 and 3.0, which is 15 to 60 sp.
     */
    public float scale;
    public RelativeLayout.LayoutParams layoutParams = null;
    public int textSizeSp = 20;
    public int textColor;
    public int startBottomMargin = -1;
    public int startTopMargin = -1;
    /**
     * True while the view is bottom-aligned, meaning verticalPosition is at most 0.5. It is
     * captured at touch down and switched on release when a drag crosses the middle.
     */
    public boolean anchoredTop;
    public boolean useLongSide;

    public SubtitleTouchHandler(SubtitleTextView textView, boolean useLongSide) {
        this.scale = 1.0f;
        // Starts 5% of the reference side above the bottom, for example 54 px when that side is
        // 1080.
        this.verticalPosition = 0.05f;
        this.touchStartY = 0.0f;
        this.subtitleView = textView;
        this.layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        this.scaleDetector = new ScaleGestureDetector(textView.getContext(), this);
        textView.setOnTouchListener(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        int screenWidth = textView.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = textView.getResources().getDisplayMetrics().heightPixels;
        this.longSide = screenHeight;
        this.shortSide = screenWidth;
        if (screenWidth > screenHeight) {
            this.shortSide = screenHeight;
            this.longSide = screenWidth;
        }
        layoutSubtitle(useLongSide);
        // textColor is assigned before applyTextColor runs, so the stored color is not written
        // back. The default is -1, which is white.
        applyTextColor(this.textColor = PreferenceManager.getDefaultSharedPreferences(AppContext.application).getInt("subtitleColor", -1));
    }

    public void applyStyle(int textSize, float vertPos, int bgOpacity) {
        applyTextSize(textSize);
        // Zero, negative, or above-1 positions are ignored, and the current layout stays.
        if (vertPos <= 1.0f && vertPos > 0.0f) {
            this.verticalPosition = vertPos;
            layoutSubtitle(this.useLongSide);
        }
        if (bgOpacity != -1) {
            this.backgroundOpacity = bgOpacity;
            updateBackground();
        }
    }

    public void applyTextSize(int size) {
        if (size > 0) {
            float f = size;
            float sc = f / 20.0f;
            // Out-of-range sizes are rejected, not clamped. A size of 30 gives 1.5 and is applied;
            // a size of 10 gives 0.5 and leaves the size unchanged.
            if (sc <= 3.0f && sc >= 0.75f) {
                this.textSizeSp = size;
                this.scale = sc;
                this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, f);
            }
        }
    }

    public void applyTextColor(int color) {
        this.subtitleView.setTextColor(color);
        SubtitleTextView subtitleTextView = this.subtitleView;
        // Black text gets a white shadow, any other color a black one
        subtitleTextView.setShadowLayer(subtitleTextView.getShadowRadius(), this.subtitleView.getShadowDx(), this.subtitleView.getShadowDy(), color == -16777216 ? -1 : -16777216);
        // Saves only a real change, so reapplying the stored color causes no preference write.
        if (this.textColor != color) {
            this.textColor = color;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.application);
            prefs.edit().putInt("subtitleColor", color).apply();
        }
    }

    public void updateBackground() {
        if (this.backgroundOpacity == 0) {
            this.subtitleView.setCustomBackgroundColor(0);
        } else {
            this.subtitleView.setCustomBackgroundColor(SubtitleStylePanel.blendAlpha(this.textColor, this.backgroundOpacity));
        }
    }

    /**
     * Example on a 1080 px side: position 0.05 gives bottom alignment with a 54 px bottom margin,
     * and 0.8 gives top alignment with a 216 px top margin. Each branch adds one parent-edge rule
     * and removes the other, so the view never holds both.
     */
    public void layoutSubtitle(boolean useLongSide) {
        this.useLongSide = useLongSide;
        if (this.verticalPosition <= 0.5f) {
            this.layoutParams.topMargin = 0;
            this.layoutParams.bottomMargin = 0;
            if (this.verticalPosition <= 0.5f) {
                this.layoutParams.bottomMargin = (int) ((useLongSide ? this.longSide : this.shortSide) * this.verticalPosition);
            }
            this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.subtitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            return;
        }
        this.layoutParams.topMargin = this.verticalPosition <= 0.5f ? 0 : (int) ((useLongSide ? this.longSide : this.shortSide) * (1.0f - this.verticalPosition));
        this.layoutParams.bottomMargin = 0;
        this.layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.subtitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public boolean onScale(ScaleGestureDetector detector) {
        float f = this.scale;
        // Returning true makes the detector report each factor relative to the last handled event,
        // so multiplying builds up the pinch. A step that would leave the 0.75 to 3.0 range is
        // dropped, not clamped.
        float newScale = detector.getScaleFactor() * f;
        if (newScale <= 3.0f && newScale >= 0.75f) {
            this.scale = newScale;
            // For example, scale 1.0 times factor 1.1 gives 1.1 and 22 sp. The view is resized
            // only when the rounded size changes.
            int fontSize = Math.round(20.0f * newScale);
            if (this.textSizeSp != fontSize) {
                this.textSizeSp = fontSize;
                this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                return true;
            }
            return true;
        }
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Touch down records the finger's screen Y and both starting margins, so moves are
        // measured from the start of the gesture rather than added up step by step.
        if (action == MotionEvent.ACTION_DOWN) {
            this.subtitleView.setTouching(true);
            this.container = (View) view.getParent();
            this.touchStartY = event.getRawY();
            this.startBottomMargin = this.layoutParams.bottomMargin;
            this.startTopMargin = this.layoutParams.topMargin;
            this.anchoredTop = this.verticalPosition <= 0.5f;
        } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            // Only single-finger moves drag. With two fingers the event goes only to the scale
            // detector below.
            if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                // dy is positive when the finger moves up. Bottom alignment grows its bottom
                // margin by dy, and top alignment shrinks its top margin by dy. Both are limited
                // below by 0 and above by the side minus the view height.
                int dy = Math.round(this.touchStartY - event.getRawY());
                int h = view.getHeight();
                if (!this.anchoredTop) {
                    int maxMargin = Math.min((this.useLongSide ? this.longSide : this.shortSide) - h, Math.max(0, this.startTopMargin - dy));
                    if (this.layoutParams.topMargin != maxMargin) {
                        this.layoutParams.topMargin = maxMargin;
                        view.setLayoutParams(this.layoutParams);
                        View parent = this.container;
                        if (parent != null) {
                            parent.invalidate();
                        }
                    }
                } else {
                    int maxMargin2 = Math.min((this.useLongSide ? this.longSide : this.shortSide) - h, Math.max(0, this.startBottomMargin + dy));
                    if (this.layoutParams.bottomMargin != maxMargin2) {
                        this.layoutParams.bottomMargin = maxMargin2;
                        view.setLayoutParams(this.layoutParams);
                        View parent2 = this.container;
                        if (parent2 != null) {
                            parent2.invalidate();
                        }
                    }
                }
            }
        } else {
            // Release converts the margin back to a fraction, and crossing 0.5 switches alignment
            // while keeping the view in place. Example on a 1080 px side with a 100 px view: a
            // bottom margin of 600 gives 0.556, so the top edge is used instead, (600 + 100) /
            // 1080 = 0.648. layoutSubtitle then sets a top margin of 380, which is 1080 - 700.
            if (this.anchoredTop) {
                this.verticalPosition = (float) this.layoutParams.bottomMargin / (this.useLongSide ? this.longSide : this.shortSide);
                if (this.verticalPosition > 0.5f) {
                    this.verticalPosition = ((float) this.layoutParams.bottomMargin + view.getHeight()) / (this.useLongSide ? this.longSide : this.shortSide);
                    this.anchoredTop = false;
                }
            } else {
                this.verticalPosition = 1.0f - ((float) this.layoutParams.topMargin / (this.useLongSide ? this.longSide : this.shortSide));
                if (this.verticalPosition <= 0.5f) {
                    this.verticalPosition = 1.0f - (((float) this.layoutParams.topMargin + view.getHeight()) / (this.useLongSide ? this.longSide : this.shortSide));
                    this.anchoredTop = true;
                }
            }
            // Clamped to 0..1 so that layoutSubtitle always gets a fraction of the side.
            if (this.verticalPosition > 1.0f) {
                this.verticalPosition = 1.0f;
            } else if (this.verticalPosition < 0.0f) {
                this.verticalPosition = 0.0f;
            }
            layoutSubtitle(this.useLongSide);
            this.container = null;
            this.subtitleView.setTouching(false);
        }
        // Every event, including down and up, is also fed to the pinch detector. Returning true
        // keeps this listener receiving the rest of the gesture.
        this.scaleDetector.onTouchEvent(event);
        return true;
    }
}
