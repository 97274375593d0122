package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

/**
 * A popup list of menu entries, each with a numeric item id the listeners switch on. The mode
 * picks the kind of list: 0 a plain list whose click closes the popup and goes to clickListener,
 * 1 a single-choice list with radio buttons (selectedIndex marks the current entry), 2 a list of
 * check boxes (checked holds their states). In modes 1 and 2 itemListener hears each pick and its
 * answer decides whether the popup closes.
 */
public class ListPopup implements AdapterView.OnItemClickListener {
    public static final int MODE_PLAIN = 0;
    public static final int MODE_SINGLE_CHOICE = 1;
    public static final int MODE_CHECKABLE = 2;

    public final Context context;
    public final String[] labels;
    public final int[] itemIds;
    public final int mode;
    /**
     * Check box states by position, used in mode 2.
     */
    public final boolean[] checked;
    /**
     * Row layout holding a TextView (a CheckedTextView in modes 1 and 2) with the id
     * android.R.id.text1. 0 picks the row layout of the mode.
     */
    public int layoutRes;
    /**
     * Position of the entry shown as chosen in mode 1; -1 for none.
     */
    public int selectedIndex = -1;
    public OnMenuItemSelectedListener itemListener;
    public OnMenuItemClickListener clickListener;
    public PopupWindow.OnDismissListener dismissListener;
    public PopupWindow window;
    public ListView listView;

    /**
     * itemIds runs parallel to labels; null gives each entry its position as its id.
     */
    public ListPopup(Context context, String[] labels, int[] itemIds, int mode) {
        this.context = context;
        this.labels = labels;
        this.itemIds = itemIds;
        this.mode = mode;
        this.checked = new boolean[labels.length];
    }

    public int getItemId(int position) {
        return itemIds != null && position < itemIds.length ? itemIds[position] : position;
    }

    /**
     * Position of the entry with this item id, or -1.
     */
    public int indexOfId(int itemId) {
        for (int i = 0; i < labels.length; i++) {
            if (getItemId(i) == itemId)
                return i;
        }
        return -1;
    }

    public void show(View anchor) {
        int rowLayout = layoutRes;
        if (rowLayout == 0) {
            rowLayout = mode == MODE_SINGLE_CHOICE ? R.layout.popup_white_radio_button_items
                    : mode == MODE_CHECKABLE ? R.layout.popup_check_items : R.layout.popup_list_item;
        }
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, rowLayout, android.R.id.text1, labels));
        if (mode == MODE_SINGLE_CHOICE) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedIndex >= 0 && selectedIndex < labels.length)
                listView.setItemChecked(selectedIndex, true);
        } else if (mode == MODE_CHECKABLE) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            for (int i = 0; i < checked.length; i++)
                listView.setItemChecked(i, checked[i]);
        }
        listView.setOnItemClickListener(this);
        // Focusable, with a background, so a touch outside or the back key closes it.
        window = new PopupWindow(listView, FileUtils.dpToPx(context, 220f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xF0303030));
        window.setOutsideTouchable(true);
        if (dismissListener != null)
            window.setOnDismissListener(dismissListener);
        window.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null && window.isShowing())
            window.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int itemId = getItemId(position);
        switch (mode) {
            case MODE_SINGLE_CHOICE: {
                selectedIndex = position;
                boolean close = itemListener == null || itemListener.onMenuItemSelected(true, position, itemId);
                if (close)
                    dismiss();
                break;
            }
            case MODE_CHECKABLE: {
                checked[position] = !checked[position];
                listView.setItemChecked(position, checked[position]);
                boolean close = itemListener == null || itemListener.onMenuItemSelected(checked[position], position, itemId);
                if (close)
                    dismiss();
                break;
            }
            default:
                // The popup closes first, so a dialog opened by the click is not covered by it.
                dismiss();
                if (clickListener != null)
                    clickListener.onMenuItemClick(position, itemId);
                break;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, int itemId);
    }

    /**
     * checked is the entry's new state (always true in single-choice mode). Returning true closes
     * the popup.
     */
    public interface OnMenuItemSelectedListener {
        boolean onMenuItemSelected(boolean checked, int position, int itemId);
    }
}
