/*
 * On the main thread, this closes the search progress dialog and shows a centered toast with the
 * given string resource. It does nothing if a cancel has already cleared the search state's
 * callback.
 */
package app.subtitle;

import app.playlist2.FileUtils;

public class MessageDismissTask implements Runnable {
    public final SearchState searchState;
    public final int messageResId;
    public final int messageResIdCopy;

    public MessageDismissTask(SearchState searchState, int messageResId) {
        this.searchState = searchState;
        this.messageResId = messageResId;
        this.messageResIdCopy = this.messageResId;
    }

    @Override
    public final void run() {
        SearchState searchState = this.searchState;
        int messageResId = this.messageResIdCopy;
        if(searchState.callback != null) {
            ((DownloadCallback) searchState.callback).dialog.dismiss();
            FileUtils.showCenteredToastResource(messageResId);
        }
    }
}
