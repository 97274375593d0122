/*
 * Shows a list of videos in one of three modes chosen by the "mode" argument. The list is backed
 * by currentFolder, a FolderItem whose files the adapter shows after a header row at position 0.
 * loadFiles fills currentFolder from MediaStore2.folders, or for the private mode from the
 * PrivateVideos table on a background thread; sortList then orders it and refreshList redraws it.
 * Selection, delete, unlock and lock all act on selectedPaths through getSelectedFiles. Delete and
 * unlock go through a storage check whose outcome returns through callbacks and onActivityResult.
 * The screen registers on EventBus in onCreate and reloads whenever a Flag is posted.
 */
package app.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.SimpleFragmentActivity;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.ads.PromoAds;
import app.context.AppContext;
import app.context.SingleFragmentActivity;
import app.dialog.ActionDialog;
import app.playlist.FileOperationHelper;
import app.playlist.FolderItem;
import app.playlist.PathCollator;
import app.playlist.VideoCacheDao;
import app.playlist2.AppConstants2;
import app.playlist2.AppUtils;
import app.playlist2.Analytics;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;
import app.playlist2.Flag;
import app.playlist2.MediaInfoUtils;
import app.playlist2.SdCardTipDialog;
import app.playlist2.SpacingItemDecoration;
import app.playlist2.thumbnail.VideoThumbnailDecoder;
import app.storage.MediaStore2;

import player.videoplayer.xdplayer.R;

/**
 * The videos of one folder (opened with the arguments "path" and "sendPV"), as a list or a grid.
 * A tap plays the video through FileExplorerActivity.playFile with the folder as the play list;
 * the more button opens the file sheet (FileMenuClickListener). The same screen shows the private
 * (locked) videos behind the PIN, and the picker of videos to lock (createFragment).
 */
public class FileListFragment extends VideoListFragment {

    /** One folder's videos. */
    public static final int MODE_FOLDER = 1;
    /** The private videos; their path is in the private folder, their title the original path. */
    public static final int MODE_PRIVATE = 2;
    /** Every video, to choose the ones to lock; runs in SimpleFragmentActivity. */
    public static final int MODE_PICK = 3;
    /** The private list's request for the picker. */
    public static final int REQUEST_PICK = 4370;

    /**
     * Read from the arguments in onCreate; newInstance puts no "mode", so folder screens keep
     * MODE_FOLDER.
     */
    public int mode = MODE_FOLDER;
    /**
     * Null on createFragment screens. In folder mode a null path selects the library's all-videos
     * folder in loadFiles.
     */
    public String path;
    public boolean sendPV;
    /**
     * The adapter and the selection both read this. newInstance may set it before onCreate so that
     * loadFiles can skip the library lookup; otherwise loadFiles replaces it.
     */
    public FolderItem currentFolder;
    /**
     * Set by the search's "locate": the list scrolls to this file.
     */
    public MediaFileInfo locateTarget;
    public FileAdapter fileAdapter;
    /**
     * Kept so applyLayoutManager can remove it before adding another; without that, switching to
     * grid twice would stack the spacing.
     */
    public SpacingItemDecoration spacingDecoration;
    public boolean gridMode;
    /**
     * Index into AppConstants2.SORT_ID_ARRAY and SORT_TOAST_ARRAY, read from the "sort_by"
     * preference.
     */
    public int sortBy;
    public boolean sortDesc;
    /**
     * Kept after unlockSelected returns, so onActivityResult can hand a grant result to its
     * permissionHelper.
     */
    public FileOperationHelper operationHelper;
    /**
     * True while the unlock waits for the SD-card grant (request code 52131).
     */
    public boolean pendingPermissionRequest;
    /**
     * The picker's selection kept while the permission screen is shown, and whether this screen
     * is registered on EventBus to learn when the permission is granted.
     */
    public List pendingItems;
    public boolean eventRegistered;

    /**
     * A screen without a folder path: MODE_PRIVATE or MODE_PICK.
     */
    public static FileListFragment createFragment(int mode) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The videos of a folder already loaded.
     */
    public static FileListFragment newInstance(FolderItem folder, boolean sendPV) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        // A null folder stores a null path, which loadFiles treats as the all-videos folder.
        args.putString("path", folder == null ? null : folder.path);
        args.putBoolean("sendPV", sendPV);
        fragment.setArguments(args);
        // Set on the instance, not in the Bundle. A fragment recreated by the system therefore
        // starts with currentFolder null, and loadFiles rebuilds it from the path.
        fragment.currentFolder = folder;
        return fragment;
    }

    /**
     * The index in AppConstants2.SORT_ID_ARRAY of a sort radio button, 0 (name) when unknown.
     */
    public static int sortIndexOf(int checkedRadioId) {
        // Linear search over the radio ids. For example, the id stored at index 2 returns 2, and
        // an id not in the array falls back to 0.
        for (int i = 0; i < AppConstants2.SORT_ID_ARRAY.length; i++) {
            if (AppConstants2.SORT_ID_ARRAY[i] == checkedRadioId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public String getScreenName() {
        return mode == MODE_PRIVATE ? "PrivateList" : mode == MODE_PICK ? "PickVideos" : "VideoList";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Arguments without "mode" fall back to MODE_FOLDER, and a missing "sendPV" reads as
            // false.
            mode = args.getInt("mode", MODE_FOLDER);
            path = args.getString("path");
            sendPV = args.getBoolean("sendPV");
        }
        // Sort order and list/grid choice are shared preferences, so every folder screen opens
        // with the last choice made anywhere.
        sortBy = FileUtils.getPrefInt("sort_by", 0);
        sortDesc = FileUtils.getPrefBoolean("sort_by_desc", false);
        gridMode = FileUtils.getPrefBoolean("file_grid_mode", false);
        fileAdapter = new FileAdapter();
        // The base class's adapter field points at the same FileAdapter.
        adapter = fileAdapter;
        if (sendPV) {
            Analytics.logEvent(getScreenName(), "PV");
        }
        if (mode == MODE_PICK) {
            // The picker starts in select mode; exitSelectMode and handleBackPress below keep it
            // there.
            selectMode = true;
        }
        // Loading runs before the view exists, so in folder mode currentFolder is ready for
        // onCreateView. The private mode fills it later from its thread.
        loadFiles();
        // A media change (a delete in the player, a scan) reloads the shown list.
        eventRegistered = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The flag stops a second unregister, which EventBus would refuse for an object that is
        // not registered.
        if (eventRegistered) {
            eventRegistered = false;
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateList(inflater, container);
        // Pull-to-refresh is turned off when the screen starts in select mode, which is always the
        // case for the picker.
        refreshLayout.setEnabled(!selectMode);
        applyLayoutManager();
        recyclerView.setAdapter(fileAdapter);
        updateActionBar();
        showEmptyView();
        if (locateTarget != null && currentFolder != null) {
            int index = currentFolder.files.indexOf(locateTarget);
            // The +1 skips the header at position 0, so the file at index 2 is adapter position 3.
            // A target that is not in the folder gives -1 and no scroll.
            if (index >= 0) {
                recyclerView.scrollToPosition(index + 1);
            }
        }
        return rootView;
    }

    /**
     * Grid mode spans the header (position 0) over every column.
     */
    public void applyLayoutManager() {
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
            spacingDecoration = null;
        }
        if (gridMode) {
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            manager.setSpanSizeLookup(new PermissionSpanSizeLookup(fileAdapter, manager));
            recyclerView.setLayoutManager(manager);
            // Spacing sized from R.dimen.grid_spacing for two columns; it is removed again above
            // when the screen switches back to a list.
            spacingDecoration = new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing), 2);
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
    }

    @Override
    public CharSequence getTitle() {
        if (mode == MODE_PRIVATE) {
            return getString(R.string.private_videos);
        }
        // Uses the folder's own name when known, otherwise the last part of the path.
        return currentFolder != null && currentFolder.name != null ? currentFolder.name : FileFormatter.getFileName(path);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    /**
     * Folder mode takes the folder from the library, or for a storage root every library video
     * under it; the private list reads the private videos' records in the background.
     */
    public void loadFiles() {
        if (mode == MODE_PRIVATE) {
            // The private list needs a database query, so it runs off the main thread. The return
            // below keeps the library lookup from also running for this mode.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final FolderItem folder = loadPrivateFolder(AppContext.application);
                    AppContext.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // currentFolder is only replaced on the main thread, where the adapter
                            // reads it.
                            currentFolder = folder;
                            sortList();
                            refreshList();
                        }
                    });
                }
            }).start();
            return;
        }
        // A folder handed in by newInstance is kept while the library is not loaded, since there
        // is nothing to look it up in; only the sort is applied.
        if (currentFolder != null && mode == MODE_FOLDER && MediaStore2.folders == null) {
            sortList();
            return;
        }
        // A fresh folder that collects files when no library folder matches the path exactly.
        FolderItem folder = new FolderItem(path, path == null ? null : FileFormatter.getFileName(path));
        if (mode == MODE_PICK) {
            folder.isAllVideos = true;
        }
        // Adds a trailing slash so the prefix test below matches "/a/b/c" for path "/a/b" but not
        // "/a/bc".
        String prefix = path == null ? null : (path.endsWith("/") ? path : path + "/");
        if (MediaStore2.folders != null) {
            for (FolderItem item : MediaStore2.folders) {
                if (item.files == null) {
                    continue;
                }
                if (mode == MODE_PICK) {
                    // every video once: the library's "all videos" folder holds them all
                    if (item.isAllVideos) {
                        folder.files.addAll(item.files);
                        break;
                    }
                } else if (item.isAllVideos ? path == null : item.path != null && item.path.equals(path)) {
                    folder = item;
                    break;
                } else if (prefix != null && item.path != null && item.path.startsWith(prefix)) {
                    folder.files.addAll(item.files);
                }
            }
        }
        // When MediaStore2.folders is null, this leaves an empty folder and the screen shows its
        // empty view.
        currentFolder = folder;
        sortList();
    }

    /**
     * The private videos whose file is still in the private folder, newest first.
     */
    public static FolderItem loadPrivateFolder(Context context) {
        FolderItem folder = new FolderItem(null, context.getString(R.string.private_videos));
        folder.windowed = false;
        SQLiteOpenHelper helper = new VideoCacheDao.VideoCacheDbHelper(context, null);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Rows come newest-added first, and columns are read by index 0 to 3 in the order
            // listed here.
            cursor = db.query("PrivateVideos", new String[]{"url", "oldURL", "name", "modify_time"},
                    null, null, null, null, "add_time DESC");
            while (cursor.moveToNext()) {
                String url = cursor.getString(0);
                File file = url == null ? null : new File(url);
                // Rows whose file is gone are skipped but stay in the table.
                if (file == null || !file.exists()) {
                    continue;
                }
                MediaFileInfo info = new MediaFileInfo();
                info.path = url;
                // title holds the original path (oldURL); deleteFiles later uses it to remove the
                // record.
                info.title = cursor.getString(1);
                // If the record has no name, the name falls back to the file name of the original
                // path.
                info.name = cursor.getString(2) != null ? cursor.getString(2) : FileFormatter.getFileName(info.title);
                info.folder = file.getParent();
                info.dateModified = cursor.getLong(3);
                info.isHidden = true;
                info.setSize(file.length());
                folder.files.add(info);
            }
        } catch (Exception e) {
            // Any error ends the reading, and the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            // Closes the cursor and the helper on both the normal and the error path.
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
        return folder;
    }

    public void sortList() {
        if (currentFolder != null && currentFolder.files != null && !currentFolder.files.isEmpty()) {
            PathCollator.sort(currentFolder.files, sortBy, sortDesc);
        }
    }

    public void refreshList() {
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
        // Ends the swipe spinner that onRefresh's gesture started.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        updateActionBar();
        showEmptyView();
    }

    @Override
    public boolean isListEmpty() {
        // With no folder yet, the list counts as empty, for example the private list before its
        // thread returns.
        return currentFolder == null || currentFolder.size() == 0;
    }

    @Override
    public void onRefresh() {
        Analytics.logEvent(getScreenName(), "Refresh");
        // In the private mode loadFiles returns before the data arrives, so the refreshList here
        // redraws the old data and the thread's own refreshList runs later.
        loadFiles();
        refreshList();
    }

    /**
     * After the permission screen of the picker, the kept selection is handled; any other media
     * change reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaChanged(Flag flag) {
        // A Flag that arrives while the picker's selection waits may mean the permission screen
        // has finished. pendingItems is cleared before handling so a second Flag cannot lock
        // twice. Without the grant, the branch below reloads instead.
        if (pendingItems != null && PermissionFragment.isGranted()) {
            List items = pendingItems;
            pendingItems = null;
            handleSelection(items);
        } else if (isAlive()) {
            loadFiles();
            refreshList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt on each invalidateOptionsMenu; clearing first stops items piling up
        // when the resource changes with mode or selectMode.
        menu.clear();
        int menuRes;
        if (mode == MODE_PICK) {
            menuRes = R.menu.file_list_pick;
        } else if (selectMode) {
            menuRes = mode == MODE_PRIVATE ? R.menu.private_list_select_mode : R.menu.file_list_select_mode;
        } else {
            menuRes = mode == MODE_PRIVATE ? R.menu.private_list_menu : R.menu.file_list_menu;
        }
        inflater.inflate(menuRes, menu);
        // Only menus that contain view_mode get this title, which names the layout a tap switches
        // to.
        MenuItem viewMode = menu.findItem(R.id.view_mode);
        if (viewMode != null) {
            viewMode.setTitle(gridMode ? R.string.view_as_list : R.string.view_as_grid);
        }
    }

    @Override
    public boolean onMenuItem(int id) {
        if (id == R.id.sort) {
            showSortDialog();
        } else if (id == R.id.view_mode) {
            // Toggles and saves the layout and swaps the layout manager. It rebinds every row
            // because the row view type depends on gridMode, and rebuilds the menu for the new
            // title.
            gridMode = !gridMode;
            FileUtils.savePrefBoolean("file_grid_mode", gridMode);
            applyLayoutManager();
            fileAdapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        } else if (id == R.id.add_videos) {
            Analytics.logEvent(getScreenName(), "AddVideos");
            Intent intent = new Intent(getActivity(), SimpleFragmentActivity.class);
            intent.putExtra("_mode", 1);
            // The picker's result comes back to onActivityResult under REQUEST_PICK.
            startActivityForResult(intent, REQUEST_PICK);
        } else if (id == R.id.modify_pin) {
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), PinFragment.newInstance(PinFragment.MODE_MODIFY), true);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onSelectionItem(int id) {
        if (id == R.id.unlock) {
            unlockSelected();
        } else if (id == R.id.info) {
            showInfoDialog();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void shareSelected() {
        // Shares every selected path with the video MIME type, then leaves select mode.
        ArrayList<String> paths = new ArrayList<>(selectedPaths);
        PromoAds.shareFiles(getActivity(), paths, null, "video/*");
        exitSelectMode();
    }

    /**
     * The picker's lock asks to lock the videos picked.
     */
    @Override
    public void lockSelected() {
        if (mode == MODE_PICK) {
            confirmPick();
        } else {
            super.lockSelected();
        }
    }

    /**
     * The picker stays in the select mode: back leaves the screen.
     */
    @Override
    public boolean handleBackPress() {
        // In the picker this returns false without asking the base class, so select mode never
        // takes the back press.
        return mode != MODE_PICK && super.handleBackPress();
    }

    @Override
    public void exitSelectMode() {
        if (mode == MODE_PICK) {
            // The picker only clears its selection and redraws it instead of leaving select mode.
            selectedPaths.clear();
            showSelection();
        } else {
            super.exitSelectMode();
        }
    }

    @Override
    public ArrayList<MediaFileInfo> getSelectedFiles() {
        // Keeps the list order, not the order of selection; selected paths no longer in
        // currentFolder are dropped.
        ArrayList<MediaFileInfo> files = new ArrayList<>();
        if (currentFolder != null && currentFolder.files != null) {
            for (MediaFileInfo file : currentFolder.files) {
                if (selectedPaths.contains(file.path)) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    public void showSortDialog() {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sort, null, false);
        RadioGroup sortGroup = content.findViewById(R.id.sort_group);
        RadioGroup orderGroup = content.findViewById(R.id.order_group);
        RadioButton ascButton = content.findViewById(R.id.sort_by_asc);
        RadioButton descButton = content.findViewById(R.id.sort_by_desc);
        // one descending bit per sort field, so each field keeps its own direction in the dialog
        AppUtils.Box<Integer> sortIndex = new AppUtils.Box<>(sortBy);
        // Only the current field's bit starts set. For example, sortBy 2 with sortDesc gives 1 <<
        // 2 = 4.
        AppUtils.Box<Integer> sortFlags = new AppUtils.Box<>(sortDesc ? 1 << sortBy : 0);
        // Both listeners share the same boxes, so a field change and a direction change see each
        // other's state.
        SortFlagCheckListener flagListener = new SortFlagCheckListener(this, sortFlags, sortIndex);
        sortGroup.setOnCheckedChangeListener(new SortOrderRadioListener(this, ascButton, descButton, sortIndex, orderGroup, sortFlags, flagListener));
        // The sort-group listener is already attached, so this initial check runs it as well.
        sortGroup.check(AppConstants2.SORT_ID_ARRAY[sortBy]);
        ascButton.setText(AppConstants2.SORT_TOAST_ARRAY[sortBy][0]);
        descButton.setText(AppConstants2.SORT_TOAST_ARRAY[sortBy][1]);
        // The order group's listener is detached while the saved direction is checked, so the
        // initial check does not flip a flag bit; it is attached again afterwards.
        orderGroup.setOnCheckedChangeListener(null);
        orderGroup.check(sortDesc ? R.id.sort_by_desc : R.id.sort_by_asc);
        orderGroup.setOnCheckedChangeListener(flagListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sort_by);
        builder.setView(content);
        // Only OK applies the boxes' values; Cancel leaves sortBy and sortDesc unchanged.
        builder.setPositiveButton(R.string.ok, new SortOrderClickListener(this, sortIndex, sortFlags));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public void showFileMenu(View anchor, MediaFileInfo file) {
        ActionDialog dialog = new ActionDialog(anchor.getContext());
        boolean isPrivate = mode == MODE_PRIVATE;
        View content = View.inflate(anchor.getContext(), isPrivate ? R.layout.bottom_sheet_private_file : R.layout.bottom_sheet_video_file, null);
        ((TextView) content.findViewById(R.id.sheet_title)).setText(file.name);
        FileMenuClickListener listener = new FileMenuClickListener(this, file, dialog);
        // Every id here must exist in the inflated sheet, since findViewById's result is used
        // directly. The private sheet offers only unlock, info and delete.
        int[] ids = isPrivate ? new int[]{R.id.unlock, R.id.info, R.id.delete}
                : new int[]{R.id.add_to_playlist, R.id.rename, R.id.share, R.id.edit, R.id.lock, R.id.info, R.id.delete};
        for (int id : ids) {
            content.findViewById(id).setOnClickListener(listener);
        }
        dialog.setContentView(content);
        dialog.show();
    }

    public void showInfoDialog() {
        ArrayList<MediaFileInfo> files = getSelectedFiles();
        if (!isAlive() || files.isEmpty()) {
            return;
        }
        if (files.size() == 1) {
            FileUtils.showPropertiesDialog(getActivity(), MediaInfoUtils.toPlayListBean(files.get(0)));
        } else {
            // Several files show a count and a total size, with negative sizes counted as 0. For
            // example, sizes 100, -1 and 50 add up to 150.
            long total = 0;
            for (MediaFileInfo file : files) {
                total += Math.max(file.size, 0);
            }
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.layout_property_mutil, null, false);
            ((TextView) content.findViewById(R.id.value_contains)).setText(getResources().getQuantityString(R.plurals.video_count, files.size(), files.size()));
            ((TextView) content.findViewById(R.id.value_size)).setText(AppUtils.formatFileSize(total));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.properties);
            builder.setView(content);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
        // The picker keeps its selection after the dialog; other modes leave select mode.
        if (selectMode && mode != MODE_PICK) {
            exitSelectMode();
        }
    }

    @Override
    public void showDeleteDialog() {
        // Captured as final for the confirm listener, so the delete uses the selection as it was
        // when the dialog opened.
        final ArrayList<MediaFileInfo> files = getSelectedFiles();
        if (!isAlive() || files.isEmpty()) {
            return;
        }
        confirm(getString(R.string.delete_video_dialog_title), getString(R.string.delete_video_dialog_desc), R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logEvent(getScreenName(), "Delete/Yes");
                deleteFiles(files);
            }
        });
    }

    public void deleteFiles(final ArrayList<MediaFileInfo> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaFileInfo file : files) {
            paths.add(file.path);
        }
        // deleteTask is the base class's field. It stays set while the grant prompt is pending and
        // is cleared on a final outcome.
        deleteTask = new SdCardTipDialog(paths, new SdCardTipDialog.PermissionCallback() {
            @Override
            public void onCheckStart() {
                showProgress(R.string.delete, true);
            }

            @Override
            public void onAccessible() {
                deleteTask = null;
                hideProgress();
                if (mode == MODE_PRIVATE) {
                    // the deleted private videos' records go too
                    ArrayList<String> originals = new ArrayList<>();
                    for (MediaFileInfo file : files) {
                        originals.add(file.title);
                    }
                    new VideoCacheDao(AppContext.application).deleteByOldUrls(originals);
                }
                // Only files that no longer exist are dropped from the lists, so a file the delete
                // could not remove stays shown.
                Set<String> deleted = new HashSet<>();
                for (MediaFileInfo file : files) {
                    if (!new File(file.path).exists()) {
                        deleted.add(file.path);
                    }
                }
                removeFiles(deleted);
                // Other screens reload on this Flag, and so does this screen through
                // onMediaChanged.
                EventBus.getDefault().post(new Flag(true));
                if (isAlive()) {
                    exitSelectMode();
                    FileUtils.showSnackbar(getView(), R.string.delete_success);
                }
            }

            @Override
            public void onPermissionNeeded() {
                // The progress is hidden while the grant screen shows. Its result, under 51875,
                // reaches onActivityResult below and is passed on to super.
                hideProgress();
                if (isAlive() && deleteTask != null) {
                    deleteTask.showFragmentPrompt(FileListFragment.this, 51875);
                }
            }

            @Override
            public void onFailed() {
                deleteTask = null;
                hideProgress();
                if (isAlive()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.delete_failed);
                    builder.setMessage(R.string.delete_failed_cant_write);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            }
        });
        deleteTask.checkFolders(true);
    }

    /**
     * Drops the files with these paths from the shown folder and from the library.
     */
    @Override
    public void removeFiles(Set<String> paths) {
        // Nothing to drop for a null or empty set; this also skips the redraw.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        if (currentFolder != null) {
            // The shown folder is cleaned first. A library folder that is the same object is
            // skipped so it is not scanned twice.
            removePaths(currentFolder.files, paths);
        }
        if (MediaStore2.folders != null) {
            for (FolderItem folder : MediaStore2.folders) {
                if (folder != currentFolder) {
                    removePaths(folder.files, paths);
                }
            }
        }
        refreshList();
    }

    /**
     * Moves the selected private videos back to where they were; VideoUnlockCallback reports.
     */
    public void unlockSelected() {
        ArrayList<MediaFileInfo> files = getSelectedFiles();
        if (files.isEmpty()) {
            return;
        }
        // A new helper for each unlock, held in operationHelper so that a grant result can reach
        // its permissionHelper in onActivityResult.
        operationHelper = new FileOperationHelper();
        operationHelper.files = files;
        operationHelper.deferred = true;
        operationHelper.callback = new VideoUnlockCallback(this);
        operationHelper.restoreSelected(true);
    }

    /**
     * The picker's choice, confirmed: the chosen videos are locked, or the permission asked first.
     */
    public void confirmPick() {
        ArrayList<MediaFileInfo> files = getSelectedFiles();
        // SelectionConfirmListener receives the same list the dialog was shown for.
        showLockDialog(files, new SelectionConfirmListener(this, files));
    }

    /**
     * Locks the picked videos; the picker's activity then closes with RESULT_OK so the private
     * list reloads.
     */
    public void handleSelection(List items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The raw list is cast; it must hold MediaFileInfo items, as produced by getSelectedFiles.
        startLock((List<MediaFileInfo>) items);
    }

    @Override
    public void onLocked(Set<String> lockedPaths) {
        super.onLocked(lockedPaths);
        Activity activity = getActivity();
        // Only the picker closes, and not when its activity is already finishing. RESULT_OK then
        // makes the private list reload through REQUEST_PICK.
        if (mode == MODE_PICK && activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK) {
            // Any other result from the picker leaves the private list unchanged.
            if (resultCode == Activity.RESULT_OK) {
                loadFiles();
            }
        } else if (pendingPermissionRequest && operationHelper != null && operationHelper.permissionHelper != null) {
            // the SD-card grant the unlock waits for (52131)
            pendingPermissionRequest = false;
            // The flag was cleared just before, so only one result goes to the helper.
            operationHelper.permissionHelper.onActivityResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String pathOf(Object item) {
        return ((MediaFileInfo) item).path;
    }

    @Override
    public void onRowClick(View v, Object item) {
        MediaFileInfo file = (MediaFileInfo) item;
        // The more button opens the file sheet; any other tap plays only when the host is a
        // FileExplorerActivity.
        if (v.getId() == R.id.more) {
            Analytics.logEvent(getScreenName(), "FileMore");
            showFileMenu(v, file);
        } else if (getActivity() instanceof FileExplorerActivity) {
            Analytics.logEvent(getScreenName(), "Play");
            ((FileExplorerActivity) getActivity()).playFile(currentFolder, file, FileListFragment.this, 0);
        }
    }

    /**
     * The video's thumbnail, decoded from the file, with a placeholder meanwhile.
     */
    public static void loadThumb(ImageView view, MediaFileInfo file) {
        // Glide loads by path with VideoThumbnailDecoder, which gets the path, context and
        // duration; centerCrop fills the view.
        BitmapTypeRequest<String> request = Glide.with(view.getContext()).load(file.path).asBitmap();
        request.centerCrop();
        request.placeholder(R.drawable.ic_video_placeholder);
        request.decoder(new VideoThumbnailDecoder(file.path, view.getContext(), file.duration));
        request.into(view);
    }

    /**
     * A partial-bind payload: the row only rebinds its texts (after a rename), not its thumbnail.
     */
    public class RefreshPayload {
        public final Object value;

        public RefreshPayload(Object value) {
            this.value = value;
        }
    }

    /**
     * Position 0 is the header with the video count; the files follow.
     */
    public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final FileListFragment fragment = FileListFragment.this;

        @Override
        public int getItemCount() {
            // An empty folder gives no rows at all, not even the header. For example, 0 files give
            // 0 rows and 5 files give 6.
            int count = currentFolder == null ? 0 : currentFolder.size();
            return count == 0 ? 0 : count + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // View types: 1 is the header, 2 a grid cell, 0 a list row.
            return position == 0 ? 1 : gridMode ? 2 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 1) {
                return new HeaderViewHolder(inflater.inflate(R.layout.item_video_header, parent, false));
            }
            return new FileViewHolder(inflater.inflate(viewType == 2 ? R.layout.item_video_grid : R.layout.item_video_file, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // A RefreshPayload rebinds only the texts and keeps the loaded thumbnail; position - 1
            // skips the header.
            if (holder instanceof FileViewHolder && !payloads.isEmpty() && payloads.get(0) instanceof RefreshPayload) {
                bindTexts((FileViewHolder) holder, currentFolder.files.get(position - 1));
                return;
            }
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                // The header shows the folder's count as a plural string, such as the count for 5
                // files.
                int count = currentFolder.size();
                ((HeaderViewHolder) holder).textView.setText(getResources().getQuantityString(R.plurals.video_count, count, count));
                return;
            }
            FileViewHolder h = (FileViewHolder) holder;
            MediaFileInfo file = currentFolder.files.get(position - 1);
            bindTexts(h, file);
            loadThumb(h.thumbView, file);
            bindRow(h, file, true);
        }

        public void bindTexts(FileViewHolder h, MediaFileInfo file) {
            h.nameView.setText(file.name);
            // A negative size shows as empty text. A positive duration is put before the size with
            // two spaces, and a duration of 0 shows only the size.
            String size = file.size >= 0 ? AppUtils.formatFileSize(file.size) : "";
            h.infoView.setText(file.duration > 0 ? String.format(Locale.ENGLISH, "%s  %s", FileFormatter.formatDuration(file.duration), size) : size);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.header_text);
        }
    }

    public static class FileViewHolder extends RowViewHolder {
        public final ImageView thumbView;
        public final TextView infoView;

        public FileViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb);
            infoView = itemView.findViewById(R.id.info_text);
        }
    }
}
