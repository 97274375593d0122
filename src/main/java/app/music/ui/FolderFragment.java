/*
 * Searches the library's videos by name as the user types. Each text change clears one results
 * holder and refills it from the shared folder list. The adapter shows that holder, and a tapped
 * result plays with it as its list. The folders are re-read from MediaStore2 on resume. Lock or
 * delete work started from a result's sheet reports back through removeFiles, which prunes the
 * library lists and reruns the query. Pending lock and delete tasks stay in fields so that
 * onActivityResult can pass them the permission answer.
 */
package app.music.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.dialog.ActionDialog;
import app.playlist.FolderItem;
import app.playlist2.Analytics;
import app.playlist2.AppUtils;
import app.playlist2.SdCardTipDialog;
import app.storage.MediaStore2;

import player.videoplayer.xdplayer.R;

/**
 * Searches the videos of the library by name. The results form currentFolder, so a tapped result
 * plays with the other results as its play list; the more button opens the result sheet
 * (VideoMenuListener): locate in its folder, properties, lock, delete, share, add to playlist.
 */
public class FolderFragment extends BaseThemedFragment implements TextWatcher, View.OnClickListener {

    /**
     * Reported as the screen name in analytics events and stored as FileExplorerActivity.lastTitle
     * on resume; LockVideosListener logs under it too.
     */
    public String screenName = "VideoSearch";
    /**
     * Every video folder of the library, searched and used to locate a result's folder.
     */
    public List<FolderItem> folders;
    /**
     * The results of the current query.
     */
    public FolderItem currentFolder;
    public EditText searchView;
    public TextView emptyHint;
    public RecyclerView recyclerView;
    public ResultAdapter adapter;
    /**
     * Pending delete and lock work; onActivityResult passes a result to whichever is set. The lock
     * task is set by LockVideosListener and cleared when it reports the locked paths.
     */
    public SdCardTipDialog deleteTask;
    public VideoLockTask lockTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same list object as MediaStore2.folders, so files removed through it also leave the
        // shared library.
        folders = MediaStore2.folders;
        // A holder for the results only; its name is filled in once a view exists, and its files
        // list is cleared and refilled on every query.
        currentFolder = new FolderItem(null, null);
        adapter = new ResultAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_search, container, false);
        currentFolder.name = getString(R.string.search);
        searchView = view.findViewById(R.id.search_keyword);
        searchView.addTextChangedListener(this);
        emptyHint = view.findViewById(R.id.empty_result_hint);
        view.findViewById(R.id.back_search).setOnClickListener(this);
        view.findViewById(R.id.close_search).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Posted so that focus and the soft keyboard are requested after the view is attached; the
        // isAlive check skips this if the fragment went away first.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                if (isAlive()) {
                    searchView.requestFocus();
                    toggleKeyboard(true);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        FileExplorerActivity.lastTitle = screenName;
        super.onResume();
        if (getActivity() instanceof FileExplorerActivity) {
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(true);
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // the library may have changed while another screen was shown
        folders = MediaStore2.folders;
        // Reruns the current text against the re-read folders, so the results match the library
        // after other screens changed it.
        setSearchQuery(searchView.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when leaving the screen, the counterpart of the focus request made
        // when the view is created.
        toggleKeyboard(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the action bar hidden in onResume; the activity can already be detached here,
        // hence the null check.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    }

    /**
     * Shows the keyboard for the search field, or hides it through the field's window token; it
     * needs an attached activity.
     */
    public void toggleKeyboard(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(searchView, 0);
        } else {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    /**
     * The videos whose name contains the query, ignoring case; an empty query shows nothing.
     */
    public void setSearchQuery(String query) {
        // Cleared first so each call rebuilds the results from scratch instead of adding to the
        // previous ones.
        currentFolder.files.clear();
        // A null query counts as empty. Trimming and lower-casing makes "  Cat " search for "cat",
        // which matches "MyCAT.mp4" once that name is lower-cased too.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        if (!needle.isEmpty() && folders != null) {
            for (FolderItem folder : folders) {
                // the "all videos" folder repeats the others' files
                if (folder.files == null || folder.isAllVideos) {
                    continue;
                }
                for (MediaFileInfo file : folder.files) {
                    if (file.name != null && file.name.toLowerCase(Locale.getDefault()).contains(needle)) {
                        currentFolder.files.add(file);
                    }
                }
            }
        }
        if (emptyHint != null) {
            // With an empty query the hint is blank but still visible over the empty list; a
            // non-empty query with no match shows the no-result text.
            emptyHint.setText(needle.isEmpty() ? "" : getString(R.string.search_no_result));
            emptyHint.setVisibility(currentFolder.files.isEmpty() ? View.VISIBLE : View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops deleted or locked videos from the library and the results.
     */
    public void removeFiles(Set<String> paths) {
        if (folders != null && paths != null) {
            for (FolderItem folder : folders) {
                // Prunes each library folder in place, the all-videos folder included, using
                // VideoListFragment's shared helper.
                VideoListFragment.removePaths(folder.files, paths);
            }
        }
        // Rebuilding the results needs the search field, so it waits for a live view; the library
        // is pruned either way.
        if (isAlive() && searchView != null) {
            setSearchQuery(searchView.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit reruns the whole search, so clearing the field empties the results.
        setSearchQuery(s.toString());
    }

    @Override
    public void onClick(View v) {
        if (!isAlive()) {
            return;
        }
        if (v.getId() == R.id.back_search) {
            // The keyboard is hidden before going back so it does not stay over the screen below.
            toggleKeyboard(false);
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.close_search) {
            // Clearing the text fires afterTextChanged, which empties the results.
            searchView.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the SD-card grant asked for by a delete (51875) or a lock (52131)
        if (deleteTask != null && deleteTask.helper != null) {
            // A pending delete takes the result first; the lock task gets it only when no delete
            // helper is waiting.
            deleteTask.helper.onActivityResult(resultCode, data);
        } else if (lockTask != null && lockTask.helper.permissionHelper != null) {
            lockTask.onActivityResult(resultCode, data);
        }
    }

    public void showResultMenu(View anchor, MediaFileInfo file) {
        ActionDialog dialog = new ActionDialog(anchor.getContext());
        View content = View.inflate(anchor.getContext(), R.layout.bottom_sheet_video_search, null);
        ((TextView) content.findViewById(R.id.sheet_title)).setText(file.name);
        // One listener serves every action of the sheet; it gets the file and the dialog so it can
        // act and then close the sheet.
        VideoMenuListener listener = new VideoMenuListener(new ItemMenuHost(this), file, dialog);
        int[] ids = {R.id.locate, R.id.add_to_playlist, R.id.share, R.id.lock, R.id.info, R.id.delete};
        for (int id : ids) {
            content.findViewById(id).setOnClickListener(listener);
        }
        dialog.setContentView(content);
        dialog.show();
    }

    /**
     * What a result's sheet acts on.
     */
    public static class ItemMenuHost {
        public final FolderFragment fragment;

        public ItemMenuHost(FolderFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Shows currentFolder.files with the file list's row layout, and handles both the row tap and
     * the more button through one click handler.
     */
    public class ResultAdapter extends RecyclerView.Adapter<FileListFragment.FileViewHolder> implements View.OnClickListener {

        @Override
        public int getItemCount() {
            return currentFolder.files.size();
        }

        @Override
        public FileListFragment.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileListFragment.FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_file, parent, false));
        }

        @Override
        public void onBindViewHolder(FileListFragment.FileViewHolder holder, int position) {
            MediaFileInfo file = currentFolder.files.get(position);
            holder.nameView.setText(file.name);
            // The second line shows the video's folder, or its formatted size when no folder is
            // known.
            holder.infoView.setText(file.folder != null ? file.folder : AppUtils.formatFileSize(file.size));
            // Results cannot be multi-selected, so the row's check box is hidden.
            holder.checkBox.setVisibility(View.GONE);
            FileListFragment.loadThumb(holder.thumbView, file);
            // The file is kept as the tag of both the row and the more button, which is how
            // onClick finds the tapped result.
            holder.itemView.setTag(file);
            holder.itemView.setOnClickListener(this);
            holder.moreButton.setTag(file);
            holder.moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks after the fragment is gone, and clicks on views without a file tag.
            if (!isAlive() || !(v.getTag() instanceof MediaFileInfo)) {
                return;
            }
            MediaFileInfo file = (MediaFileInfo) v.getTag();
            // Hidden before both the sheet and playback so the keyboard does not cover them.
            toggleKeyboard(false);
            if (v.getId() == R.id.more) {
                showResultMenu(v, file);
            } else if (getActivity() instanceof FileExplorerActivity) {
                // Playback starts only inside FileExplorerActivity, with the result list and the
                // tapped file.
                Analytics.logEvent(screenName, "Play");
                ((FileExplorerActivity) getActivity()).playFile(currentFolder, file, FolderFragment.this, 0);
            }
        }
    }
}
