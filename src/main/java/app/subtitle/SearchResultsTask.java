/*
 * Runs on the main thread with a finished search's results and first closes the progress dialog.
 * An empty list cancels the search and toasts that nothing was found. Otherwise it opens a
 * single-choice dialog of the results, whose download button stays disabled until an entry is
 * checked. Nothing happens if cancelSearch cleared the callback first.
 */
package app.subtitle;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import app.playlist2.Analytics;
import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class SearchResultsTask implements Runnable {
    public final SearchState searchState;
    public final List results;
    public final List resultList;

    public SearchResultsTask(SearchState searchState, List results) {
        this.searchState = searchState;
        this.results = results;
        this.resultList = this.results;
    }

    @Override
    public final void run() {
        SearchState searchState = this.searchState;
        List resultList = this.resultList;
        if (searchState.callback == null) {
            return;
        } else {
            DownloadCallback callback = (DownloadCallback) searchState.callback;
            callback.dialog.dismiss();

            if (resultList.isEmpty()) {
                callback.owner.cancelSearch();
                FileUtils.showCenteredToastResource(R.string.subtitle_not_found);
            } else {
                SubtitleSearchDialog.SubtitleChoiceAdapter adapter = callback.owner.new SubtitleChoiceAdapter(resultList);
                AlertDialog.Builder builder = new AlertDialog.Builder(callback.owner.context);
                // -1 starts with no entry checked; the adapter's own radio listeners track the
                // choice, so no item click listener is given.
                builder.setSingleChoiceItems(adapter, -1, null);
                builder.setTitle(R.string.subtitle_search_result);
                builder.setPositiveButton(R.string.subtitle_download, adapter);
                builder.setNegativeButton(R.string.cancel, new SubtitleDialogOkListener(callback.owner));
                builder.setCancelable(false);
                builder.setOnDismissListener(new DialogDismissListener(callback.owner));
                AlertDialog dialog = builder.show();
                // -1 is BUTTON_POSITIVE, which exists only after show(), so it is fetched here and
                // handed to the adapter, which enables it on the first check.
                adapter.downloadButton = dialog.getButton(-1);
                if (adapter.downloadButton != null) {
                    adapter.downloadButton.setEnabled(false);
                }
            }
            // Logged for both outcomes, e.g. "Search/HasResult/false" for an empty list.
            Analytics.logEvent("Subtitle", new StringBuilder("Search/HasResult/").append(!resultList.isEmpty()).toString());
        }
    }
}
