package app.music.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import app.playlist2.SpacingItemDecoration;

public class PermissionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final FileListFragment.FileAdapter owner;
    public final GridLayoutManager manager;

    public PermissionSpanSizeLookup(FileListFragment.FileAdapter s1, GridLayoutManager m) {
        owner = s1;
        manager = m;
    }

    /**
     * Position 0 and the decoration's header position span manager.getSpanCount() columns;
     * all other items take one. With no decoration, only position 0 spans.
     */
    @Override
    public int getSpanSize(int position) {
        if (position == 0) {
            return manager.getSpanCount();
        } else {
            SpacingItemDecoration spaceItemDecoration = owner.fragment.spacingDecoration;
            if (spaceItemDecoration != null && position == spaceItemDecoration.excludedPosition) {
                return manager.getSpanCount();
            }
        }
        return 1;
    }
}
