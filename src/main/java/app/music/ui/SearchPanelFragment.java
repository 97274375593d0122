/*
 * Base of a song search screen: a search box above a list that shows saved query history while the
 * box is empty and filtered songs once text is typed. Each text change goes through
 * afterTextChanged to filterResults, which matches names case-insensitively. The result is pushed
 * into the MusicSearchFragment adapter and play queue, and this class casts itself to that type to
 * do so. History is loaded from preferences as colon-joined text when the view is created, capped
 * at five entries, and written back in onPause. Deleting runs a storage check through
 * SdCardTipDialog, may detour through a system permission screen, then removes the paths from the
 * playback list, both song lists and the queue.
 */
package app.music.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.RecentMediaStorage;

import app.utils.PreferenceUtils;

import app.context.AppContext;
import app.context.SingleFragmentActivity;
import app.audio.player.PlaybackManager;
import app.playlist2.Analytics;
import app.playlist2.ColoredProgressDialog;
import app.playlist2.FileUtils;
import app.playlist2.ListBaseAdapter;
import app.playlist2.MediaInfoUtils;
import app.playlist2.MediaUtils;
import app.playlist2.SdCardTipDialog;
import app.playlist2.ViewHolder;

import app.playlist.FolderItem;

import java.util.ArrayList;
import java.util.HashMap;

import player.videoplayer.xdplayer.R;

public abstract class SearchPanelFragment extends BaseThemedFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the system permission screen. The result arrives in onActivityResult and is
     * routed back to the pending delete task.
     */
    private static final int REQUEST_CODE_TO_SYSTEM_DIALOG = 51875;
    public View searchPanel;
    public AppCompatEditText searchEditText;
    /**
     * Holds at most five queries. HistoryAdapter holds this same list object, so edits made from a
     * row show up here.
     */
    public ArrayList<String> searchHistory;
    /**
     * Assigned from MusicSearchFragment.songs in onCreateView as the same list object, so removals
     * made in deleteFiles also change the subclass's list.
     */
    public ArrayList<MediaFileInfo> mediaFiles;
    /**
     * Songs matching the current query; filterResults clears and refills it on each non-empty
     * query.
     */
    public ArrayList<MediaFileInfo> filteredFiles = new ArrayList<MediaFileInfo>();
    public ListView resultList;
    public TextView emptyResultHint;
    /**
     * Set by the global layout listener from the window height difference; the touch listener
     * reads it.
     */
    public boolean keyboardVisible;
    public String pageName = "searchPage";
    /**
     * Created lazily and reused by both the delete check and showProgress.
     */
    public ColoredProgressDialog progressDialog;
    /**
     * While the keyboard is up, a touch on the list only hides the keyboard and consumes the
     * event, so the first tap does not select a row.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (keyboardVisible) {
                toggleKeyboard(false, searchEditText);
                keyboardVisible = false;
                return true;
            } else {
                return false;
            }
        }
    };
    /**
     * The pending storage check for a delete. It is kept so onActivityResult can pass the
     * permission result to its helper, and it is cleared when the check succeeds or fails.
     */
    public SdCardTipDialog deleteTask;
    /**
     * A video folder searched in place instead of the song list (SearchTextWatcher): files that
     * do not match the query are parked in parkedFiles until the next query. Null for the song
     * search.
     */
    public FolderItem folder;
    public ArrayList<MediaFileInfo> parkedFiles = new ArrayList<MediaFileInfo>();
    /**
     * Message 0 carries the recent-media records found for the listed paths (RecentMediaLoadTask),
     * keyed by path; they are attached to the songs and the rows redrawn.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Ignores other message codes and non-map payloads, and does nothing before mediaFiles
            // is set.
            if (msg.what != 0 || !(msg.obj instanceof HashMap) || mediaFiles == null) {
                return;
            }
            HashMap<String, RecentMediaStorage.DBBean> records = (HashMap<String, RecentMediaStorage.DBBean>) msg.obj;
            for (MediaFileInfo info : mediaFiles) {
                RecentMediaStorage.DBBean bean = records.get(info.path);
                if (bean != null) {
                    info.setDbBean(bean);
                }
            }
            // Rows are redrawn only while the fragment is alive and the subclass supplies an
            // adapter.
            if (isAlive() && createAdapter() != null) {
                createAdapter().notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and the result is passed on only while a delete check
        // with a helper is pending.
        if (requestCode == REQUEST_CODE_TO_SYSTEM_DIALOG) {
            if (deleteTask != null && deleteTask.helper != null) {
                deleteTask.helper.onActivityResult(resultCode, data);
            }
        }
    }

    /**
     * Filters media files by given query.
     */
    public void filterResults(String string) {
        // No songs or an empty query returns early without clearing filteredFiles, so the previous
        // result stays in the list.
        if (mediaFiles == null || mediaFiles.size() == 0 || TextUtils.isEmpty(string)) return;
        filteredFiles.clear();
        for (int i = 0; i < mediaFiles.size(); i++) {
            MediaFileInfo fileInfo = mediaFiles.get(i);
            // Substring test on names lower-cased with the default locale: the query "Lo" matches
            // "Hello.mp3".
            if (fileInfo.name.toLowerCase().contains(string.toLowerCase())) {
                filteredFiles.add(fileInfo);
            }
        }
        // The hint text is set only when nothing matches; the ListView shows the hint as its empty
        // view.
        if (filteredFiles.size() == 0) {
            emptyResultHint.setText(R.string.search_no_result);
        }

        // Update ui
        ArrayList<MediaFileInfo> result = filteredFiles;
        // Pushes the query and the result list into MusicSearchFragment's adapter and rebuilds its
        // play queue from that same result. Nothing updates while that adapter is null.
        MusicSearchFragment searchFragment = (MusicSearchFragment) this;
        MusicSearchFragment.SearchResultAdapter adapter = searchFragment.adapter;
        if (adapter != null) {
            adapter.query = string;
            adapter.items = result;
            adapter.notifyDataSetChanged();
            searchFragment.queueList = MediaUtils.toPlayListBeans(result);
        }
    }

    public abstract BaseAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (searchHistory == null) {
            searchHistory = new ArrayList<String>();
        }
        mediaFiles = ((MusicSearchFragment) this).songs;
        if (isAlive() && getActivity() != null) {
            ((SingleFragmentActivity) getActivity()).getSupportActionBar().hide();
        }
        searchPanel = LayoutInflater.from(getActivity()).inflate(R.layout.search_panel, null, false);
        // Tracks whether the soft keyboard is shown from the visible window height
        searchPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isAlive()) {
                    Rect r = new Rect();
                    searchPanel.getWindowVisibleDisplayFrame(r);
                    int statusBarHeight = FileUtils.getStatusBarHeight(getResources());
                    // Root height minus the visible frame and the status bar approximates the
                    // space the keyboard covers. For example, root 1920, frame 1000 and status bar
                    // 72 give 848, which is above 150, so the keyboard counts as shown.
                    int heightDiff = searchPanel.getRootView().getHeight() - (r.bottom - r.top) - statusBarHeight;
                    // Each direction uses its own strict test against 150, so a difference of
                    // exactly 150 leaves either state unchanged.
                    if (keyboardVisible) {
                        if (heightDiff < 150) {
                            keyboardVisible = false;
                        }
                    } else {
                        if (heightDiff > 150) {
                            keyboardVisible = true;
                        }
                    }
                }
            }
        });
        searchPanel.findViewById(R.id.back_search).setOnClickListener(this);
        searchPanel.findViewById(R.id.close_search).setOnClickListener(this);
        searchEditText = searchPanel.findViewById(R.id.search_keyword);
        searchEditText.setHint(R.string.search_music);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnFocusChangeListener(this);
        // The keyboard's search key only hides the keyboard, because filtering already runs on
        // every text change.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toggleKeyboard(false, searchEditText);
                    return true;
                }
                return false;
            }
        });
        // Focus is requested after layout through post, and onFocusChange then shows the keyboard.
        searchEditText.post(new Runnable() {
            @Override
            public void run() {
                searchEditText.requestFocus();
            }
        });
        resultList = (ListView) searchPanel.findViewById(R.id.search_result);
        emptyResultHint = (TextView) searchPanel.findViewById(R.id.empty_result_hint);
        emptyResultHint.setText("");
        resultList.setEmptyView(emptyResultHint);
        // Clearing first makes the stored text the only source, replacing any entries kept from an
        // earlier view.
        searchHistory.clear();
        String his = PreferenceUtils.getPreferences(AppContext.application).getString("music_search_history", null);
        if (!TextUtils.isEmpty(his)) {
            // Several entries are stored colon-joined and appended in order, so "a:b:c" gives [a,
            // b, c]. A single stored entry is added in front.
            if (his.contains(":")) {
                String[] his_arr = his.split(":");
                for (String hi_item : his_arr) {
                    addHistory(hi_item, false);
                }
            } else {
                addHistory(his, true);
            }
        }
        HistoryAdapter historyAdapter = new HistoryAdapter();
        resultList.setAdapter(historyAdapter);
        // The adapter holds the same list instance, so a row's close button changes the list that
        // onPause saves.
        historyAdapter.items = searchHistory;
        historyAdapter.notifyDataSetChanged();
        resultList.setOnItemClickListener(this);
        resultList.setOnTouchListener(this.touchListener);
        return searchPanel;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied box swaps a fresh history adapter back in, but only when a result adapter is
        // currently set.
        if (s == null || TextUtils.isEmpty(s.toString())) {
            if (resultList.getAdapter() != null && !(resultList.getAdapter() instanceof HistoryAdapter)) {
                HistoryAdapter historyAdapter = new HistoryAdapter();
                resultList.setAdapter(historyAdapter);
                historyAdapter.items = searchHistory;
                historyAdapter.notifyDataSetChanged();
            }
            return;
        }
        // The first non-empty text replaces the history adapter with the subclass's result
        // adapter. Later keystrokes keep that adapter and only filter again.
        if (resultList.getAdapter() == null || resultList.getAdapter() instanceof HistoryAdapter) {
            resultList.setAdapter(this.createAdapter());
        }
        filterResults(s.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor;
        // An empty history is saved as an empty string, which onCreateView skips on the next load.
        if (searchHistory.size() == 0) {
            editor = PreferenceUtils.getPreferences(AppContext.application).edit().putString("music_search_history", "");
        } else {
            // Entries are joined with ":" and no trailing colon, so [a, b] is stored as "a:b".
            StringBuffer buffer = new StringBuffer();
            for(int i=0;i<searchHistory.size();i++){
                if (i == searchHistory.size() - 1) {
                    buffer.append(searchHistory.get(i));
                } else {
                    buffer.append(searchHistory.get(i)).append(":");
                }
            }
            editor = PreferenceUtils.getPreferences(AppContext.application).edit().
                  putString("music_search_history", buffer.toString());
        }
        editor.apply();
        toggleKeyboard(false, searchEditText);
    }

    /**
     * Moves an existing item to the new position instead of duplicating it, then drops the last
     * entry once the list holds more than five. With [a,b,c,d,e], adding "f" in front gives
     * [f,a,b,c,d]; appending "f" adds it and then drops it again. A null or empty item is ignored.
     */
    public void addHistory(String item, boolean addInFront) {
        if (!TextUtils.isEmpty(item)) {
            if (searchHistory.contains(item)) {
                searchHistory.remove(item);
            }
            if (addInFront) {
                searchHistory.add(0, item);
            } else {
                searchHistory.add(item);
            }
            if (searchHistory.size() > 5) {
                searchHistory.remove(searchHistory.size() - 1);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Shows the action bar that onCreateView and onResume hide.
        if (isAlive()) {
            ((SingleFragmentActivity) getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action bar and bottom tabs on every resume; onStop shows only the action bar
        // again.
        if (isAlive()) {
            ((FileExplorerActivity) getActivity()).getSupportActionBar().hide();
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(true);
        }
    }

    /**
     * Copies the paths for the storage check, then SdCardTipDialog drives the callbacks.
     * onCheckStart shows progress, and onAccessible runs the removal at once. onPermissionNeeded
     * opens the system prompt, whose result comes back through onActivityResult, and onFailed
     * shows an error. The caller's list is read during removal and cleared at its end, or on
     * failure while alive.
     */
    public void deleteFiles(ArrayList<String> files) {
        if (!isAlive()) {
            return;
        }
        // The checker gets its own copy, while files itself is emptied when the work ends.
        final ArrayList<String> removeList = new ArrayList<String>();
        removeList.addAll(files);
        final Runnable deleteTask = new Runnable() {
            @Override
            public void run() {
                // The fragment may have gone away while the check or the system prompt was open.
                if (!isAlive()) {
                    return;
                }
                dismissProgress();
                PlaybackManager playMgr = PlaybackManager.getInstance();
                if (playMgr != null && playMgr.playlist != null) {
                    ArrayList<VideoPlayListBean> itemList = new ArrayList<VideoPlayListBean>();
                    // Matching playlist entries are collected first and removed together, so that
                    // removing does not shift the indices the loop is still walking.
                    for (int i = 0; i < PlaybackManager.getInstance().playlist.size(); i++) {
                        VideoPlayListBean it = PlaybackManager.getInstance().playlist.get(i);
                        if (files.contains(it.path)) {
                            itemList.add(it);
                        }
                    }
                    if (itemList.size() > 0) {
                        PlaybackManager.getInstance().playlist.removeAll(itemList);
                    }
                }
                // Recomputes the current index after the playlist may have shrunk.
                PlaybackManager.getInstance().updateCurrentIndex();

                for (int i = 0; i < files.size(); i++) {
                    MediaInfoUtils.notifyFileDeleted(getActivity(), files.get(i));
                }

                ArrayList<MediaFileInfo> removeFiles = new ArrayList<MediaFileInfo>();
                // The full song list and the filtered results are separate lists, so each gets its
                // own pruning pass.
                for (int x = 0; x < mediaFiles.size(); x++) {
                    MediaFileInfo it = mediaFiles.get(x);
                    if (files.contains(mediaFiles.get(x).path)) {
                        removeFiles.add(it);
                    }
                }
                if (removeFiles.size() > 0) {
                    mediaFiles.removeAll(removeFiles);
                }
                removeFiles.clear();
                for (int x = 0; x < filteredFiles.size(); x++) {
                    MediaFileInfo it = filteredFiles.get(x);
                    if (files.contains(it.path)) {
                        removeFiles.add(it);
                    }
                }
                if (removeFiles.size() > 0) {
                    filteredFiles.removeAll(removeFiles);
                }
                removeFiles.clear();

                if (createAdapter() != null) {
                    createAdapter().notifyDataSetChanged();
                }

                // remove from player
                if (PlaybackManager.getInstance().hasPlayer()) {
                    if (PlaybackManager.getInstance().playlist == null || PlaybackManager.getInstance().playlist.size() == 0) {
                        PlaybackManager.getInstance().stop(getActivity(), true);
                    } else {
                        PlaybackManager.getInstance().updateCurrentIndex();
                    }
                }

                // deal with queue
                ArrayList<String> rmLs = new ArrayList<String>();
                rmLs.addAll(files);
                // The play queue built by filterResults is pruned by path in the same way, and the
                // result adapter is redrawn.
                MusicSearchFragment searchFragment = (MusicSearchFragment) SearchPanelFragment.this;
                if (searchFragment.queueList != null) {
                    if (rmLs.size() > 0) {
                        ArrayList removedItems = new ArrayList();
                        for (int x = 0; x < searchFragment.queueList.size(); x++) {
                            if (rmLs.contains(searchFragment.queueList.get(x).path)) {
                                removedItems.add(searchFragment.queueList.get(x));
                            }
                        }
                        searchFragment.queueList.removeAll(removedItems);
                    }
                    searchFragment.adapter.notifyDataSetChanged();
                }
                // Clears the caller's list once all removals are done.
                files.clear();
            }
        };
        SdCardTipDialog.PermissionCallback callback = new SdCardTipDialog.PermissionCallback() {
            @Override
            public void onAccessible() {
                // Clearing the field before running means a later onActivityResult finds no
                // pending check.
                SearchPanelFragment.this.deleteTask = null;
                deleteTask.run();
            }

            @Override
            public void onPermissionNeeded() {
                if (isAlive()) {
                    dismissProgress();
                    // The prompt is shown only while the check object is still held. Its result
                    // returns with REQUEST_CODE_TO_SYSTEM_DIALOG.
                    if (SearchPanelFragment.this.deleteTask != null) {
                        SearchPanelFragment.this.deleteTask.showFragmentPrompt(SearchPanelFragment.this, REQUEST_CODE_TO_SYSTEM_DIALOG);
                    }
                }
            }

            @Override
            public void onCheckStart() {
                if (isAlive()) {
                    // Indeterminate mode is set only when the dialog is created here. A dialog
                    // first made by showProgress keeps whatever mode that call gave it.
                    if (progressDialog == null) {
                        progressDialog = new ColoredProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                    }
                    String msg = getResources().getString(R.string.delete) + "...";
                    progressDialog.setMessage(msg);
                    progressDialog.show();
                }
            }

            @Override
            public void onFailed() {
                // Failure also drops the pending check. The error dialog and the clearing of files
                // happen only while the fragment is alive.
                SearchPanelFragment.this.deleteTask = null;
                if (isAlive()) {
                    dismissProgress();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.delete_failed);
                    builder.setMessage(R.string.delete_failed_cant_write);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                    files.clear();
                }
            }
        };
        this.deleteTask = new SdCardTipDialog(removeList, callback);
        this.deleteTask.checkFolders(true);
    }

    /** Shows the (reused, not cancelable) progress dialog with the given text and "...". */
    public void showProgress(int messageRes, boolean indeterminate) {
        if (!isAlive()) {
            return;
        }
        // Only cancelability is fixed at creation; indeterminate mode and text are set again on
        // every call.
        if (progressDialog == null) {
            progressDialog = new ColoredProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setIndeterminate(indeterminate);
        progressDialog.setMessage(getResources().getString(messageRes) + "...");
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void toggleKeyboard(boolean visble, View editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visble) {
            imm.showSoftInput(editText, 0);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Back hands off to the activity. Close empties the box, and afterTextChanged then
        // switches the list back to history.
        if (v.getId() == R.id.back_search) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.close_search) {
            searchEditText.setText("");
        }
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        // Posting delays showSoftInput until the focus change has finished. Losing focus does
        // nothing.
        if (hasFocus) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                }
            });

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a String tag, such as the history title row, are ignored.
        if (view.getTag() == null || !(view.getTag() instanceof String)) return;
        emptyResultHint.setText("");
        // Setting the text fires afterTextChanged, which runs the search; the cursor is then moved
        // to the end.
        searchEditText.setText((String) view.getTag());
        searchEditText.setSelection(searchEditText.getText().toString().length());
    }

    /**
     * Search history list; position 0 is the title row.
     */
    public class HistoryAdapter extends ListBaseAdapter<String> {
        public HistoryAdapter() {
            items = searchHistory;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the title row, and every other row uses the base type.
            if (position == 0) {
                return 1;
            }
            return super.getItemViewType(position);
        }

        @Override
        public View getItemView(final ArrayList<String> items, final int position) {
            switch (getItemViewType(position)) {
                case 1:
                    View titleView = View.inflate(getActivity(), R.layout.history_title, null);
                    new SparseArray<>();
                    return titleView;
                default:
                    View view = View.inflate(getActivity(), R.layout.history_item, null);
                    ViewHolder holder = new ViewHolder(view);
                    // Item rows are shifted by one because of the title, so row 1 shows
                    // items.get(0).
                    holder.findTextView(R.id.history_title).setText(items.get(position - 1));
                    holder.root.setTag(items.get(position - 1));
                    ((ImageView) holder.findCachedView(R.id.history_close))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes the entry by value from the shared history, so the
                                    // next onPause saves the change.
                                    searchHistory.remove(items.get(position - 1));
                                    notifyDataSetChanged();

                                    Analytics.logEvent(pageName, "clearHistory");
                                }
                            });
                    return holder.root;
            }
        }

        @Override
        public int getCount() {
            // Adds one row for the title, so three entries give four rows. An empty or null
            // history shows no rows at all, not even the title.
            return searchHistory != null && searchHistory.size() != 0 ? searchHistory.size() + 1 : 0;
        }
    }
}
