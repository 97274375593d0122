/*
 * Hides the soft keyboard for the search field whenever the observed view loses focus; gaining
 * focus does nothing here.
 */
package app.music.ui;

import android.view.View;

public class SearchFocusListener implements View.OnFocusChangeListener {

    public final SearchPanelFragment fragment;

    public SearchFocusListener(SearchPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View view, final boolean b) {
        if (!b) {
            fragment.toggleKeyboard(false, fragment.searchEditText);
        }
    }
}
