/*
 * Lists the folders that hold scanned audio files, each with its file count and a memory-card
 * icon, in a RecyclerView that can hold one extra ad row. updateFolders turns a media list into
 * sorted FolderItem rows, and FolderAdapter shifts its positions around the ad row whenever adView
 * is set. A long press or the select item turns on select mode, where selectedPaths gathers folder
 * paths for hide, delete, share, queue and playlist actions, and getSelectedFiles expands those
 * folders into files from MediaScanner. Refreshing and some menu items go to a parent
 * MusicTabsFragment when there is one. enterSelectMode, exitSelectMode and onAdLoaded read
 * actionBar and premiumState, which onCreateView sets, so they must run after it.
 */
package app.music.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.AdInstance;
import app.ads.AdListener;
import app.ads.AdViewUtils;
import app.ads.HiderAdManager;
import app.ads.MusicListAd;
import app.ads.PromoAds;
import app.audio.player.PlaybackManager;
import app.billing.PurchaseController.PurchaseState;
import app.context.AppContext;
import app.context.SingleFragmentActivity;
import app.dialog.ActionDialog;
import app.playlist.PathCollator;
import app.playlist2.AdViewHolder;
import app.playlist2.Analytics;
import app.playlist2.AppUtils;
import app.playlist2.ColoredProgressDialog;
import app.playlist2.EditTextCallback;
import app.playlist2.AppUtils.Box;
import app.playlist2.FileUtils;
import app.playlist2.MediaScanner;
import app.playlist2.MediaUtils;
import app.playlist2.PlaylistAdapter;
import app.playlist2.SdCardTipDialog;
import app.playlist2.ThemeUtils;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.PlayListManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import player.videoplayer.xdplayer.R;

/**
 * A fragment to display the list of music folders
 */

public class MusicFolderFragment extends BaseThemedFragment implements SwipeRefreshLayout.OnRefreshListener,
    AdListener, SingleFragmentActivity.BackPressHandler {

  /**
   * Taken from the host activity in onCreateView; enterSelectMode and exitSelectMode call it
   * directly, so neither may run before the view is created.
   */
  public ActionBar actionBar;
  /**
   * Starting ad row position, so the ad sits at the top of the list.
   */
  private static final int DEF_OFFSET = 0;

  /**
   * Sorted by path in updateFolders and read by FolderAdapter; null when the last media list given
   * was null, which the adapter counts as zero rows.
   */
  public List<FolderItem> folders;

  public SwipeRefreshLayout refreshLayout;
  public FolderAdapter folderAdapter;
  public BottomSheetDialog popupDialog;
  /**
   * Snapshot of the selected songs made by prepareSongs; the playlist callbacks in addToPlaylist
   * hand it on, then clear it and set it to null.
   */
  public ArrayList<VideoPlayListBean> playlistSongs;
  public ColoredProgressDialog progressDialog;
  /**
   * Kept in a field so onActivityResult can pass a later activity result to its helper.
   */
  public SdCardTipDialog deleteTask;
  /**
   * True only between onCreateView and onDestroyView; updateFolders touches the adapter and empty
   * view only while it is set.
   */
  public boolean viewCreated;
  /**
   * Billing state read in onCreateView; it stays null before then, which is why setUserVisibleHint
   * and onPrepareOptionsMenu check it.
   */
  public PurchaseState premiumState;

  // view shown when music list is empty
  public View emptyView;

  // position of the ad row in the list
  public int adPosition = DEF_OFFSET;
  /**
   * When non-null, the adapter inserts one ad row at adPosition and shifts every folder row after
   * it by one.
   */
  public View adView;

  // For multiselect
  public boolean selectMode;
  /**
   * Holds folder paths (FolderItem.path), not file paths; getSelectedFiles matches them against
   * MediaFileInfo.folder to find the files.
   */
  public Set<String> selectedPaths = new HashSet<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Made here, not in onCreateView, so the same adapter and its state outlive a destroyed and
    // rebuilt view.
    folderAdapter = new FolderAdapter();
  }



  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // When the page becomes visible, it records its title on the activity and asks for a fresh ad
    // unless ads are removed. The null check is needed because the hint can arrive before
    // onCreateView sets premiumState. When the page is hidden, an active selection is dropped.
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      FileExplorerActivity.lastTitle = "MusicFolder";

      if (premiumState != null && !premiumState.adRemoved) {
        HiderAdManager.getDefaultInstance().loadAd();
      }
    } else {
      //leaving visible state, clear selected items
      if (selectMode) {
        exitSelectMode();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    // The host must be a FileExplorerActivity; any other activity makes this cast throw.
    premiumState = ((FileExplorerActivity) getActivity()).billingManager.state;
    View v = inflater.inflate(R.layout.fragment_list_refresh, container, false);
    RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
    LinearLayoutManager lm = new LinearLayoutManager(
        AppContext.application, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(lm);
    recyclerView.setAdapter(folderAdapter);

    // Normal mode has no home or up button; enterSelectMode turns it on to act as a close button.
    actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(false);

    refreshLayout = v.findViewById(R.id.SwipeRefreshLayout);
    refreshLayout.setEnabled(true);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeResources(
        R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3);


    // Without this, the menu callbacks below are never called for this fragment.
    setHasOptionsMenu(true);

    // Registers for onAdLoaded and takes the manager's current ad if it has finished loading. The
    // manager's current field is cleared when it is that same ad, which marks it as taken by this
    // list.
    if (!premiumState.adRemoved) {
      HiderAdManager.getDefaultInstance().listeners.add(this);
      MusicListAd ad = HiderAdManager.getDefaultInstance().takeCurrentAd();
      if (ad != null && ad.isLoaded()) {
        adView = ad.adContainer;
        HiderAdManager adManager = HiderAdManager.getDefaultInstance();
        if (ad == adManager.current) {
          adManager.current = null;
        }
      }
      // With no loaded ad, a placeholder view built from the ad layout keeps the ad row in the
      // list until onAdLoaded replaces it.
      if (adView == null) {
        adView = AdViewUtils.createView(AppContext.application, R.layout.music_list_ad);
      }
    }

    viewCreated = true;

    return v;
  }

  @Override
  public void onDestroyView() {
    // viewCreated and refreshLayout are reset first, so later updateFolders calls and posted
    // runnables stop touching the old view.
    viewCreated = false;
    refreshLayout = null;
    super.onDestroyView();
    // Unregistering stops ad callbacks for a dead view; the ad view is detached from its old
    // parent so no stale list keeps hold of it.
    HiderAdManager.getDefaultInstance().listeners.remove(this);
    Views.removeFromParent(adView);
    adView = null;
  }

  @Override
  public void onAdFailedToLoad(AdInstance adInstance) {
    MusicListAd ad = (MusicListAd) adInstance;
  }

  @Override
  public void onAdLoaded(final AdInstance adInstance) {
    MusicListAd ad = (MusicListAd) adInstance;
    if (!isAlive() || premiumState.adRemoved) {
      return;
    }
    AdViewUtils.destroyView(adView);
    adView = ad != null ? ad.adContainer : null;
    if (folderAdapter != null) {
      folderAdapter.notifyDataSetChanged();
      HiderAdManager adManager = HiderAdManager.getDefaultInstance();
      if (ad == adManager.current) {
        adManager.current = null;
      }
    }
  }

  public final boolean isChildInSelectMode() {
    // True only while getParentFragment() is a MusicTabsFragment whose refreshing flag is set. Any
    // other parent gives false.
    if (getParentFragment() instanceof MusicTabsFragment) {
      return ((MusicTabsFragment) getParentFragment()).refreshing;
    }
    return false;
  }

  /**
   * Only a MusicTabsFragment parent can reload media; under any other parent a swipe refresh does
   * nothing here.
   */
  public void refreshContent() {
    if (getParentFragment() instanceof MusicTabsFragment) {
      MusicTabsFragment mtf = (MusicTabsFragment) getParentFragment();
      mtf.refreshMedia();
    }
  }

  /**
   * Counts files per folder in a HashMap of mutable Box counters and skips files with no folder.
   * For example, two files in /storage/emulated/0/Music and one in /storage/ABCD-1234/Songs give
   * "Music" with 2 songs and "Songs" with 1. Only "Songs" is flagged onSdCard, because its
   * lower-cased path does not start with the lower-cased primary storage root.
   */
  public void updateFolders(ArrayList<MediaFileInfo> mediaFiles) {
    if (mediaFiles == null){
      folders = null;
    } else {
      Map<String, Box<Integer>> foldersInfo = new HashMap<>();
      for (MediaFileInfo mf : mediaFiles) {
        if (mf.folder == null) {
          continue;
        }
        Box<Integer> count = foldersInfo.get(mf.folder);
        if (count != null) {
          count.value = count.value + 1;
        } else {
          foldersInfo.put(mf.folder, new Box<>(1));
        }
      }
      List<FolderItem> folders = new ArrayList<>();
      String root = Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase(Locale.ENGLISH);
      for (Map.Entry<String, Box<Integer>> e : foldersInfo.entrySet()) {
        String path = e.getKey();
        String name = "";
        if (path != null) {
          // The name is the text after the last slash; it is empty when there is no slash or the
          // path ends in one.
          int index = path.lastIndexOf('/');
          if (index >= 0) {
            name = path.substring(index + 1);
          }
        }
        int count = e.getValue().value;
        folders.add(new FolderItem(path, name, count,
            !path.toLowerCase(Locale.ENGLISH).startsWith(root)));
      }
      // FolderItem.compareTo orders rows through PathCollator.compare on their full paths.
      Collections.sort(folders);
      this.folders = folders;
    }

    if (viewCreated){
      folderAdapter.notifyDataSetChanged();
      // Any folder makes getItemCount non-zero, since the ad row is only counted when folders
      // exist. The empty hint is held back while the parent reports a refresh, so it does not
      // flash during a reload.
      if (folderAdapter.getItemCount() != 0) {
        if (emptyView != null) {
          emptyView.setVisibility(View.GONE);
        }
      } else if (!isChildInSelectMode()){
        showEmptyView();
      }
    }
  }

  //Show special empty layout
  public void showEmptyView() {
    // Inflated once into getView() when it is a ViewGroup. Later calls only make it visible again.
    if (emptyView == null) {
      // The empty view is added on top of the fragment's root, so the root has to be a ViewGroup;
      // otherwise nothing is shown.
      if (getView() instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) getView();
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout_music_tab, vg, false);
        ((TextView) emptyView.findViewById(R.id.empty_hint)).setTextColor(ThemeUtils
            .resolveThemeColor(getContext(), R.attr.homeSubTextColor));
        vg.addView(emptyView);
      }
    }
    if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Drops this fragment as the activity's back handler so back presses stop reaching a paused
    // page.
    if (getActivity() instanceof SingleFragmentActivity) {
      ((SingleFragmentActivity) getActivity()).backHandler = null;
    }
    // Stops any running spinner and its animation, and leaving the page also ends select mode.
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(false);
      refreshLayout.destroyDrawingCache();
      refreshLayout.clearAnimation();
    }
    if (selectMode) {
      exitSelectMode();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // A parent refresh may still be running when the page comes back, so the spinner is started
    // again. It is posted to run after the current layout pass, and the checks are repeated
    // because the view or the refresh may be gone by then.
    if (refreshLayout != null && isChildInSelectMode()) {
      refreshLayout.post(new Runnable() {
        @Override
        public void run() {
          if (refreshLayout != null && isChildInSelectMode()){
            refreshLayout.setRefreshing(true);
          }
        }
      });
    }
  }

  @Override
  public void onRefresh() {
    Analytics.logEvent("MusicFolder", "Refresh");
    refreshContent();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The activity toolbar's menu is cleared first so items from another page are not left beside
    // these.
    if (isAlive() && getActivity() instanceof FileExplorerActivity) {
     Toolbar toolbar = ((FileExplorerActivity) getActivity()).toolbar;
     if (toolbar != null && toolbar.getMenu() != null) {
       toolbar.getMenu().clear();
     }
    }
    int menuRes;
    // Select mode swaps in the selection menu and a close icon for the up button; normal mode puts
    // the default indicator back.
    if (selectMode) {
      menuRes = R.menu.music_folder_frag_select_mode;
      if (isAlive() && getActivity() instanceof FileExplorerActivity) {
        ((FileExplorerActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_round);
      }
    } else {
      menuRes = R.menu.music_frag_toolbar_menu;
      if (isAlive() && getActivity() instanceof FileExplorerActivity) {
        ((FileExplorerActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(null);
      }
    }
    inflater.inflate(menuRes, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    if (selectMode) {
      return;
    }
    // The remove-ads item stays only while billing is connected and ads are still shown.
    if (premiumState == null || premiumState.adRemoved || !premiumState.connected) {
      MenuItem more = menu.findItem(R.id.more);
      if (more != null) {
        more.getSubMenu().removeItem(R.id.remove_ad);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (!isAlive()) {
      return false;
    }
    // The parent fragment gets the first chance at any menu item, and only unhandled ones reach
    // the switch.
    if (getParentFragment() instanceof MusicTabsFragment
        && ((MusicTabsFragment) getParentFragment()).handleMenuItem(item.getItemId())) {
      return true;
    }
    switch (item.getItemId()) {
      case R.id.select:
        Analytics.logEvent("MusicFolder", "Select");
        enterSelectMode(null);
        return true;
      case android.R.id.home:
        // In select mode the home button is the close icon set in enterSelectMode.
        if(selectMode) {
          exitSelectMode();
        }
        return true;
      case R.id.hide:
        Analytics.logEvent("MusicFolder", "Hide");
        if (!selectedPaths.isEmpty()) {
          showHideDialog();
        }
        return true;
      case R.id.share:
        Analytics.logEvent("MusicFolder", "Share");
        if (!selectedPaths.isEmpty()) {
          // Selected folders are expanded into their files unsorted. Both the file paths and the
          // folder paths are passed to the share call.
          ArrayList<String> selectedFilePaths = new ArrayList<>(getSelectedFiles(false).size());
          for (MediaFileInfo mediaFileInfo : getSelectedFiles(false)) {
            selectedFilePaths.add(mediaFileInfo.path);
          }
          PromoAds.shareFiles(getActivity(), selectedFilePaths, selectedPaths, "audio/*");
        }
        return true;
      case R.id.delete:
        Analytics.logEvent("MusicFolder", "Delete");
        if (!selectedPaths.isEmpty()) {
          showDeleteDialog();
        }
        return true;
      case R.id.add_to_queue:
        addToQueue();
        return true;
      case R.id.playNext:
        playNext();
        return true;
      case R.id.add_to_playlist:
        addToPlaylist();
        return true;
    }
    return false;
  }

  /**
   * Only runs while the fragment is alive, since the dialog needs the activity.
   */
  public final void showDeleteDialog() {
    if (!isAlive()) {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.delete_dialog_title);
    builder.setMessage(R.string.songs_delete_permanently);
    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Analytics.logEvent("MusicFolder", "Delete/Yes");
        if (selectedPaths != null) {
          // Confirming expands the selected folders into file paths and passes them to
          // SdCardTipDialog with a VideoDeleteCallback. The task is kept in deleteTask for
          // onActivityResult.
          List<MediaFileInfo> files = getSelectedFiles(false);
          ArrayList<String> selectedFilePaths = new ArrayList<>();
          for (MediaFileInfo mediaFileInfo : files) {
            selectedFilePaths.add(mediaFileInfo.path);
          }
          // Playback is stopped before deleting when its current file is among them.
          if (PlaybackManager.getInstance() != null &&
              PlaybackManager.getInstance().path != null && selectedFilePaths.contains(
              PlaybackManager.getInstance().path)) {
            PlaybackManager.getInstance().stop(getActivity(), true);
          }
          deleteTask = new SdCardTipDialog(selectedFilePaths, new
              VideoDeleteCallback(MusicFolderFragment.this));
          deleteTask.checkFolders(true);
        }
      }
    });
    builder.setNegativeButton(R.string.cancel, null);
    builder.show();
  }

  /**
   * Confirming saves the selected folders to the hide list. Their files are then removed in place
   * from MediaScanner's list and their rows from folders, so both lists drop them before
   * refreshContent runs.
   */
  public final void showHideDialog() {
    if (isAlive()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.hide_dialog_title);
      builder.setMessage(R.string.hide_dialog_desc);
      builder.setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Map<String, String> map = new TreeMap<>();
          map.put("dirCount", String.valueOf(selectedPaths.size()));
          Analytics.logEvent("MusicFolder", "Hide/Yes");
          dialog.dismiss();
          if (MusicFolderFragment.this.isAlive() && selectedPaths != null) {
            HideListFragment.saveScanList(selectedPaths, true);
            // drop the hidden folders' files from the scanned media
            MediaScanner scanner = MediaScanner.instance;
            ArrayList<MediaFileInfo> scannedFiles = scanner.mediaFiles;
            if (scannedFiles != null) {
              scannedFiles.size();
              Iterator<MediaFileInfo> fileIterator = scanner.mediaFiles.iterator();
              while (fileIterator.hasNext()) {
                if (selectedPaths.contains(fileIterator.next().folder)) {
                  fileIterator.remove();
                }
              }
            }
            if (folders != null) {
              Iterator<FolderItem> it = folders.iterator();
              while (it.hasNext()) {
                if (selectedPaths.contains(it.next().path)) {
                  it.remove();
                }
              }
            }
            // This must come after the two loops, because it clears selectedPaths, which the loops
            // read.
            exitSelectMode();
            refreshContent();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.hide_success_title);
            builder.setMessage(R.string.hide_success_desc);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
          }
        }
      });
      builder.setNegativeButton(R.string.cancel, null);
      builder.show();
    }
  }

  /**
   * The selection is copied into playlistSongs first. Select mode is then left as soon as the
   * sheet opens, so the later click still has the songs even though selectedPaths is already
   * cleared.
   */
  public final void addToPlaylist() {
    prepareSongs();
    if (playlistSongs == null || playlistSongs.isEmpty()) {
      return;
    }
    // Generate addToPlaylist list
    RecyclerView contentView = new RecyclerView(getActivity(), null);
    contentView.setLayoutManager(new LinearLayoutManager(getActivity()));

    // Create Adapter
    PlaylistAdapter adapter = new PlaylistAdapter(getActivity());
    adapter.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Close BottomSheet
        if (popupDialog != null && popupDialog.isShowing()) {
          popupDialog.dismiss();
        }

        final Object tag = view.getTag();
        if (tag == null) {
          return;
        }
        // Row tags are positions in PlaylistAdapter: tag 1 creates a new playlist, and a higher
        // tag picks saved playlist tag minus 2, so tag 3 picks the playlist at index 1.
        final int position = (Integer) tag;
        if (position == 1) {
          // Create new Playlist

          FileUtils.showCreatePlaylistDialog(getActivity(), new EditTextCallback() {
            @Override
            public void onEditTextReady(AppCompatEditText editText) {
              PlayListManager.PlayListBean bean = new PlayListManager.PlayListBean();
              // The songs are copied into a new list before playlistSongs is cleared, so addVideos
              // still receives them.
              ArrayList<VideoPlayListBean> songs = new ArrayList<>();
              bean.name = editText.getText().toString();
              if (playlistSongs != null && playlistSongs.size() != 0) {
                songs.addAll(playlistSongs);
                playlistSongs.clear();
                playlistSongs = null;
                PlayListManager.getInstance().addPlayList(bean);
                PlayListManager manager = PlayListManager.getInstance();
                Toolbar toolbar = ((SingleFragmentActivity) getActivity()).toolbar;
                manager.showAddMessage(manager.addVideos(bean, songs, true), toolbar);
              }
            }
          });
        } else {
          PlayListManager.PlayListBean bean = (PlayListManager.PlayListBean) PlayListManager.getInstance()
              .getPlayLists().get(position - 2);
          if (playlistSongs != null && playlistSongs.size() != 0) {
            PlayListManager.getInstance().addAndShowResult(bean, playlistSongs,
                ((SingleFragmentActivity) getActivity()).toolbar);
            // Clearing here means a second tap on the sheet adds nothing.
            playlistSongs.clear();
            playlistSongs = null;
          }
        }
      }
    };
    contentView.setAdapter(adapter);

    popupDialog = FileUtils.showBottomSheet(getActivity(), contentView, null);

    exitSelectMode();
  }

  /**
   * Does nothing when the selection gives no songs or the player has no current playlist.
   * Otherwise all songs are appended to the queue and the returned count is shown in a toast over
   * the activity toolbar.
   */
  public final void addToQueue() {
    prepareSongs();
    if (playlistSongs == null || playlistSongs.isEmpty()
        || PlaybackManager.getInstance().playlist == null) {
      return;
    }
    MediaUtils
        .showQueueToast(((SingleFragmentActivity) getActivity()).toolbar,
            PlaybackManager.getInstance().appendAllCounted(playlistSongs));
    exitSelectMode();
  }

  /**
   * Same checks as addToQueue, but the songs go through addAndCount to play after the current one;
   * the count is shown and select mode ends.
   */
  public final void playNext() {
    prepareSongs();
    if (playlistSongs == null || playlistSongs.isEmpty()
        || PlaybackManager.getInstance().playlist == null) {
      return;
    }
    MediaUtils
        .showQueueToast(((SingleFragmentActivity) getActivity()).toolbar,
            PlaybackManager.getInstance().addAndCount(playlistSongs));
    exitSelectMode();
  }

  /**
   * Sorted expansion of the selection: grouped by folder, with each folder's files sorted by the
   * stored sort preferences.
   */
  public final void prepareSongs() {
    playlistSongs = MediaUtils.toPlayListBeans(getSelectedFiles(true));
  }

  public void dismissProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * The optional path preselects the long-pressed folder. Swipe refresh is disabled while
   * selecting. invalidateOptionsMenu makes onCreateOptionsMenu load the selection menu, and the
   * adapter rebinds every row to show checkboxes.
   */
  public void enterSelectMode(String selectedPath) {
    selectMode = true;
    selectedPaths.clear();
    if (selectedPath != null) {
      selectedPaths.add(selectedPath);
    }
    if (refreshLayout != null) {
      refreshLayout.setEnabled(false);
    }
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.ic_close_round);
    actionBar.setTitle(getString(R.string.n_selected, selectedPaths.size()));
    if (getActivity() != null) {
      getActivity().invalidateOptionsMenu();
    }
    folderAdapter.notifyDataSetChanged();
  }

  /**
   * Reverses enterSelectMode. The title goes back to the premium or music label depending on
   * premiumState, which must already be set.
   */
  public void exitSelectMode() {
    selectMode = false;
    selectedPaths.clear();

    if (refreshLayout != null) {
      refreshLayout.setEnabled(true);
    }

    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setTitle(premiumState.adRemoved ? R.string.premium : R.string.music);

    if (getActivity() != null) {
      getActivity().invalidateOptionsMenu();
    }

    folderAdapter.notifyDataSetChanged();
  }

  /**
   * Returns an empty list when nothing is selected or nothing is scanned. With isSort false the
   * files keep scan order, so folders may interleave. With isSort true and one folder, that
   * folder's files are sorted by two stored preferences. Otherwise the files are grouped per
   * folder in a TreeMap ordered by StringComparator and each group is sorted the same way. For
   * example, selected A and B with scanned files b1, a1, b2 give b1, a1, b2 unsorted, but whole
   * groups in folder order when sorted.
   */
  public final ArrayList<MediaFileInfo> getSelectedFiles(boolean isSort) {
    ArrayList<MediaFileInfo> mediaFilesInFolder = new ArrayList<>();
    if (selectedPaths == null || selectedPaths.isEmpty()) {
      return mediaFilesInFolder;
    }
    ArrayList<MediaFileInfo> mediaFiles = MediaScanner.instance.getMediaFiles();
    if (mediaFiles == null || mediaFiles.isEmpty()) {
      return mediaFilesInFolder;
    }
    if (!isSort || selectedPaths.size() == 1) {
      for (MediaFileInfo mf : mediaFiles) {
        if (selectedPaths.contains(mf.folder)) {
          mediaFilesInFolder.add(mf);
        }
      }
      if (isSort) {
        PathCollator.sort(mediaFilesInFolder, FileUtils.getPrefInt("XnoJR7Y7", 0),
            FileUtils.getPrefBoolean("aOo4wion", false));
      }
      return mediaFilesInFolder;
    }

    // Group with directories
    // Sort list of Directory Names
    Map<String, ArrayList<MediaFileInfo>> songList = new TreeMap<>(StringComparator.INSTANCE);

    for (MediaFileInfo mediaFile : mediaFiles) {
      if (selectedPaths.contains(mediaFile.folder)) {
        ArrayList<MediaFileInfo> songs = songList.get(mediaFile.folder);
        if (songs == null) {
          songs = new ArrayList<>();
          songList.put(mediaFile.folder, songs);
        }
        songs.add(mediaFile);
      }
    }

    int sortBy = FileUtils.getPrefInt("XnoJR7Y7", 0);
    boolean sortOrder = FileUtils.getPrefBoolean("aOo4wion", false);
    for (List<MediaFileInfo> files : songList.values()) {
      PathCollator.sort(files, sortBy, sortOrder);
      mediaFilesInFolder.addAll(files);
    }
    return mediaFilesInFolder;
  }


  /**
   * One adapter instance listens for row clicks, more-button clicks, long presses and checkbox
   * changes; which action runs depends on the tag set during binding.
   */
  public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
      View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    public long getItemId(int position) {
      // Folder rows keep their folder index as id and the ad row takes the last id. With
      // adPosition 0 and 5 folders there are 6 rows: position 0 gets id 5 and position 3 gets id
      // 2.
      if (adView == null || position < adPosition) {
        return position;
      } else if (position <= adPosition) {
        return getItemCount() - 1;
      } else {
        return position - 1;
      }
    }

    @Override
    public int getItemViewType(int position) {
      // View type 1 marks the ad row. The other rows ask the base adapter with the folder index,
      // which gives type 0 by default.
      if (adView != null) {
        if (position == adPosition) {
          return 1;
        } else if (position > adPosition) {
          return super.getItemViewType(position - 1);
        }
      }
      return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 1) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.music_list_ad_container, parent, false);
        return new AdViewHolder(view);
      } else {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_folder_music, parent, false);
        return new FolderViewHolder(view);
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
      if (holder instanceof FolderViewHolder) {
        // Folder rows after the ad row are shifted back by one to index folders; with the ad at 0,
        // position 1 shows folders.get(0).
        if (adView != null && p > adPosition) {
          p--;
        }

        FolderViewHolder fvh = (FolderViewHolder) holder;
        FolderItem folder = folders.get(p);

        // Hide the more button if showing checkbox
        int iconId =
            folder.onSdCard ? R.drawable.ic_folder_sd : R.drawable.ic_folder;
        fvh.iconView.setImageResource(iconId);
        if (selectMode) {
          fvh.moreButton.setVisibility(View.INVISIBLE);
          fvh.checkBox.setVisibility(View.VISIBLE);
          // The tag is set before setChecked, so if setChecked fires the listener on a recycled
          // box, it only re-applies this row's own membership in selectedPaths.
          fvh.checkBox.setOnCheckedChangeListener(this);
          fvh.checkBox.setTag(folder.path);
          fvh.checkBox.setChecked(selectedPaths.contains(folder.path));
          // In select mode a tap on the row body finds the checkbox in its tag and toggles it, so
          // body taps and box taps both go through onCheckedChanged.
          fvh.contentView.setTag(fvh.checkBox);

          //reset, save from recycled views
          fvh.moreButton.setTag(null);
          fvh.moreButton.setOnClickListener(null);
        } else {
          fvh.moreButton.setVisibility(View.VISIBLE);
          fvh.checkBox.setVisibility(View.GONE);
          fvh.checkBox.setOnCheckedChangeListener(null);
          fvh.checkBox.setTag(null);

          // In normal mode the FolderItem tag makes a row tap open the folder and a more-button
          // tap open its action sheet.
          fvh.contentView.setTag(folder);
          fvh.moreButton.setTag(folder);
          fvh.moreButton.setOnClickListener(this);
        }

        fvh.nameText.setText(folder.name);
        fvh.countText.setText(String.valueOf(folder.songCount));

        fvh.contentView.setOnClickListener(this);
        // Long press is only wired in normal mode, where it starts a selection.
        fvh.contentView.setOnLongClickListener(selectMode ? null : this);
      } else if (holder instanceof AdViewHolder) {
        AdViewHolder avh = (AdViewHolder) holder;
        avh.bindAdView(adView);
      }
    }

    @Override
    public void onClick(View v) {
      if (!isAlive()) {
        return;
      }
      // The tag type decides the action: a FolderItem opens the folder or its menu, and a CheckBox
      // is toggled.
      if (v.getTag() instanceof FolderItem) {
        FolderItem folderItem = (FolderItem) v.getTag();
        if (v.getId() == R.id.more) {
          Analytics.logEvent("MusicFolder", "FolderMore");
          showFolderMenu(v, folderItem);
        } else {
          // Opens a MusicFragment for the folder, passing its path and name as arguments. It is
          // added through SingleFragmentActivity.addFragment with true as the last argument.
          FragmentActivity activity = MusicFolderFragment.this.getActivity();
          if (activity != null){
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            String name = folderItem.name;
            String path = folderItem.path;
            Fragment folderFragment = new MusicFragment();
            Bundle args = new Bundle();
            args.putString("oJRXn7Y7", path);
            args.putString("4waOoion", name);
            folderFragment.setArguments(args);
            SingleFragmentActivity.addFragment(fragmentManager, folderFragment, true);
          }
        }
      } else if (v.getTag() instanceof CheckBox) {
        CheckBox checkBox = (CheckBox) v.getTag();
        checkBox.setChecked(!checkBox.isChecked());
      }
    }

    @Override
    public boolean onLongClick(View v) {
      // Returns false in select mode so the press is not consumed; binding also removes this
      // listener there.
      if (selectMode) {
        return false;
      } else {
        Analytics.logEvent("MusicFolder", "LongClick");
        // Starts a selection with the pressed folder already checked, or empty when the view has
        // no FolderItem tag.
        String path = v.getTag() instanceof FolderItem ? ((FolderItem) v.getTag()).path : null;
        enterSelectMode(path);
        return true;
      }
    }

    private void showFolderMenu(View anchor, FolderItem item) {
      ActionDialog dialog = new ActionDialog(anchor.getContext());
      View contentView = View.inflate(anchor.getContext(), R.layout.bottom_sheet_folder_music, null);
      //Add other options
      FolderMenuClickListener listener = new FolderMenuClickListener(MusicFolderFragment.this, item, dialog);
      contentView.findViewById(R.id.shuffle).setOnClickListener(listener);
      contentView.findViewById(R.id.playNext).setOnClickListener(listener);
      contentView.findViewById(R.id.add_to_queue).setOnClickListener(listener);
      contentView.findViewById(R.id.add_to_playlist).setOnClickListener(listener);
      contentView.findViewById(R.id.hide).setOnClickListener(listener);
      contentView.findViewById(R.id.delete).setOnClickListener(listener);
      contentView.findViewById(R.id.share).setOnClickListener(listener);

      TextView title = contentView.findViewById(R.id.sheet_title);
      title.setText(item.name);
      dialog.setContentView(contentView);

      // limit peek height to content size (like wrap_content)
      View shadowView = (View) contentView.getParent();
      BottomSheetBehavior behavior = BottomSheetBehavior.from(shadowView);
      contentView.measure(0, 0);
      int peekHeight = contentView.getMeasuredHeight();
      behavior.setPeekHeight(peekHeight);
      CoordinatorLayout.LayoutParams layoutParams =
          (CoordinatorLayout.LayoutParams) shadowView.getLayoutParams();
      layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      shadowView.setLayoutParams(layoutParams);

      dialog.show();
    }

    @Override
    public int getItemCount() {
      int count = folders != null ? folders.size() : 0;
      // The ad row is only counted when there are folders; with adPosition 0 any non-empty list
      // gets it, so 5 folders give 6 rows and none give 0.
      if ((count > 0) && adView != null && count >= adPosition) {
        return count + 1;
      } else {
        return count;
      }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Only checkboxes bound in select mode carry a String path tag. Others are ignored, and the
      // title count follows each change.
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


  //A folder containing songs
  public class FolderItem implements Comparable {

    /**
     * path is the grouping key from MediaFileInfo.folder and the value put in selectedPaths;
     * onSdCard is true when the path lies outside the primary storage root.
     */
    public String path;
    public String name;
    public int songCount;
    public boolean onSdCard;

    public FolderItem(String path, String name, int songCount, boolean onSdCard) {
      this.path = path;
      this.name = name;
      this.songCount = songCount;
      this.onSdCard = onSdCard;
    }

    @Override
    public int compareTo(Object o) {
      // Raw Comparable, so the argument is cast and any other type throws ClassCastException;
      // Collections.sort in updateFolders only passes FolderItems.
      FolderItem other = (FolderItem) o;
      return PathCollator.compare(path, other.path);
    }

  }

  public class FolderViewHolder extends RecyclerView.ViewHolder {

    public final View contentView;
    public final TextView nameText;
    public final TextView countText;
    public final ImageView iconView;
    public final CheckBox checkBox;
    public final View moreButton;

    /**
     * Looks up every row view once so binding can reuse them on recycled rows.
     */
    public FolderViewHolder(View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.name);
      countText = itemView.findViewById(R.id.count);
      checkBox = itemView.findViewById(R.id.checkbox);
      moreButton = itemView.findViewById(R.id.more);
      contentView = itemView.findViewById(R.id.item_view);
      iconView = itemView.findViewById(R.id.icon);
    }

  }

  @Override
  public boolean handleBackPress() {
    // Back first ends select mode. Outside it, back closes the whole activity, and false is
    // returned only when there is no activity.
    if (selectMode) {
      exitSelectMode();
      return true;
    } else if (getActivity() == null) {
      return false;
    } else {
      getActivity().finish();
      return true;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // result of the SD card permission request made while deleting
    if (requestCode == 51875) {
      // Forwards only while a delete task and its helper exist; any other request code is ignored.
      if (deleteTask != null && deleteTask.helper != null) {
        deleteTask.helper.onActivityResult(resultCode, data);
      }
    }
  }

}
