package app.player.media.subtitle;

import android.content.DialogInterface;
import android.widget.EditText;

import app.playlist2.Analytics;
import app.playlist2.ColoredProgressDialog;
import app.subtitle.DownloadCallback;
import app.subtitle.SearchState;
import app.subtitle.SubtitleSearchDialog;
import app.subtitle.SubtitleSearchTask;

import player.videoplayer.xdplayer.R;

/**
 * The OK button of the subtitle search form: starts the online search for the playing video (by
 * its hash and by the text in the field, in the chosen languages) with a progress dialog, on a
 * background thread. The results come back through SearchResultsTask or MessageDismissTask.
 */
public class SearchConfirmClickListener implements DialogInterface.OnClickListener {
    public final SubtitleSearchDialog dialog;
    public final EditText queryField;
    public final String mediaName;

    public SearchConfirmClickListener(SubtitleSearchDialog dialog, EditText queryField, String mediaName) {
        this.dialog = dialog;
        this.queryField = queryField;
        this.mediaName = mediaName;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // A search still running for an earlier OK is dropped first.
        dialog.cancelSearch();
        String text = queryField.getText() != null ? queryField.getText().toString().trim() : "";
        // An emptied field searches by the video's hash only.
        SearchState.Info info = new SearchState.Info(dialog.selectedCodes, dialog.searchQuery, mediaName,
                text.isEmpty() ? null : text);
        SearchState state = new SearchState();
        ColoredProgressDialog progress = new ColoredProgressDialog(dialog.context);
        progress.setIndeterminate(true);
        progress.setMessage(dialog.context.getString(R.string.subtitle_searching));
        // Back on the progress dialog cancels the search like cancelling the form.
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(dialog);
        state.callback = new DownloadCallback(dialog, progress);
        dialog.searchState = state;
        progress.show();
        new Thread(new SubtitleSearchTask(state, info), "SubtitleSearch").start();
        Analytics.logEvent("Subtitle", "Search");
    }
}
