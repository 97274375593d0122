package ui.percent;

import android.view.ViewGroup;

/**
 * Helper that provides percentage based sizes for the children of a ViewGroup.
 */
@Deprecated
public class PercentLayoutHelper {

    public final ViewGroup viewGroup;

    public PercentLayoutHelper(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    /**
     * Layout params that carry a {@link PercentLayoutInfo}.
     */
    @Deprecated
    public interface PercentLayoutInfoHolder {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /**
     * Margin params plus flags recording whether width or height was derived from the aspect ratio
     * rather than set by the caller. restoreLayoutParams reads these flags and then clears them.
     */
    public static class PercentLayoutParams extends ViewGroup.MarginLayoutParams {

        public boolean heightComputed;
        public boolean widthComputed;

        public PercentLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Percentage width, height and margins of a view, plus an optional aspect ratio.
     */
    @Deprecated
    public static class PercentLayoutInfo {

        /**
         * -1 means no percentage. Any value >= 0 is a fraction of the container size, e.g. 0.5 of
         * a 1080 px width gives 540.
         */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float startMarginPercent = -1f;
        public float endMarginPercent = -1f;
        /**
         * Width divided by height. It is used only for a size that has no percentage and is unset
         * or was derived earlier.
         */
        public float aspectRatio;

        public final PercentLayoutParams marginParams = new PercentLayoutParams(0, 0);

        /**
         * Fills width and height of the given ViewGroup.LayoutParams from the percentage values
         * and the aspect ratio.
         *
         * @param params the layout params of the view
         * @param widthHint Width of the container without paddings and such.
         * @param heightHint Height of the container without paddings and such.
         */
        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            // Preserve the original layout params, so we can restore them after the measure step.
            marginParams.width = params.width;
            marginParams.height = params.height;

            // A size without a percentage that is unset (or was computed before) may be derived
            // from the other size and the aspect ratio.
            boolean widthNotSet = (marginParams.widthComputed || marginParams.width == 0)
                    && widthPercent < 0;
            boolean heightNotSet = (marginParams.heightComputed || marginParams.height == 0)
                    && heightPercent < 0;

            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }

            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }

            // Width is derived before height, so a height set from its percentage drives the
            // width: height 600 with ratio 1.5 gives width 900.
            if (aspectRatio > 0) {
                if (widthNotSet) {
                    params.width = Math.round(params.height * aspectRatio);
                    marginParams.widthComputed = true;
                }
                if (heightNotSet) {
                    params.height = Math.round(params.width / aspectRatio);
                    marginParams.heightComputed = true;
                }
            }
        }

        /**
         * Non-destructively resets any adjusted values from fillLayoutParams. Use it
         * immediately after you called fillLayoutParams.
         */
        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            // Only sizes the caller set are put back; a size derived from the aspect ratio stays
            // as computed. Both flags are then cleared, so each fill/restore pair starts fresh.
            if (!marginParams.widthComputed) {
                params.width = marginParams.width;
            }
            if (!marginParams.heightComputed) {
                params.height = marginParams.height;
            }
            marginParams.widthComputed = false;
            marginParams.heightComputed = false;
        }

        @Override
        public String toString() {
            return String.format("PercentLayoutInformation width: %f height %f, margins (%f, %f, "
                            + " %f, %f, %f, %f)", widthPercent, heightPercent, leftMarginPercent,
                    topMarginPercent, rightMarginPercent, bottomMarginPercent, startMarginPercent,
                    endMarginPercent);
        }
    }
}
