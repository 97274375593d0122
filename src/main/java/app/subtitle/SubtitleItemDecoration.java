/*
 * Spaces out the items in the strip of chosen languages. Every item except the one at adapter
 * position 0 gets a left offset of 10 dp, so gaps appear only between items.
 */
package app.subtitle;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.context.AppContext;
import app.playlist2.FileUtils;

public class SubtitleItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 相邻两项之间的间距，由 10dp 换算成的像素值。
     */
    public int spacing = FileUtils.dpToPx(AppContext.application, 10.0F);

    public SubtitleItemDecoration(SubtitleSearchDialog dialog) {
    }

    /**
     * 除第一项外，每项左侧留出间距。
     */
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // A view being removed can report NO_POSITION (-1); it also gets the offset.
        if (recyclerView.getChildAdapterPosition(view) != 0) {
            rect.left = spacing;
        }
    }
}
