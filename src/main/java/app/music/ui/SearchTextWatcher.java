/*
 * Reacts to each edit of the search query in SearchPanelFragment. It switches the result list
 * between the history adapter for an empty query and the search adapter otherwise, and sets the
 * empty-view text. It then filters results and narrows the folder's files by moving non-matching
 * entries into parkedFiles, so the next edit can restore them. Finally it passes the query to a
 * search result adapter and refreshes its rows.
 */
package app.music.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.playlist.FolderItem;

import com.bridania.xdplayer.content.MediaFileInfo;

import player.videoplayer.xdplayer.R;

public class SearchTextWatcher implements TextWatcher {

    public final SearchPanelFragment fragment;

    public final View searchView;

    public SearchTextWatcher(SearchPanelFragment fragment, View searchView) {
        this.fragment = fragment;
        this.searchView = searchView;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // On the first edit, or when coming back from history, the result adapter, empty view and
        // touch listener are installed.
        if (fragment.resultList.getAdapter() == null || fragment.resultList.getAdapter() instanceof SearchPanelFragment.HistoryAdapter) {
            fragment.resultList.setEmptyView(searchView.findViewById(R.id.empty_result_hint));
            fragment.resultList.setAdapter(fragment.createAdapter());
            fragment.resultList.setOnTouchListener(fragment.touchListener);
        }
        // An empty query shows history with a blank empty view; any other query sets the empty
        // view to the no-result text.
        if (TextUtils.isEmpty(s)) {
            if (fragment.resultList.getEmptyView() != null) {
                ((TextView) fragment.resultList.getEmptyView()).setText("");
            }
            fragment.resultList.setAdapter(fragment.new HistoryAdapter());
        } else if (fragment.resultList.getEmptyView() != null) {
            ((TextView) fragment.resultList.getEmptyView()).setText(R.string.search_no_result);
        }
        fragment.filterResults(s.toString());
        final String query = s.toString();
        final FolderItem folder = fragment.folder;
        if (folder != null && folder.files != null) {
            // Put back the items hidden by the previous query, then set aside the ones not matching this one
            if (fragment.parkedFiles.size() > 0) {
                // parkedFiles holds exactly the files hidden by the previous edit, so adding them
                // back restores the full list before the new query is applied.
                folder.files.addAll(fragment.parkedFiles);
            }
            fragment.parkedFiles.clear();
            if (TextUtils.isEmpty(query)) {
                // With an empty query every file is parked, leaving folder.files empty.
                fragment.parkedFiles.addAll(folder.files);
                folder.files.clear();
            } else {
                for (int i = 0; i < folder.files.size(); i++) {
                    MediaFileInfo track = folder.files.get(i);
                    // A track is parked only if neither the exact nor the lower-cased match
                    // succeeds; e.g. query ROCK keeps a track named Rock Song, since both lower to
                    // rock.
                    if (!track.name.contains(query) && !track.name.toLowerCase().contains(query.toLowerCase())) {
                        fragment.parkedFiles.add(track);
                    }
                }
                // Parked tracks are removed after the scan so indices stay stable during the loop;
                // removeAll drops every entry equal to a parked one.
                folder.files.removeAll(fragment.parkedFiles);
            }
        }
        if (fragment.resultList.getAdapter() != null && fragment.resultList.getAdapter() instanceof MusicSearchFragment.SearchResultAdapter) {
            ((MusicSearchFragment.SearchResultAdapter) fragment.resultList.getAdapter()).query = s;
            ((MusicSearchFragment.SearchResultAdapter) fragment.resultList.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // do nothing
    }
}
