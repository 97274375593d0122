/*
 * RecyclerView decoration that spaces a grid. With includeEdge, adapter item 0 gets no side
 * insets. One optional excluded position is shifted left by the spacing. Every other item is
 * renumbered to a grid index and given half-spacing gutters, with full spacing on outer sides.
 */
package app.playlist2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int excludedPosition;
    public boolean includeEdge;
    public boolean includeEdgeAllSpacing;
    public int spacing;
    public int spanCount;

    public SpacingItemDecoration(int spacing, int spanCount) {
        this.excludedPosition = -1;
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = true;
        this.includeEdgeAllSpacing = false;
    }

    public SpacingItemDecoration(int spacing, int spanCount, boolean includeEdgeSpacing, boolean includeEdgeAllSpacing) {
        this.excludedPosition = -1;
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdgeSpacing;
        this.includeEdgeAllSpacing = includeEdgeAllSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (this.includeEdge && position == 0) {
            outRect.left = 0;
            outRect.right = 0;
            return;
        }
        int excluded = this.excludedPosition;
        if (position == excluded) {
            outRect.left = -this.spacing;
            outRect.right = 0;
            return;
        }
        // Items after the excluded one, and after the edge item, are renumbered so grid indexes
        // start at 0: with includeEdge and no exclusion, adapter position 1 becomes index 0.
        if (excluded >= 0 && position > excluded) {
            position--;
        }
        if (this.includeEdge) {
            position--;
        }
        if (!this.includeEdgeAllSpacing) {
            outRect.top = 0;
            outRect.bottom = 0;
        } else if (position < this.spanCount) {
            outRect.top = this.spacing;
            outRect.bottom = outRect.top >> 1;
        } else {
            outRect.bottom = this.spacing >> 1;
            outRect.top = this.spacing >> 1;
        }
        // With spacing 16 and spanCount 3, index 2 is the last column and gets left 8 and right
        // 16, so adjacent halves add up to 16 between items.
        int column = position % this.spanCount;
        if (column == 0) {
            outRect.left = this.spacing;
            outRect.right = outRect.left >> 1;
        } else if (column == this.spanCount - 1) {
            outRect.right = this.spacing;
            outRect.left = outRect.right >> 1;
        } else {
            outRect.left = this.spacing >> 1;
            outRect.right = this.spacing >> 1;
        }
    }
}
