package app.music.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.content.MediaFileInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.ads.AdListener;
import app.ads.FolderAd;
import app.ads.FolderAdManager;
import app.common.core.media.PlaylistLoader;
import app.context.AppContext;
import app.context.SingleFragmentActivity;
import app.dialog.ActionDialog;
import app.playlist.FolderItem;
import app.playlist.PathCollator;
import app.playlist.PlaylistPicker;
import app.playlist2.AdViewHolder;
import app.playlist2.Analytics;
import app.playlist2.ColoredProgressDialog;
import app.playlist2.Events;
import app.playlist2.Flag;
import app.playlist2.LabeledOption;
import app.playlist2.MediaInfoUtils;
import app.playlist2.RenameDialog;
import app.playlist2.SdCardTipDialog;
import app.storage.MediaStore2;

import player.videoplayer.xdplayer.R;

/**
 * The first screen: the video folders of the library with their video counts. A row opens the
 * folder's videos; its more button opens the folder sheet (FolderMenuListener). A long press
 * starts select mode for several folders. The toolbar leads to search, the private videos, the
 * storage chooser and the settings.
 */
public class VideoFolderFragment extends BaseThemedFragment implements SwipeRefreshLayout.OnRefreshListener,
        SingleFragmentActivity.BackPressHandler, AdListener<FolderAd> {

    public ActionBar actionBar;
    public List<FolderItem> folders;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView.Adapter adapter;
    /**
     * The list's root view, the anchor of snackbars.
     */
    public View rootView;
    public View emptyView;
    public ColoredProgressDialog progressDialog;
    public SdCardTipDialog deleteTask;
    public RenameDialog renameDialog;
    public VideoLockTask lockTask;
    public boolean viewCreated;
    /**
     * Set while the PIN is being set up from here; the private list opens once it is done.
     */
    public boolean openPrivateAfterPinSetup;

    public boolean selectMode;
    public Set<String> selectedPaths = new HashSet<>();

    // the folder ad row, shown first while an ad is loaded
    public View adView;

    /**
     * Receives message 294 from PlaylistLoader with the freshly loaded folders.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 294) {
                return;
            }
            List<FolderItem> loaded = (List<FolderItem>) msg.obj;
            MediaStore2.folders = loaded;
            if (isAlive()) {
                showFolders(loaded);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FolderAdapter();
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().getBoolean("fromClick")) {
            Analytics.logEvent("FolderList", "TabClick");
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (PathCollator.handler == handler) {
            PathCollator.handler = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.application, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.SwipeRefreshLayout);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setHasOptionsMenu(true);

        if (!isPremium()) {
            // The ad row appears when the manager reports a loaded ad.
            FolderAdManager.getInstance().listeners.add(this);
            FolderAd ad = FolderAdManager.getInstance().current;
            if (ad != null && ad.isLoaded()) {
                adView = ad.adView;
            } else {
                FolderAdManager.getInstance().loadAd();
            }
        }
        viewCreated = true;

        // The splash leaves the folders it loaded; without them the library is loaded now.
        if (MediaStore2.folders != null) {
            showFolders(MediaStore2.folders);
        } else {
            refreshLayout.setRefreshing(true);
            refreshContent(false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        FolderAdManager.getInstance().listeners.remove(this);
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
        emptyView = null;
        refreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        FileExplorerActivity.lastTitle = "FolderList";
        super.onResume();
        if (getActivity() instanceof FileExplorerActivity) {
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(false);
            ((FileExplorerActivity) getActivity()).backHandler = this;
        }
        if (!selectMode) {
            resetActionBar();
        }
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
        if (selectMode) {
            exitSelectMode();
        }
    }

    public boolean isPremium() {
        return getActivity() instanceof FileExplorerActivity
                && ((FileExplorerActivity) getActivity()).billingManager.state.adRemoved;
    }

    public void resetActionBar() {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setSubtitle(null);
        actionBar.setTitle(R.string.app_name);
    }

    /**
     * Loads the video folders again through PlaylistLoader; the result comes back as message 294.
     * showRefreshing turns the refresh spinner on first.
     */
    public void refreshContent(boolean showRefreshing) {
        if (showRefreshing && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        PathCollator.handler = handler;
        PathCollator.executor.execute(new PlaylistLoader());
    }

    public void showFolders(List<FolderItem> loaded) {
        folders = loaded == null ? new ArrayList<FolderItem>() : new ArrayList<>(loaded);
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (!viewCreated) {
            return;
        }
        adapter.notifyDataSetChanged();
        if (folders.isEmpty()) {
            showEmptyView();
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The no-videos hint over the list.
     */
    public void showEmptyView() {
        if (emptyView != null) {
            boolean empty = folders == null || folders.isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        Analytics.logEvent("FolderList", "Refresh");
        refreshContent(false);
    }

    /**
     * Any change of the media (scan list, unlock, media store) reloads the folders.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaChanged(Flag flag) {
        refreshContent(viewCreated);
    }

    /**
     * A folder renamed elsewhere: its row shows the new name at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenamed(LabeledOption renamed) {
        if (renamed.$selected && viewCreated) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPinSetupFinished(Events.PinSetupFinished event) {
        // the PIN was just set: no need to ask for it again
        if (openPrivateAfterPinSetup && isAlive()) {
            openPrivateAfterPinSetup = false;
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(),
                    FileListFragment.createFragment(FileListFragment.MODE_PRIVATE), true);
        }
    }

    @Override
    public void onAdLoaded(FolderAd ad) {
        if (!isAlive() || !viewCreated || isPremium() || ad == null || !ad.isLoaded()) {
            return;
        }
        adView = ad.adView;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAdFailedToLoad(FolderAd ad) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(selectMode ? R.menu.video_folder_select_mode : R.menu.video_folder_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAlive()) {
            return false;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (selectMode) {
                exitSelectMode();
            }
            return true;
        } else if (id == R.id.search) {
            Analytics.logEvent("FolderList", "Search");
            FolderFragment searchFragment = new FolderFragment();
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), searchFragment, true);
            return true;
        } else if (id == R.id.private_videos) {
            Analytics.logEvent("FolderList", "Private");
            openPrivateVideos();
            return true;
        } else if (id == R.id.directories) {
            Analytics.logEvent("FolderList", "Directories");
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), new DirectoryListFragment(), true);
            return true;
        } else if (id == R.id.refresh) {
            Analytics.logEvent("FolderList", "TopRefresh");
            refreshContent(true);
            return true;
        } else if (id == R.id.setting) {
            Analytics.logEvent("FolderList", "Setting");
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), new SettingFragment(), true);
            return true;
        } else if (id == R.id.select) {
            enterSelectMode(null);
            return true;
        } else if (selectedPaths.isEmpty()) {
            return true;
        } else if (id == R.id.add_to_playlist) {
            addToPlaylist();
            return true;
        } else if (id == R.id.share) {
            shareSelected();
            return true;
        } else if (id == R.id.lock) {
            showLockDialog();
            return true;
        } else if (id == R.id.hide) {
            showHideDialog();
            return true;
        } else if (id == R.id.delete) {
            showDeleteDialog();
            return true;
        }
        return false;
    }

    /**
     * The private videos sit behind the PIN; without a PIN yet, it is set up first.
     */
    public void openPrivateVideos() {
        if (getActivity() == null) {
            return;
        }
        if (PinFragment.hasPin()) {
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), PinFragment.newInstance(PinFragment.MODE_VERIFY), true);
        } else {
            openPrivateAfterPinSetup = true;
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), PinFragment.newInstance(PinFragment.MODE_SET), true);
        }
    }

    public void enterSelectMode(String path) {
        selectMode = true;
        selectedPaths.clear();
        if (path != null) {
            selectedPaths.add(path);
        }
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_round);
            actionBar.setTitle(getString(R.string.n_selected, selectedPaths.size()));
        }
        getActivity().invalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    public void exitSelectMode() {
        selectMode = false;
        selectedPaths.clear();
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
        resetActionBar();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        adapter.notifyDataSetChanged();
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
     * The files of the selected folders, in folder order.
     */
    public ArrayList<MediaFileInfo> getSelectedFiles() {
        ArrayList<MediaFileInfo> files = new ArrayList<>();
        if (folders == null) {
            return files;
        }
        for (FolderItem folder : folders) {
            if (selectedPaths.contains(folder.path) && folder.files != null) {
                files.addAll(folder.files);
            }
        }
        return files;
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

    public void shareSelected() {
        Analytics.logEvent("FolderList", "Share");
        List<String> files = new ArrayList<>();
        for (MediaFileInfo file : getSelectedFiles()) {
            files.add(file.path);
        }
        app.ads.PromoAds.shareFiles(getActivity(), files, new HashSet<>(selectedPaths), "video/*");
        exitSelectMode();
    }

    public void showDeleteDialog() {
        if (!isAlive()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_folder_dialog_title);
        builder.setMessage(R.string.delete_video_dialog_desc);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logEvent("FolderList", "Delete/Yes");
                ArrayList<String> paths = new ArrayList<>();
                for (MediaFileInfo file : getSelectedFiles()) {
                    paths.add(file.path);
                }
                deleteTask = new SdCardTipDialog(paths, new FolderDeleteCallback(VideoFolderFragment.this));
                deleteTask.checkFolders(true);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Hidden folders go to the scan list's blacklist and leave this list; the scan list shows
     * them and can bring them back.
     */
    public void showHideDialog() {
        if (!isAlive()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.hide_dialog_title);
        builder.setMessage(R.string.hide_video_dialog_desc);
        builder.setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logEvent("FolderList", "Hide/Yes");
                if (!isAlive()) {
                    return;
                }
                HideListFragment.saveScanList(selectedPaths, false);
                if (folders != null) {
                    Iterator<FolderItem> iterator = folders.iterator();
                    while (iterator.hasNext()) {
                        if (selectedPaths.contains(iterator.next().path)) {
                            iterator.remove();
                        }
                    }
                }
                if (MediaStore2.folders != null) {
                    Iterator<FolderItem> iterator = MediaStore2.folders.iterator();
                    while (iterator.hasNext()) {
                        if (selectedPaths.contains(iterator.next().path)) {
                            iterator.remove();
                        }
                    }
                }
                exitSelectMode();
                showEmptyView();
                // reloaded so "all videos" drops the hidden folders' videos too
                refreshContent(true);
                AlertDialog.Builder done = new AlertDialog.Builder(getActivity());
                done.setTitle(R.string.hide_success_title);
                done.setMessage(R.string.hide_video_success_desc);
                done.setPositiveButton(R.string.ok, null);
                done.show();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Moves every video of the selected folders into the private folder.
     */
    public void showLockDialog() {
        if (!isAlive()) {
            return;
        }
        final ArrayList<MediaFileInfo> files = getSelectedFiles();
        if (files.isEmpty()) {
            exitSelectMode();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(files.size() > 1 ? R.string.lock_videos_title : R.string.lock_video_title, files.size()));
        builder.setMessage(getString(R.string.lock_video_desc) + " " + getString(R.string.lock_video_desc2));
        builder.setPositiveButton(R.string.lock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logEvent("FolderList", "Lock/Yes");
                lockTask = new VideoLockTask(VideoFolderFragment.this, files, new VideoLockTask.LockCallback() {
                    @Override
                    public void onLocked(Set<String> lockedPaths) {
                        lockTask = null;
                        removeFiles(lockedPaths);
                    }
                });
                lockTask.start();
                exitSelectMode();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Drops moved or deleted files from the folders; folders left empty go too.
     */
    public void removeFiles(Set<String> paths) {
        if (folders == null || paths == null) {
            return;
        }
        Iterator<FolderItem> iterator = folders.iterator();
        while (iterator.hasNext()) {
            FolderItem folder = iterator.next();
            if (folder.files != null) {
                Iterator<MediaFileInfo> files = folder.files.iterator();
                while (files.hasNext()) {
                    if (paths.contains(files.next().path)) {
                        files.remove();
                    }
                }
            }
            if (folder.size() == 0) {
                iterator.remove();
            }
        }
        if (viewCreated) {
            adapter.notifyDataSetChanged();
            showEmptyView();
        }
    }

    public void showProgressDialog(int messageRes, boolean indeterminate) {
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

    public void dismissProgressDialog() {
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

    public void showFolderMenu(View anchor, FolderItem folder) {
        ActionDialog dialog = new ActionDialog(anchor.getContext());
        View content = View.inflate(anchor.getContext(), R.layout.bottom_sheet_video_folder, null);
        FolderMenuListener listener = new FolderMenuListener(this, folder, dialog);
        ((TextView) content.findViewById(R.id.sheet_title)).setText(folder.name);
        int[] ids = {R.id.shuffle_play, R.id.add_to_playlist, R.id.rename, R.id.share, R.id.lock, R.id.hide, R.id.delete};
        for (int id : ids) {
            content.findViewById(id).setOnClickListener(listener);
        }
        dialog.setContentView(content);
        dialog.show();
    }

    public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

        public boolean hasAdRow() {
            return adView != null && folders != null && !folders.isEmpty();
        }

        @Override
        public int getItemCount() {
            int count = folders == null ? 0 : folders.size();
            return hasAdRow() ? count + 1 : count;
        }

        @Override
        public int getItemViewType(int position) {
            return hasAdRow() && position == 0 ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_ad_container, parent, false));
            }
            return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explorer_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AdViewHolder) {
                ((AdViewHolder) holder).bindAdView(adView);
                return;
            }
            FolderItem folder = folders.get(hasAdRow() ? position - 1 : position);
            FolderViewHolder h = (FolderViewHolder) holder;
            h.nameView.setText(folder.name);
            h.countView.setVisibility(View.VISIBLE);
            h.countView.setText(getResources().getQuantityString(R.plurals.video_count, folder.size(), folder.size()));
            // a folder outside the internal storage is on an SD card
            String root = Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase(Locale.ENGLISH);
            boolean onSdCard = folder.path != null && !folder.path.toLowerCase(Locale.ENGLISH).startsWith(root);
            h.iconView.setImageResource(onSdCard ? R.drawable.ic_folder_sd : R.drawable.ic_folder);
            if (selectMode) {
                h.moreButton.setVisibility(View.INVISIBLE);
                h.moreButton.setOnClickListener(null);
                h.checkBox.setVisibility(folder.isAllVideos ? View.INVISIBLE : View.VISIBLE);
                h.checkBox.setOnCheckedChangeListener(null);
                h.checkBox.setTag(folder.path);
                h.checkBox.setChecked(selectedPaths.contains(folder.path));
                h.checkBox.setOnCheckedChangeListener(this);
                h.itemView.setTag(h.checkBox);
            } else {
                // the "all videos" row only opens; it has no folder to act on
                h.moreButton.setVisibility(folder.isAllVideos ? View.INVISIBLE : View.VISIBLE);
                h.moreButton.setTag(folder);
                h.moreButton.setOnClickListener(this);
                h.checkBox.setOnCheckedChangeListener(null);
                h.checkBox.setVisibility(View.GONE);
                h.itemView.setTag(folder);
            }
            h.itemView.setOnClickListener(this);
            h.itemView.setOnLongClickListener(selectMode || folder.isAllVideos ? null : this);
        }

        @Override
        public void onClick(View v) {
            if (!isAlive()) {
                return;
            }
            if (v.getTag() instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v.getTag();
                checkBox.setChecked(!checkBox.isChecked());
            } else if (v.getTag() instanceof FolderItem) {
                FolderItem folder = (FolderItem) v.getTag();
                if (v.getId() == R.id.more) {
                    Analytics.logEvent("FolderList", "FolderMore");
                    showFolderMenu(v, folder);
                } else if (getActivity() instanceof FileExplorerActivity && !inactive) {
                    Analytics.logEvent("FolderList", "OpenFolder");
                    ((FileExplorerActivity) getActivity()).openFolder(folder.path, true, true);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (selectMode) {
                return false;
            }
            Analytics.logEvent("FolderList", "LongClick");
            enterSelectMode(v.getTag() instanceof FolderItem ? ((FolderItem) v.getTag()).path : null);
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

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView countView;
        public final ImageView iconView;
        public final CheckBox checkBox;
        public final View moreButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            countView = itemView.findViewById(R.id.count);
            iconView = itemView.findViewById(R.id.icon);
            checkBox = itemView.findViewById(R.id.checkbox);
            moreButton = itemView.findViewById(R.id.more);
        }
    }
}
