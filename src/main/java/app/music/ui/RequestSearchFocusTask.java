/*
 * Moves focus to SearchPanelFragment's search field, then asks the fragment to show the keyboard
 * for that field.
 */
package app.music.ui;

public class RequestSearchFocusTask implements Runnable {

    public final SearchPanelFragment fragment;

    public RequestSearchFocusTask(SearchPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.searchEditText.requestFocus();
        fragment.toggleKeyboard(true, fragment.searchEditText);
    }
}
