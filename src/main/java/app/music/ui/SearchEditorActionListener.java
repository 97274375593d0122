/*
 * Handles the keyboard's search action for the search field by hiding the keyboard. Returning true
 * marks only that action as handled; any other action returns false, so default handling
 * continues.
 */
package app.music.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final SearchPanelFragment fragment;

    public SearchEditorActionListener(SearchPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.toggleKeyboard(false, fragment.searchEditText);
            return true;
        }
        return false;
    }
}
