/*
 * Adds bottom spacing under the last row of a RecyclerView list or grid; every other item gets a
 * bottom offset of zero.
 */
package app.playlist2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public int spanCount;
    /**
     * The adapter position left out of the grid row count; -1 means no position is excluded.
     */
    public int excludedPosition = -1;

    public SpacingDecoration(int spacing,int spanCount) {
        this.spacing=spacing;
        this.spanCount=spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect,View view,RecyclerView parent,RecyclerView.State state) {
        int position=parent.getChildAdapterPosition(view);
        int itemCount=state.getItemCount();

        // With one column, only the last item gets the spacing.
        if(spanCount <= 1) {
            outRect.bottom=(position == itemCount - 1) ? spacing : 0;
        } else {
            if(excludedPosition >= 0 && excludedPosition < itemCount) {
                itemCount--;
            }
            // Positions after the excluded one move down by one, and the count shrinks by one, so
            // rows are computed as if that item were absent.
            if(excludedPosition >= 0 && position >= excludedPosition) {
                position--;
            }

            // With 3 columns, positions 0, 1 to 3, and 4 to 6 land in rows 0, 1 and 2. With 7
            // items, the last index 6 is in row 2, so positions 4 to 6 all get the spacing.
            int itemRow=(position + spanCount - 1) / spanCount;
            int lastItemRow=(itemCount - 1 + spanCount - 1) / spanCount;

            if(itemRow == lastItemRow) {
                outRect.bottom=spacing;
            } else {
                outRect.bottom=0;
            }
        }
    }

}
