/*
 * Lists the library's video folders. PlaylistLoader loads them on a background executor and
 * delivers them to the main-thread handler, which stores them in MediaStore2.folders and shows a
 * copy. FolderAdapter draws that copy, with an ad row on top from FolderAdManager while ads are
 * not removed. EventBus events for media changes, renames and a finished PIN setup reload the
 * list, redraw it or open the private list. Selection is keyed by folder path, so share, delete
 * and hide act on every file of the selected folders; hide edits both the copy and the shared
 * list.
 */
package app.music.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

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
import app.playlist2.AdViewHolder;
import app.playlist2.Analytics;
import app.playlist2.Events;
import app.playlist2.Flag;
import app.playlist2.ValidateOnClickListener;
import app.playlist2.ValidateOnEditorActionListener;
import app.playlist2.LabeledOption;
import app.playlist2.SdCardTipDialog;
import app.storage.MediaStore2;

import player.videoplayer.xdplayer.R;

/**
 * The first screen: the video folders of the library with their video counts. A row opens the
 * folder's videos; its more button opens the folder sheet (FolderMenuListener). A long press
 * starts select mode for several folders. The toolbar leads to search, the private videos, the
 * storage chooser and the settings.
 */
public class VideoFolderFragment extends VideoListFragment implements AdListener<FolderAd> {

    /**
     * A copy of the last loaded list; removing entries from it leaves the list it came from
     * untouched.
     */
    public List<FolderItem> folders;
    /**
     * True from onCreateView until onDestroyView; adapter and empty-view updates wait for it.
     */
    public boolean viewCreated;
    /**
     * Set while the PIN is being set up from here; the private list opens once it is done.
     */
    public boolean openPrivateAfterPinSetup;

    // the folder ad row, shown first while an ad is loaded
    public View adView;

    /**
     * Receives message 294 from PlaylistLoader with the freshly loaded folders.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            if (msg.what != 294) {
                return;
            }
            List<FolderItem> loaded = (List<FolderItem>) msg.obj;
            // Stored even when this screen is gone, so the search screen and later views get the
            // fresh library.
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
        // Registered for the fragment's whole life, not only while it has a view, which is why the
        // event handlers check viewCreated.
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().getBoolean("fromClick")) {
            Analytics.logEvent("FolderList", "TabClick");
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cleared only if it still points here, so a newer screen's handler is left in place.
        if (PathCollator.handler == handler) {
            PathCollator.handler = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateList(inflater, container);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.application, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Enables pull to refresh, answered by onRefresh.
        refreshLayout.setEnabled(true);

        if (!isPremium()) {
            // The ad row appears when the manager reports a loaded ad.
            FolderAdManager.getInstance().listeners.add(this);
            // A loaded ad is used at once; otherwise a load is requested, and onAdLoaded sets the
            // row later.
            FolderAd ad = FolderAdManager.getInstance().current;
            if (ad != null && ad.isLoaded()) {
                adView = ad.adView;
            } else {
                FolderAdManager.getInstance().loadAd();
            }
        }
        // Set before showFolders so the adapter is told about the folders.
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
        // Cleared first so late ad or folder callbacks stop touching the old views.
        viewCreated = false;
        FolderAdManager.getInstance().listeners.remove(this);
        // The ad view outlives this screen's views, so it is taken out of its container; an
        // Android view can have only one parent when it is added again later.
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends select mode, so a selection never survives a pause.
        if (selectMode) {
            exitSelectMode();
        }
    }

    @Override
    public String getScreenName() {
        return "FolderList";
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    public boolean isPremium() {
        // Ads are off only when the host is FileExplorerActivity and its billing state reports
        // them removed.
        return getActivity() instanceof FileExplorerActivity
                && ((FileExplorerActivity) getActivity()).billingManager.state.adRemoved;
    }

    /**
     * Loads the video folders again through PlaylistLoader; the result comes back as message 294.
     * showRefreshing turns the refresh spinner on first.
     */
    public void refreshContent(boolean showRefreshing) {
        if (showRefreshing && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        // Routes the loader's message to this fragment's handler.
        PathCollator.handler = handler;
        PathCollator.executor.execute(new PlaylistLoader());
    }

    public void showFolders(List<FolderItem> loaded) {
        // A null result becomes an empty list, so after a load the adapter and isListEmpty never
        // see null.
        folders = loaded == null ? new ArrayList<FolderItem>() : new ArrayList<>(loaded);
        // The spinner stops even without a view, because this runs before the viewCreated check.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (!viewCreated) {
            return;
        }
        adapter.notifyDataSetChanged();
        showEmptyView();
    }

    @Override
    public boolean isListEmpty() {
        return folders == null || folders.isEmpty();
    }

    @Override
    public void onRefresh() {
        // The swipe already shows its spinner, so none is turned on here.
        Analytics.logEvent("FolderList", "Refresh");
        refreshContent(false);
    }

    /**
     * Any change of the media (scan list, unlock, media store) reloads the folders.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaChanged(Flag flag) {
        // The spinner is turned on only while a view exists; the reload itself always runs.
        refreshContent(viewCreated);
    }

    /**
     * A folder renamed elsewhere: its row shows the new name at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenamed(LabeledOption renamed) {
        // Redraws only for events with selected set, and only while a view exists.
        if (renamed.selected && viewCreated) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPinSetupFinished(Events.PinSetupFinished event) {
        // the PIN was just set: no need to ask for it again
        if (openPrivateAfterPinSetup && isAlive()) {
            // Reset first so the private list opens once per setup.
            openPrivateAfterPinSetup = false;
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(),
                    FileListFragment.createFragment(FileListFragment.MODE_PRIVATE), true);
        }
    }

    @Override
    public void onAdLoaded(FolderAd ad) {
        // Dropped when the screen or its view is gone, when ads were removed meanwhile, or when
        // the ad reports it is not loaded.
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
        // Cleared before inflating because the menu switches between the select-mode set and the
        // normal set.
        menu.clear();
        inflater.inflate(selectMode ? R.menu.video_folder_select_mode : R.menu.video_folder_menu, menu);
    }

    @Override
    public boolean onMenuItem(int id) {
        // Returns true for each action it handles and false for any other id.
        if (id == R.id.search) {
            Analytics.logEvent("FolderList", "Search");
            FolderFragment searchFragment = new FolderFragment();
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), searchFragment, true);
        } else if (id == R.id.private_videos) {
            Analytics.logEvent("FolderList", "Private");
            openPrivateVideos();
        } else if (id == R.id.directories) {
            Analytics.logEvent("FolderList", "Directories");
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), new DirectoryListFragment(), true);
        } else if (id == R.id.network_stream) {
            Analytics.logEvent("FolderList", "NetworkStream");
            showNetworkStreamDialog();
        } else if (id == R.id.refresh) {
            Analytics.logEvent("FolderList", "TopRefresh");
            refreshContent(true);
        } else if (id == R.id.setting) {
            Analytics.logEvent("FolderList", "Setting");
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), new SettingFragment(), true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Asks for a network address; FileUtils.validateUrlInput plays a valid one or shows the error.
     */
    public void showNetworkStreamDialog() {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_network_stream, null);
        TextInputLayout inputLayout = content.findViewById(R.id.url_layout);
        EditText editText = content.findViewById(R.id.url_input);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.network_stream)
                .setView(content)
                .setPositiveButton(R.string.play, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Set after show() so a refused address leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ValidateOnClickListener(inputLayout, getActivity(), editText, dialog));
        // The keyboard's action key validates the address the same way as the play button.
        editText.setOnEditorActionListener(new ValidateOnEditorActionListener(inputLayout, getActivity(), editText, dialog));
    }

    @Override
    public boolean onSelectionItem(int id) {
        // Hide is the only selection action handled here; false leaves other ids to the caller.
        if (id == R.id.hide) {
            showHideDialog();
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
            // Remembered so that onPinSetupFinished opens the private list after setup without
            // asking for the new PIN.
            openPrivateAfterPinSetup = true;
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), PinFragment.newInstance(PinFragment.MODE_SET), true);
        }
    }

    /**
     * The files of the selected folders, in folder order.
     */
    @Override
    public ArrayList<MediaFileInfo> getSelectedFiles() {
        // The selection holds folder paths, as pathOf returns, so selecting folders of 3 and 2
        // videos gives 5 files; a folder without a file list adds nothing.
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

    @Override
    public void shareSelected() {
        Analytics.logEvent("FolderList", "Share");
        List<String> files = new ArrayList<>();
        // Both the video paths and the selected folder paths are passed on.
        for (MediaFileInfo file : getSelectedFiles()) {
            files.add(file.path);
        }
        app.ads.PromoAds.shareFiles(getActivity(), files, new HashSet<>(selectedPaths), "video/*");
        // Select mode ends right after sharing starts.
        exitSelectMode();
    }

    @Override
    public void showDeleteDialog() {
        if (!isAlive()) {
            return;
        }
        confirm(getString(R.string.delete_folder_dialog_title), getString(R.string.delete_video_dialog_desc), R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logEvent("FolderList", "Delete/Yes");
                // Deletion works on the files of the selected folders, not on the folder paths.
                ArrayList<String> paths = new ArrayList<>();
                for (MediaFileInfo file : getSelectedFiles()) {
                    paths.add(file.path);
                }
                // Kept in deleteTask so a later activity result can reach it; FolderDeleteCallback
                // receives the outcome.
                deleteTask = new SdCardTipDialog(paths, new FolderDeleteCallback(VideoFolderFragment.this));
                deleteTask.checkFolders(true);
            }
        });
    }

    /**
     * Hidden folders go to the scan list's blacklist and leave this list; the scan list shows
     * them and can bring them back.
     */
    public void showHideDialog() {
        if (!isAlive()) {
            return;
        }
        confirm(getString(R.string.hide_dialog_title), getString(R.string.hide_video_dialog_desc), R.string.hide, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logEvent("FolderList", "Hide/Yes");
                // The answer can come after the screen is gone, so liveness is checked again.
                if (!isAlive()) {
                    return;
                }
                HideListFragment.saveScanList(selectedPaths, false);
                if (folders != null) {
                    // Removed from this copy and separately from the shared library list, since
                    // showFolders made them two lists.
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
                // Select mode ends and the empty view is checked after the hidden folders are
                // gone.
                exitSelectMode();
                showEmptyView();
                // reloaded so "all videos" drops the hidden folders' videos too
                refreshContent(true);
                // A confirmation is shown once hiding is done.
                AlertDialog.Builder done = new AlertDialog.Builder(getActivity());
                done.setTitle(R.string.hide_success_title);
                done.setMessage(R.string.hide_video_success_desc);
                done.setPositiveButton(R.string.ok, null);
                done.show();
            }
        });
    }

    /**
     * Drops moved or deleted files from the folders; folders left empty go too.
     */
    @Override
    public void removeFiles(Set<String> paths) {
        if (folders == null || paths == null) {
            return;
        }
        // Uses an Iterator so emptied folders can be removed while walking the list.
        Iterator<FolderItem> iterator = folders.iterator();
        while (iterator.hasNext()) {
            FolderItem folder = iterator.next();
            removePaths(folder.files, paths);
            // Checked after pruning: a folder whose two videos were both removed has size 0 and
            // leaves the list.
            if (folder.size() == 0) {
                iterator.remove();
            }
        }
        // Without a view, only the data changes.
        if (viewCreated) {
            adapter.notifyDataSetChanged();
            showEmptyView();
        }
    }

    public void showFolderMenu(View anchor, FolderItem folder) {
        ActionDialog dialog = new ActionDialog(anchor.getContext());
        View content = View.inflate(anchor.getContext(), R.layout.bottom_sheet_video_folder, null);
        // One listener handles all seven actions; it holds the folder and the dialog.
        FolderMenuListener listener = new FolderMenuListener(this, folder, dialog);
        ((TextView) content.findViewById(R.id.sheet_title)).setText(folder.name);
        int[] ids = {R.id.shuffle_play, R.id.add_to_playlist, R.id.rename, R.id.share, R.id.lock, R.id.hide, R.id.delete};
        for (int id : ids) {
            content.findViewById(id).setOnClickListener(listener);
        }
        dialog.setContentView(content);
        dialog.show();
    }

    @Override
    public String pathOf(Object item) {
        // Selection keys are folder paths.
        return ((FolderItem) item).path;
    }

    @Override
    public void onRowClick(View v, Object item) {
        FolderItem folder = (FolderItem) item;
        // The more button opens the folder sheet; any other part of the row opens the folder.
        if (v.getId() == R.id.more) {
            Analytics.logEvent("FolderList", "FolderMore");
            showFolderMenu(v, folder);
        } else if (getActivity() instanceof FileExplorerActivity) {
            Analytics.logEvent("FolderList", "OpenFolder");
            ((FileExplorerActivity) getActivity()).openFolder(folder.path, true, true);
        }
    }

    public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * An ad row appears only with an ad view and at least one folder, so an empty library
         * shows no ad above its empty view.
         */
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
            // View type 1 is the ad row at position 0; every other row is type 0.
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
            // With the ad row the positions shift by one, so position 3 binds folders.get(2).
            FolderItem folder = folders.get(hasAdRow() ? position - 1 : position);
            FolderViewHolder h = (FolderViewHolder) holder;
            h.nameView.setText(folder.name);
            h.countView.setVisibility(View.VISIBLE);
            // The plural form is picked by the folder's video count, which also fills in the
            // number.
            h.countView.setText(getResources().getQuantityString(R.plurals.video_count, folder.size(), folder.size()));
            // a folder outside the internal storage is on an SD card
            String root = Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase(Locale.ENGLISH);
            // Compared in lower case as a path prefix; a folder with no path keeps the plain
            // folder icon.
            boolean onSdCard = folder.path != null && !folder.path.toLowerCase(Locale.ENGLISH).startsWith(root);
            h.iconView.setImageResource(onSdCard ? R.drawable.ic_folder_sd : R.drawable.ic_folder);
            // the "all videos" row only opens; it has no folder to act on
            bindRow(h, folder, !folder.isAllVideos);
        }
    }

    /**
     * Adds the video count and the folder icon to the base row.
     */
    public class FolderViewHolder extends RowViewHolder {
        public final TextView countView;
        public final ImageView iconView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.count);
            iconView = itemView.findViewById(R.id.icon);
        }
    }
}
