package app.music.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.context.SingleFragmentActivity;
import app.playlist.PlaylistPicker;
import app.playlist2.Analytics;
import app.playlist2.ColoredProgressDialog;
import app.playlist2.MediaInfoUtils;
import app.playlist2.RenameDialog;
import app.playlist2.SdCardTipDialog;

import player.videoplayer.xdplayer.R;

/**
 * What the video folders and a folder's videos have in common: a refreshable list whose rows
 * (a name, a check box and a more button) open on a tap, show their sheet from the more button
 * and start the select mode on a long press; the select mode's toolbar; the progress dialog;
 * adding to a playlist and locking the selected videos; and the SD-card grants their delete,
 * lock and rename tasks wait for.
 */
public abstract class VideoListFragment extends BaseThemedFragment implements SwipeRefreshLayout.OnRefreshListener,
        SingleFragmentActivity.BackPressHandler {

    public ActionBar actionBar;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    /**
     * The list's root view, the anchor of snackbars.
     */
    public View rootView;
    public View emptyView;
    public boolean selectMode;
    public Set<String> selectedPaths = new HashSet<>();
    public ColoredProgressDialog progressDialog;
    public SdCardTipDialog deleteTask;
    public RenameDialog renameDialog;
    public VideoLockTask lockTask;
    /**
     * Listens to every row: taps, long presses and the check boxes.
     */
    public final RowListener rowListener = new RowListener();

    public abstract String getScreenName();

    /**
     * The title outside the select mode.
     */
    public abstract CharSequence getTitle();

    /**
     * Whether the toolbar shows the back button outside the select mode.
     */
    public abstract boolean hasBackButton();

    /**
     * The videos of the selected rows.
     */
    public abstract ArrayList<MediaFileInfo> getSelectedFiles();

    /**
     * Drops moved or deleted videos from the list.
     */
    public abstract void removeFiles(Set<String> paths);

    /**
     * Whether the no-videos hint shows over the list.
     */
    public abstract boolean isListEmpty();

    /**
     * The videos chosen go to the system's share sheet.
     */
    public abstract void shareSelected();

    public abstract void showDeleteDialog();

    /**
     * The screen's own toolbar items, which need no selection; true when the item was one.
     */
    public abstract boolean onMenuItem(int id);

    /**
     * The screen's own items for the selection, called while something is selected.
     */
    public abstract boolean onSelectionItem(int id);

    /**
     * A tap on a row (item is its tag), or on its more button (view is the button).
     */
    public abstract void onRowClick(View view, Object item);

    /**
     * The path a row stands for in the selection.
     */
    public abstract String pathOf(Object item);

    /**
     * The list screen: the refresh layout around the recycler view, and the toolbar's menu.
     */
    public View inflateList(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.SwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        emptyView = null;
        refreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        FileExplorerActivity.lastTitle = getScreenName();
        super.onResume();
        if (getActivity() instanceof FileExplorerActivity) {
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(hasBackButton());
        }
        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) getActivity()).backHandler = this;
        }
        updateActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof SingleFragmentActivity
                && ((SingleFragmentActivity) getActivity()).backHandler == this) {
            ((SingleFragmentActivity) getActivity()).backHandler = null;
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The select mode shows a close button and the number selected.
     */
    public void updateActionBar() {
        if (actionBar == null || !isAlive()) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(selectMode || hasBackButton());
        actionBar.setDisplayShowHomeEnabled(selectMode || hasBackButton());
        actionBar.setSubtitle(null);
        if (selectMode) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_round);
            actionBar.setTitle(getString(R.string.n_selected, selectedPaths.size()));
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setTitle(getTitle());
        }
    }

    public void enterSelectMode(String selected) {
        selectMode = true;
        selectedPaths.clear();
        if (selected != null) {
            selectedPaths.add(selected);
        }
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
        showSelection();
    }

    public void exitSelectMode() {
        selectMode = false;
        selectedPaths.clear();
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
        showSelection();
    }

    /**
     * The toolbar, its menu and the rows after the select mode or the selection changed.
     */
    public void showSelection() {
        updateActionBar();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Home leaves the select mode, or else the screen when it has a back button; the items for
     * the selection do nothing while nothing is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAlive()) {
            return false;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (!handleBackPress() && hasBackButton() && !inactive) {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.select) {
            enterSelectMode(null);
        } else if (onMenuItem(id) || selectedPaths.isEmpty()) {
            return true;
        } else if (id == R.id.add_to_playlist) {
            addToPlaylist();
        } else if (id == R.id.share) {
            shareSelected();
        } else if (id == R.id.lock) {
            lockSelected();
        } else if (id == R.id.delete) {
            showDeleteDialog();
        } else {
            return onSelectionItem(id);
        }
        return true;
    }

    @Override
    public boolean handleBackPress() {
        if (selectMode) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    /**
     * A row's check box in the select mode, else its more button; a row that cannot be selected
     * has neither.
     */
    public void bindRow(RowViewHolder holder, Object item, boolean selectable) {
        String path = pathOf(item);
        if (selectMode) {
            holder.moreButton.setVisibility(View.INVISIBLE);
            holder.moreButton.setOnClickListener(null);
            holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setTag(path);
            holder.checkBox.setChecked(selectedPaths.contains(path));
            holder.checkBox.setOnCheckedChangeListener(rowListener);
            holder.itemView.setTag(holder.checkBox);
        } else {
            holder.moreButton.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
            holder.moreButton.setTag(item);
            holder.moreButton.setOnClickListener(rowListener);
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setTag(item);
        }
        holder.itemView.setOnClickListener(rowListener);
        holder.itemView.setOnLongClickListener(selectMode || !selectable ? null : rowListener);
    }

    public void addToPlaylist() {
        ArrayList<VideoPlayListBean> list = new ArrayList<>();
        for (MediaFileInfo file : getSelectedFiles()) {
            list.add(MediaInfoUtils.toPlayListBean(file));
        }
        if (!list.isEmpty()) {
            new PlaylistPicker(getActivity()).show(list);
        }
        if (selectMode) {
            exitSelectMode();
        }
    }

    /**
     * Asks before the selected videos move into the private folder.
     */
    public void lockSelected() {
        final ArrayList<MediaFileInfo> files = getSelectedFiles();
        if (!isAlive() || files.isEmpty()) {
            return;
        }
        showLockDialog(files, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logEvent(getScreenName(), "Lock/Yes");
                startLock(files);
                if (selectMode) {
                    exitSelectMode();
                }
            }
        });
    }

    public void showLockDialog(List<MediaFileInfo> files, DialogInterface.OnClickListener onLock) {
        confirm(getString(files.size() > 1 ? R.string.lock_videos_title : R.string.lock_video_title, files.size()),
                getString(R.string.lock_video_desc) + " " + getString(R.string.lock_video_desc2), R.string.lock, onLock);
    }

    /**
     * A question with a cancel button and a button that does it.
     */
    public void confirm(CharSequence title, CharSequence message, int button, DialogInterface.OnClickListener onYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(button, onYes);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public void startLock(List<MediaFileInfo> files) {
        lockTask = new VideoLockTask(this, files, new VideoLockTask.LockCallback() {
            @Override
            public void onLocked(Set<String> lockedPaths) {
                VideoListFragment.this.onLocked(lockedPaths);
            }
        });
        lockTask.start();
    }

    /**
     * The original paths of the videos now in the private folder.
     */
    public void onLocked(Set<String> lockedPaths) {
        lockTask = null;
        removeFiles(lockedPaths);
    }

    /**
     * Removes the files with these paths from the list.
     */
    public static void removePaths(Collection<MediaFileInfo> files, Set<String> paths) {
        if (files == null || paths == null) {
            return;
        }
        Iterator<MediaFileInfo> iterator = files.iterator();
        while (iterator.hasNext()) {
            if (paths.contains(iterator.next().path)) {
                iterator.remove();
            }
        }
    }

    public void showProgress(int messageRes, boolean indeterminate) {
        if (!isAlive()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ColoredProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setIndeterminate(indeterminate);
        progressDialog.setMessage(getString(messageRes) + "...");
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the SD-card grant asked for by a delete (51875), a lock (52131) or a rename: the task
        // still waiting for it takes the result
        if (deleteTask != null && deleteTask.helper != null) {
            deleteTask.helper.onActivityResult(resultCode, data);
        } else if (lockTask != null && lockTask.helper.permissionHelper != null) {
            lockTask.onActivityResult(resultCode, data);
        } else if (renameDialog != null && renameDialog.permissionHelper != null) {
            renameDialog.permissionHelper.onActivityResult(resultCode, data);
        }
    }

    public class RowListener implements View.OnClickListener, View.OnLongClickListener,
            CompoundButton.OnCheckedChangeListener {

        @Override
        public void onClick(View v) {
            if (!isAlive()) {
                return;
            }
            if (v.getTag() instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v.getTag();
                checkBox.setChecked(!checkBox.isChecked());
            } else if (v.getTag() != null && (v.getId() == R.id.more || !inactive)) {
                onRowClick(v, v.getTag());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (selectMode) {
                return false;
            }
            Analytics.logEvent(getScreenName(), "LongClick");
            enterSelectMode(v.getTag() == null ? null : pathOf(v.getTag()));
            return true;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getTag() instanceof String) {
                String path = (String) buttonView.getTag();
                if (isChecked) {
                    selectedPaths.add(path);
                } else {
                    selectedPaths.remove(path);
                }
                if (actionBar != null) {
                    actionBar.setTitle(getString(R.string.n_selected, selectedPaths.size()));
                }
            }
        }
    }

    /**
     * A row of a video list: its name, check box and more button.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final CheckBox checkBox;
        public final View moreButton;

        public RowViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.checkbox);
            moreButton = itemView.findViewById(R.id.more);
        }
    }
}
