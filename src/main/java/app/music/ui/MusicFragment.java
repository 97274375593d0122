/*
 * Shows a list of audio files, either every song or, when created with a folder key argument, only
 * the songs of that folder (playlist mode). Files arrive as MediaFileInfo through onCreate or
 * setSongs, are sorted with PathCollator and turned into VideoPlayListBean rows. SongAdapter draws
 * those rows under a shuffle-all header, with one ad row at adPosition whenever adView is set.
 * Selection lives in selectMode and selectedIds (song paths), which the toolbar actions read to
 * queue, add to a playlist, share, delete or show properties. PlaybackManager state changes and
 * HiderAdManager ad loads redraw the list, and in playlist mode MusicDeleteEvent posts from
 * EventBus prune it.
 */
package app.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.PlayListManager;
import com.bridania.xdplayer.widget.BarView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mopub.common.util.Views;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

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
import app.playlist.PathCollator;
import app.playlist2.AdViewHolder;
import app.playlist2.AppUtils;
import app.playlist2.ColoredProgressDialog;
import app.playlist2.EditTextCallback;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;
import app.playlist2.MediaInfoUtils;
import app.playlist2.MediaScanner;
import app.playlist2.MediaUtils;
import app.playlist2.events.MusicDeleteEvent;
import app.playlist2.PlaylistAdapter;
import app.playlist2.SdCardTipDialog;
import app.playlist2.AppConstants2;
import app.storage.MediaStore2;
import androidx.core.util.Pair;
import app.playlist2.ThemeUtils;
import app.playlist2.Analytics;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import player.videoplayer.xdplayer.R;

public class MusicFragment extends BaseThemedFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdListener,
        SingleFragmentActivity.BackPressHandler, PlaybackManager.StateListener {

    public SwipeRefreshLayout swipeRefresh;
    /**
     * Paths read by the completion step of deleteSongs to decide what to drop from the lists and
     * the play queue. The set is emptied after that step finishes and after a failed access check.
     */
    public HashSet<String> selectedPaths;
    public RecyclerView recyclerView;
    /**
     * Rows drawn by the adapter, built from allSongFiles by setSongs. Indexes stored in view tags
     * point into this list, after the header and ad offsets are taken off.
     */
    public ArrayList<VideoPlayListBean> songs;
    public View rootView;
    /**
     * Source file list. In playlist mode it holds only the files whose folder matches filterKey.
     * It is kept even while no view exists, so onCreateView can apply it later.
     */
    public ArrayList<MediaFileInfo> allSongFiles;
    public BottomSheetDialog moreDialog;
    public TextView moreTitleView;
    public BottomSheetDialog addToPlaylistDialog;
    /**
     * Snapshot of the selected songs, taken when the add-to-playlist sheet opens. A copy is needed
     * because exitSelectMode empties selectedIds right after the sheet is shown. It is set to null
     * once a playlist has used it.
     */
    public ArrayList<VideoPlayListBean> playlistSongs;
    public boolean isResumed;
    public boolean selectMode;
    public SongAdapter songAdapter;
    /**
     * Paths of the selected songs. Every add checks contains first, so a path appears at most
     * once.
     */
    public ArrayList<String> selectedIds;
    public String filterTitle;
    /**
     * Folder compared with each file's folder, ignoring case. A non-null value turns on playlist
     * mode.
     */
    public String filterKey;
    public boolean isPlaylistMode;
    public ColoredProgressDialog progressDialog;
    /**
     * Pending write-access check for a delete. It is kept so the result of the permission screen
     * can be handed back through onActivityResult, and it is set to null once access is granted or
     * the check fails.
     */
    public SdCardTipDialog deleteTask;
    public PurchaseState premiumState;
    public View emptyView;

    /**
     * Sort type, using the codes returned by getSortType: 0 name, 1 date, 2 size, 3 length. In
     * playlist mode it also chooses the extra column drawn in each row.
     */
    public int sortBy = 0;
    public boolean sortDescending = false;
    public View adView;
    /**
     * Adapter position of the ad row while adView is non-null; rows after it move down by one.
     * With the default 0 the ad comes first and the shuffle header second.
     */
    public int adPosition = 0;
    /**
     * Index into songs of the row whose more menu was opened last, or -1. The add-to-playlist flow
     * uses it to choose between the current selection and that single song.
     */
    public int contextIndex = -1;

	@Override
	public void setUserVisibleHint(boolean visible)
	{
		super.setUserVisibleHint(visible);
		// A tab that becomes visible outside playlist mode records its title and asks for an ad,
		// but only while resumed and only when ads are not removed. A tab that is hidden leaves
		// select mode, so a selection never carries over to another tab.
		if (visible)
		{
			if (!isPlaylistMode)
			{
				FileExplorerActivity.lastTitle = "MusicFragment";
                if(isResumed && !premiumState.adRemoved)
                    HiderAdManager.getDefaultInstance().loadAd();
			}
		}
		else
		{
			if (selectMode)
			{
				exitSelectMode();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 51875 is the request code that deleteSongs passes to showFragmentPrompt. The result is
		// forwarded to the pending check's helper, which goes on with the delete or fails it.
		if (requestCode == 51875 && deleteTask != null && deleteTask.helper != null)
			deleteTask.helper.onActivityResult(resultCode, data);
	}

	public void showEmptyView()
    {
        // The empty view is inflated once into getView() and kept. It is added only when the view
        // is a ViewGroup, otherwise nothing is shown.
        if (emptyView == null && getView() instanceof ViewGroup)
        {
            ViewGroup vp = (ViewGroup)getView();

            emptyView = LayoutInflater.from(getContext()).inflate(
                    R.layout.empty_layout_music_tab, vp, false);

            TextView empty_hint_tv = emptyView.findViewById(R.id.empty_hint);
            empty_hint_tv.setTextColor(ThemeUtils.
                    resolveThemeColor(getContext(), R.attr.homeSubTextColor));

            vp.addView(emptyView);
        }
        // On later calls the existing empty view is reused and only made visible again.
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE)
            emptyView.setVisibility(View.VISIBLE);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The saved sort settings are loaded before the folder list below is sorted with them.
		sortBy = FileUtils.getPrefInt("XnoJR7Y7", 0);
        sortDescending = FileUtils.getPrefBoolean("aOo4wion", false);

		Bundle args = getArguments();
		if (args != null)
		{
			// The folder key and the title come from the arguments. Playlist mode follows from
			// whether the key is present.
			filterKey = args.getString("oJRXn7Y7", null);
			filterTitle = args.getString("4waOoion", null);
			isPlaylistMode = filterKey != null;

			if (isPlaylistMode)
            {
                // Keeps the scanner files whose folder equals the key, ignoring case, and skips
                // null entries. When the scanner returns null, allSongFiles stays null and nothing
                // is listed until setSongs is called.
                ArrayList<MediaFileInfo> files = MediaScanner.instance.getMediaFiles();
                if (files != null)
                {
                    allSongFiles = new ArrayList<MediaFileInfo>();
                    for (MediaFileInfo song : files)
                    {
                        if (song == null) {
                            continue;
                        }

                        if (filterKey.equalsIgnoreCase(song.folder))
                            allSongFiles.add(song);
                    }
                }
                if (allSongFiles != null) // we can also get an empty list for given criteria
                {
					PathCollator.sort(allSongFiles, sortBy, sortDescending);
					// Before the view exists, the list is only sorted here. onCreateView applies it
					// through setSongs once rootView is set.
					if (rootView != null) {
                        setSongs(allSongFiles);
                    }
                }
            }
		}
		
		// Uses the same isPlaylistMode condition as the EventBus call in onDestroy(). onMusicDel
		// also ignores events outside playlist mode.
		if (isPlaylistMode)
			EventBus.getDefault().register(this);
	}

    /**
     * Copies the selected songs in display order into playlistSongs and shows a bottom sheet of
     * playlists. Select mode is left right after the sheet opens. In the sheet, tag 1 opens the
     * create-playlist dialog. Any other tag, minus two, indexes the saved playlists: tag 3 picks
     * playlist 1.
     */
    public void showAddToPlaylistDialog() {


		if(playlistSongs!=null){
			playlistSongs.clear();
		}
		playlistSongs = new ArrayList<VideoPlayListBean>();
        // The loop runs over songs rather than selectedIds, so the playlist keeps the on-screen
        // order and not the order of selection.
        for (int i = 0; i < songs.size(); i++) {
            VideoPlayListBean song = songs.get(i);
            if (selectedIds.contains(song.path))
                playlistSongs.add(song);
        }

        RecyclerView listBottomSheet = new RecyclerView(getActivity(), null);
        listBottomSheet.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        PlaylistAdapter playlistAdapter = new PlaylistAdapter(getActivity());
        playlistAdapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before anything else happens. A row without a tag does nothing
                // more.
                if (addToPlaylistDialog != null && addToPlaylistDialog.isShowing())
                    addToPlaylistDialog.dismiss();
                if (v.getTag() == null)
                    return;

                int pos = (int) v.getTag();
                if (pos == 1) {//New playlist
                    FileUtils.showCreatePlaylistDialog(getActivity(), new EditTextCallback() {
                        @Override
                        public void onEditTextReady(AppCompatEditText editText) {

							PlayListManager.PlayListBean playListBean = new PlayListManager.PlayListBean();
							ArrayList<VideoPlayListBean> videoPlayListBeans = new ArrayList<VideoPlayListBean>();
							playListBean.name = editText.getText().toString();
							// A negative contextIndex means the sheet came from the toolbar, so a
							// selection is needed. Otherwise it came from a row menu: the
							// selection is used if there is one, else only that row's song.
							if (contextIndex < 0) {
								if (playlistSongs == null || playlistSongs.size() == 0)
									return;

								videoPlayListBeans.addAll(playlistSongs);
								playlistSongs.clear();
								playlistSongs = null;
							} else {
								if (playlistSongs == null || playlistSongs.size() == 0) {
									videoPlayListBeans.add(songs.get(contextIndex));
								} else {
									videoPlayListBeans.addAll(playlistSongs);
									playlistSongs.clear();
									playlistSongs = null;
								}
							}
							// The new playlist is registered before the songs go in. The count
							// returned by addVideos is passed to showAddMessage for the toolbar
							// message.
							PlayListManager.getInstance().addPlayList(playListBean);
							PlayListManager manager = PlayListManager.getInstance();
							Toolbar toolbar = ((SingleFragmentActivity) getActivity()).toolbar;
							manager.showAddMessage(
									manager.addVideos(playListBean, videoPlayListBeans, true), toolbar);


                        }
                    });
                } else {
                    pos = pos - 2;
					PlayListManager.PlayListBean playListBean = (PlayListManager.PlayListBean) PlayListManager.getInstance().getPlayLists().get(pos);

					// Same rule for an existing playlist. From a row menu with no selection, only
					// that song is added, and a hint shows how many were added.
					if (contextIndex >= 0) {
						if (playlistSongs == null || playlistSongs.size() == 0) {
							int c = PlayListManager.getInstance().addVideo(playListBean, songs.get(contextIndex));
							String hint = getResources().getString(R.string.number_song_add_playlist, c);
							FileUtils.showHintPopup(((SingleFragmentActivity) getActivity()).toolbar, 0, 0, hint);
							return;
						}
					} else {
						if (playlistSongs == null || playlistSongs.size() == 0)
							return;
					}
					PlayListManager.getInstance().addAndShowResult(playListBean, playlistSongs, ((SingleFragmentActivity) getActivity()).toolbar);
					playlistSongs.clear();
					playlistSongs = null;
                }
            }
        };
        listBottomSheet.setAdapter(playlistAdapter);
        addToPlaylistDialog = FileUtils.showBottomSheet(getActivity(), listBottomSheet, null);
        // This clears selectedIds, which is why the selection was copied into playlistSongs first.
        exitSelectMode();
    }

    /**
     * Returns the parent tab fragment's refreshing flag, or false when the parent is anything
     * else. It holds back the empty view during a scan and brings back the spinner on resume.
     */
    public final boolean isParentRefreshing() {

        Fragment p = getParentFragment();
        if (p instanceof MusicTabsFragment) {
            MusicTabsFragment tabsFragment = (MusicTabsFragment) p;
            return tabsFragment.refreshing;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Remove other fragment menu options
        if(isAlive() && getActivity() instanceof FileExplorerActivity)
        {
            Toolbar toolbar = ((FileExplorerActivity)getActivity()).toolbar;
            if(toolbar != null && toolbar.getMenu() != null)
                toolbar.getMenu().clear();
        }

        // Select mode gets the close icon and the selection menu. Otherwise the folder menu is
        // used in playlist mode and the main menu in tab mode.
        if (selectMode) {
            if(isAlive() && getActivity() instanceof FileExplorerActivity)
                ((FileExplorerActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_round);
            inflater.inflate(R.menu.music_frag_select_mode, menu);
        } else {
            if(isAlive() && getActivity() instanceof FileExplorerActivity)
                ((FileExplorerActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(null);
            if(isPlaylistMode)
                inflater.inflate(R.menu.menu_music_file_list, menu);
            else
                inflater.inflate(R.menu.music_frag_toolbar_menu, menu);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // Premium state comes from the host's billing manager, so the host must be a
        // FileExplorerActivity. Ad loading, the title and the remove-ad menu entry all read it
        // later.
        premiumState = ((FileExplorerActivity)getActivity()).billingManager.state;
        rootView = inflater.inflate(R.layout.music_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycle_list);

        swipeRefresh = rootView.findViewById(R.id.SwipeRefreshLayout);
        // Playlist mode turns pull-to-refresh off and drops the field. Every later swipeRefresh
        // null check then skips the spinner and the enable toggling.
        if(isPlaylistMode) {
            swipeRefresh.setEnabled(false);
            swipeRefresh = null;
        }
        else {
            swipeRefresh.setEnabled(true);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setColorSchemeResources(
                    R.color.refresh_color_1,
                    R.color.refresh_color_1,
                    R.color.refresh_color_3
            );
        }

        if (allSongFiles != null) // files may have been loaded before the view was created
            setSongs(allSongFiles);

        setHasOptionsMenu(true);


        // The selection starts empty each time the view is created.
        if (selectedIds == null)
            selectedIds = new ArrayList<>();
        selectedIds.clear();

        // Without premium, the fragment listens for ad loads and takes an ad the manager already
        // has loaded, clearing manager.current so the manager no longer holds it.
        if(!premiumState.adRemoved) {
            HiderAdManager.getDefaultInstance().listeners.add(this);

            MusicListAd musicListAd = HiderAdManager.getDefaultInstance().takeCurrentAd();
            if (musicListAd != null && musicListAd.isLoaded())
            {
                adView = musicListAd.adContainer;
                HiderAdManager manager = HiderAdManager.getDefaultInstance();
                if (musicListAd == manager.current)
                    manager.current = null;
            }
            // Otherwise a view is built from the music_list_ad layout. adView is then non-null, so
            // the list reserves an ad row before any ad arrives.
            if (adView == null)
                adView = AdViewUtils.createView(AppContext.application, R.layout.music_list_ad);
        }
		return rootView;
	}

    public final void updateActionBar()
    {
        if(isAlive())
        {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Playlist mode shows the folder title with a back arrow. Tab mode shows the premium
            // or music title, without a home button.
            if(isPlaylistMode)
            {
                actionBar.setTitle(filterTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            }
            else
            {
                actionBar.setTitle(premiumState.adRemoved? R.string.premium : R.string.music);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setHomeAsUpIndicator(null);
            }
        }
    }

    @Override
	public void onDestroy()
	{
		super.onDestroy();
		// Matches the registration in onCreate, which uses the same condition.
		if(isPlaylistMode)
			EventBus.getDefault().unregister(this);
	}

    public void setSongs(ArrayList<MediaFileInfo> files) 
    {
		// The files are stored even when there is no view. onCreateView applies them later.
		allSongFiles = files;
		if (!isAlive() || rootView == null) 
			return;
		
        // A new layout manager and a new adapter are set on each call, so the list scroll state
        // starts over.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
		// A scan or the cache gives the songs in path order; they are shown in the saved sort.
		PathCollator.sort(files, sortBy, sortDescending);
		songs = MediaUtils.toPlayListBeans(files);
        songAdapter = new SongAdapter();
        recyclerView.setAdapter(songAdapter);

        // An empty or null result hides the list. The empty view waits while the parent is still
        // scanning, so it does not flash before results arrive.
        if (songs == null || songs.isEmpty()) 
        {
            recyclerView.setVisibility(View.INVISIBLE);
            if (!isParentRefreshing()) {
                showEmptyView();
            }
        } 
		else 
		{
			recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Stops ad callbacks and takes the ad view out of its parent. With rootView null, setSongs
		// and onMusicDel only update data until a new view exists.
		HiderAdManager.getDefaultInstance().listeners.remove(this);
		Views.removeFromParent(adView);
		adView = null;
        swipeRefresh = null;
		rootView = null;
	}

	@Override
	public void onStopped()
	{
		// Playback stopped, so rows are redrawn to clear the now-playing highlight.
		if(isAlive() && songAdapter != null)
        	songAdapter.notifyDataSetChanged();
	}
	
    @Override
    public void onRefresh() {
        Analytics.logEvent("MusicFragment", "Refresh");
        // The rescan itself is done by the parent tab fragment. Hosted anywhere else, a pull only
        // logs the event.
        if (getParentFragment() instanceof MusicTabsFragment)
        {
            ((MusicTabsFragment)getParentFragment()).refreshMedia();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(!isAlive())
			return false;

		// The parent tab fragment gets the first chance at every menu item.
		if (getParentFragment() instanceof MusicTabsFragment)
		{
			if (((MusicTabsFragment)getParentFragment()).handleMenuItem(item.getItemId()))
				return true;
		}

		switch (item.getItemId()) 
		{
			// Select mode is entered only when there is at least one song.
			case R.id.select: {
				ArrayList<VideoPlayListBean> s = songs;
				if (s == null || s.size() == 0)
					return false;

				enterSelectMode();
				if (songAdapter != null)
					songAdapter.notifyDataSetChanged();
				break;
			}
			case R.id.add_to_queue: {
				Analytics.logEvent("MusicFragment", "AddToQueue");
				if (selectedIds == null || selectedIds.size() == 0)
					return false;

				if (PlaybackManager.getInstance() == null || PlaybackManager.getInstance().playlist == null)
					break;

				if (selectedIds == null || selectedIds.size() == 0)
					break;

				// Selected songs are gathered in display order and appended to the queue. The pair
				// of counts from appendAllCounted is shown by showQueueToast.
				ArrayList<VideoPlayListBean> selectedFiles = new ArrayList<>();
				for (int i = 0; i < songs.size(); i++) {
					VideoPlayListBean song = songs.get(i);
					if (selectedIds.contains(song.path))
						selectedFiles.add(song);
				}

				Toolbar toolbar = ((SingleFragmentActivity) getActivity()).toolbar;
				Pair<Integer, Integer> counted = PlaybackManager.getInstance().appendAllCounted(selectedFiles);
                MediaUtils.showQueueToast(toolbar, counted);
				exitSelectMode();
				break;

			}
			case R.id.playNext: {
				Analytics.logEvent("MusicFragment", "PlayNext");
				if (selectedIds == null || selectedIds.size() == 0)
					return false;

				if (selectedIds == null || selectedIds.size() == 0)
					break;

				if (PlaybackManager.getInstance() == null || PlaybackManager.getInstance().playlist == null)
					break;

				// Same gathering as for the queue, but addAndCount places the songs to play next.
				ArrayList<VideoPlayListBean> selectedFiles = new ArrayList<>();
				for (int i = 0; i < songs.size(); i++) {
					VideoPlayListBean song = songs.get(i);
					if (selectedIds.contains(song.path))
						selectedFiles.add(song);
				}

				Toolbar toolbar = ((SingleFragmentActivity) getActivity()).toolbar;
				Pair<Integer, Integer> counted = PlaybackManager.getInstance().addAndCount(selectedFiles);
                MediaUtils.showQueueToast(toolbar, counted);
				exitSelectMode();
				break;
			}
			case R.id.add_to_playlist:
				Analytics.logEvent("MusicFragment", "AddToPlayList");
				if (selectedIds == null || selectedIds.size() == 0)
					return false;

                showAddToPlaylistDialog();
                break;
            case R.id.sort: {
                Analytics.logEvent("MusicFragment", "Sort");

				// by holds the sort type. order holds a bit flag: descending is stored as 1
				// shifted left by the type, so descending by size (2) gives 4, and ascending gives
				// 0. The check listeners and the OK listener all share these two boxes.
				AppUtils.Box<Integer> by = new AppUtils.Box<>(sortBy);
				AppUtils.Box<Integer> order = new AppUtils.Box<>(sortDescending ? 1 << sortBy : 0);

				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.sort_by)
						.setView(R.layout.dialog_sort)
						.setPositiveButton(R.string.ok, new SortOrderClickListener2(this, by, order))
						.setNegativeButton(R.string.cancel, null);
				AlertDialog d = dialog.show();
				RadioGroup grp = d.findViewById(R.id.sort_group);

				RadioGroup grpOrder = d.findViewById(R.id.order_group);
				RadioButton asc = grpOrder.findViewById(R.id.sort_by_asc);
				RadioButton desc = grpOrder.findViewById(R.id.sort_by_desc);

				SortFlagCheckListener2 l = new SortFlagCheckListener2(this, order, by);
				grp.setOnCheckedChangeListener(new SortGroupCheckListener(this, asc, desc, by, grpOrder, order, l));
				grpOrder.setOnCheckedChangeListener(l);
				// Checking the button of the current type fires the group listener registered just
				// above, so it runs once with the starting state.
				grp.check(AppConstants2.SORT_ID_ARRAY[by.value]);

				break;
            }

			case R.id.delete:
				Analytics.logEvent("MusicFragment", "Delete");
				if (selectedIds == null || selectedIds.size() == 0)
					return false;

				// Deleting needs confirmation. PlayQueueDialogListener handles the delete button.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.delete_from_device)
						.setMessage(R.string.song_delete_permanently)
						.setPositiveButton(R.string.delete, new PlayQueueDialogListener(this))
						.setNegativeButton(R.string.cancel, null)
						.show();

				break;
			case R.id.share:
                Analytics.logEvent("MusicFragment", "Share");
                if(selectedIds == null || selectedIds.size() == 0)
                    return false;
			    if(selectedIds.size() != 0)
				    PromoAds.shareFiles(getActivity(), selectedIds, null,"audio/*");
				break;
            case android.R.id.home:
                // Home closes select mode first, otherwise leaves the folder view in playlist
                // mode. In tab mode it does nothing.
                if (selectMode)
                    exitSelectMode();
				else if(isPlaylistMode)
                    getActivity().onBackPressed();
                break;
				
			case R.id.property: {
                Analytics.logEvent("MusicFragment", "Info");
                if(selectedIds == null || selectedIds.size() == 0)
                    return false;
				
				if (!isAlive()) 
					break;
				
				// One selected song opens its own properties dialog. If no row matches the path,
				// the method falls through and returns true.
				if (selectedIds.size() == 1) 
				{
					// more info for one song
					for (int i = 0; i < songs.size(); i++)
					{
						if (selectedIds.get(0).equals(songs.get(i).path)) 
						{
							FileUtils.showMusicPropertiesDialog(getActivity(), songs.get(i));
							return true;
						}
					}
				} 
				else 
				{
					// summary info for several songs

					long totalSize = 0;

					ArrayList<MediaFileInfo> fileList = allSongFiles;
					if (fileList != null)
					{
						// Sizes of the selected files are added up from allSongFiles. For example,
						// files of 1500000 and 2000000 bytes give a total of 3500000, which is
						// shown formatted and as "3,500,000 bytes".
						for (MediaFileInfo v : fileList) {
							if (selectedIds.contains(v.path))
								totalSize += v.size;}}
					
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_property_mutil, null, false);
					TextView contains = view.findViewById(R.id.value_contains);
					contains.setText(getString(R.string.count_songs, selectedIds.size()));
					
					TextView size = view.findViewById(R.id.value_size);
					size.setText(String.format(Locale.ENGLISH, "%s (%s bytes)", AppUtils.formatFileSize(totalSize), NumberFormat.getNumberInstance(Locale.US).format(totalSize)));
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.properties)
							.setView(view)
							.setPositiveButton(R.string.ok, null);
					
					builder.show();
				}
				
				break;
			}

		}

		// Any other id, including ones not handled above, is reported as handled.
		return true;
	}

	public void onSelectionChanged()
	{
	}

	@Override
	public void onAdLoaded(AdInstance adInstance) {

        // The ad is ignored when the fragment is gone or ads are removed. Otherwise the old ad
        // view is destroyed and the new container replaces it. A null ad leaves adView null, and
        // the ad row disappears on the next redraw.
        MusicListAd ad = (MusicListAd)adInstance;
        if(!isAlive() || premiumState.adRemoved)
            return;

        AdViewUtils.destroyView(adView);
        adView = ad != null? ad.adContainer : null;
        if(songAdapter != null)
        {
            songAdapter.notifyDataSetChanged();
            // The manager's current ad is cleared only when an adapter exists to show it.
            HiderAdManager manager = HiderAdManager.getDefaultInstance();
            if (ad == manager.current)
                manager.current = null;
        }
    }

    @Override
    public void onAdFailedToLoad(AdInstance adInstance) {

        MusicListAd ad = (MusicListAd)adInstance;
        onSelectionChanged();
    }

    @Override
	public void onPause()
	{
		// The flag is cleared first, so ad loading in setUserVisibleHint is skipped while paused.
		isResumed = false;
		super.onPause();
		// A selection is never kept across a pause, and any running refresh spinner is stopped.
		if (selectMode)
			exitSelectMode();

        if(swipeRefresh != null)
        {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
	}

    @Override
	public void onPrepareOptionsMenu(Menu paramMenu)
	{
        // The selection menu has no more item, so nothing is adjusted in select mode.
        if (selectMode)
            return;

        // The remove-ad entry is taken out when the premium state is unknown, ads are already
        // removed, or billing is not connected.
        if(premiumState == null || premiumState.adRemoved || !premiumState.connected)
        {
            MenuItem premiumItem = paramMenu.findItem(R.id.more);
            if(premiumItem != null)
                premiumItem.getSubMenu().removeItem(R.id.remove_ad);
        }
	}

	public void dismissProgress() 
	{
		if (progressDialog != null)	{
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		// Registers for onPlaying and onPaused, which redraw the rows. onDetach removes the
		// listener.
		PlaybackManager audio = PlaybackManager.getInstance();
		if (audio != null)	
		{
			audio.addListener(this);
		}
	}

    @Override
    public void onResume() {
        isResumed = true;
        // A folder view hides the bottom tabs and becomes the activity's back handler, so
        // handleBackPress decides what back does.
        if(isPlaylistMode) {
            FileExplorerActivity.lastTitle = "MusicFragment";
            Activity activity = getActivity();
            if (activity instanceof FileExplorerActivity) {
                ((FileExplorerActivity) activity).setBottomTabHidden(true);
                ((FileExplorerActivity) getActivity()).backHandler = this;
            }
        }
        super.onResume();
        updateActionBar();
		if (swipeRefresh != null)
		{
			// The spinner is turned back on in a posted task so it runs after layout. The task
			// checks again, because the view may be gone or the scan may have ended by then.
			if(isParentRefreshing())
				swipeRefresh.post(new Runnable() {
					@Override
					public void run() {
                        if (swipeRefresh != null && isParentRefreshing())
						    swipeRefresh.setRefreshing(true);
					}
				});
		}

        // In playlist mode, or when getUserVisibleHint() is set, an ad load is requested on every
        // resume unless ads were removed.
        if((isPlaylistMode || getUserVisibleHint()) && !premiumState.adRemoved) HiderAdManager.getDefaultInstance().loadAd();
    }


	/**
	 * Removes every entry whose path equals the event path, ignoring case, from both lists. The
	 * list is then redrawn, or the empty view is shown if nothing is left.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMusicDel(MusicDeleteEvent event)
	{
		if (isPlaylistMode)
		{
			if (event.path != null)
			{
				if (songs != null)
				{
					Iterator<VideoPlayListBean> it = songs.iterator();
					while (it.hasNext())
						if (event.path.equalsIgnoreCase(it.next().path))
							it.remove();
				}
				if (allSongFiles != null)
				{
					Iterator<MediaFileInfo> it = allSongFiles.iterator();
					while (it.hasNext())
						if (event.path.equalsIgnoreCase(it.next().path))
							it.remove();
				}

				// Both lists are already pruned when rootView is null. onCreateView shows the pruned
				// result later.
				if (rootView == null)
					return; // not yet created

				ArrayList<VideoPlayListBean> videoFiles = songs;
				if (videoFiles == null || videoFiles.isEmpty()) {
					showEmptyView();
				} else {
					if (songAdapter != null)
						songAdapter.notifyDataSetChanged();
				}
			}
		}
	}

    // maps a sort option id to its sort type
    public static int getSortType(int checkedId) {
        // The codes match the values sortBy holds. Any id not listed gives -1.
        switch (checkedId) {
            case R.id.sort_by_date:
                return 1;
            case R.id.sort_by_length:
                return 3;
            case R.id.sort_by_name:
                return 0;
            case R.id.sort_by_size:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Holder for the header row, whose text shows the shuffle label and the song count.
     */
    public class ShuffleHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView itemCountView;

        public ShuffleHeaderViewHolder(View itemView) {
            super(itemView);
            itemCountView = itemView.findViewById(R.id.item_count);
        }
    }

    /**
     * Holder for a song row. Some views in it are shown only in certain modes or for certain
     * files.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView titleView;
        public final TextView artistView;
        public final View moreView;
        public final AppCompatCheckBox checkBox;
        public final BarView barView;
        public final View rateView;
        public final View typeView;
        public final TextView sizeOrDateView;

        public SongViewHolder(View view)
        {
            super(view);

            titleView = view.findViewById(R.id.music_name);
            artistView = view.findViewById(R.id.artist);
            moreView = view.findViewById(R.id.more);
            checkBox = view.findViewById(R.id.checkbox);
            barView = view.findViewById(R.id.barview);
            rateView = view.findViewById(R.id.rate);
            typeView = view.findViewById(R.id.type);
            sizeOrDateView = view.findViewById(R.id.video_size_or_date);

        }
    }

    public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener
    {
        // The row menus reach the fragment through this.
        public final MusicFragment fragment = MusicFragment.this;
        public View.OnClickListener itemMenuClick = new ItemMenuClickListener(this, MusicFragment.this);
        /**
         * Formats for the date column. currentYear is fixed when the adapter is built, so this
         * year's dates drop the year.
         */
        public final SimpleDateFormat yearFormat;
        public final SimpleDateFormat monthDayFormat;
        public final SimpleDateFormat fullDateFormat;
        public final String currentYear;

        private SongAdapter()
        {
            super();
            yearFormat = new SimpleDateFormat("yyyy");
            monthDayFormat = new SimpleDateFormat("MM-dd");
            fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            long nowDate = System.currentTimeMillis();
            Date date = new Date(nowDate);  //current日期
            currentYear = yearFormat.format(date);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {
            // Type 1 inflates the header and type 2 the ad container. Every other type becomes a
            // song row.
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_shuffle_all, parent, false);
                return new ShuffleHeaderViewHolder(view);
            }
            else if (viewType == 2){
                //ad view
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_ad_container, parent, false);
                return new AdViewHolder(view);
            }
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false);
            return new SongViewHolder(v);
        }

        // 1: shuffle header, 2: ad row, otherwise a song row
        @Override
        public int getItemViewType(int position)
        {
            // The ad shift is removed before the header test. With adPosition 3, positions 0 to 2
            // are the header and the first two songs, 3 is the ad, and 4 becomes 3, the third
            // song.
            if(adView != null)
            {
                if(position == adPosition)
                    return 2;
                if(position > adPosition)
                    position--;
            }
            if(position == 0)
                return 1;
            return  super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Header rows are never tagged, so onClick reads their null tag as play all.
            if (holder instanceof ShuffleHeaderViewHolder)
            {
                ShuffleHeaderViewHolder headerViewHolder = (ShuffleHeaderViewHolder) holder;
                headerViewHolder.itemCountView.setText(getResources().getString(R.string.repeat_shuffle) + " " + songs.size());
                holder.itemView.setOnClickListener(this);
                return;
            }
            else if(holder instanceof AdViewHolder)
            {
                AdViewHolder vh = (AdViewHolder) holder;
                vh.bindAdView(adView);
                return;
            }

            // The list index is the adapter position minus the ad shift and the header. With
            // adPosition 0, position 2 becomes 1, which is songs index 0.
            if(adView != null && position > adPosition)
                position--;

            SongViewHolder vh = (SongViewHolder)holder;
            VideoPlayListBean song = songs.get(position - 1);
            // current file
            if (PlaybackManager.getInstance().path != null && PlaybackManager.getInstance().path.equals(song.path)) {
                vh.titleView.setTextColor(ThemeUtils.resolveThemeColor(getActivity(), R.attr.colorAccentLight));
                vh.barView.setVisibility(View.VISIBLE);
                if (PlaybackManager.getInstance().isPlaying()) {
                    vh.barView.start();
                } else {
                    vh.barView.paused = true;
                }
            } else {
                vh.titleView.setTextColor(ThemeUtils.resolveThemeColor(getActivity(), R.attr.homeTextColor));

                vh.barView.paused = true;
                vh.barView.setVisibility(View.GONE);
            }
            // A rate badge appears at 320 or more for files that are not lossless, and a type
            // badge appears for lossless files. Either badge reserves 32dp on the right of the
            // title so the text does not run under it.
            if (song.bitrate >= 320 && !MediaUtils.isLosslessFile(song.path))
                vh.rateView.setVisibility(View.VISIBLE);
            else
                vh.rateView.setVisibility(View.GONE);

            vh.typeView.setVisibility(MediaUtils.isLosslessFile(song.path) ?
                    View.VISIBLE : View.GONE
            );

            vh.titleView.setText(song.name);
            vh.titleView.setPadding(0,0,
                    (vh.rateView.getVisibility() == View.VISIBLE ||
                    vh.typeView.getVisibility() == View.VISIBLE)? FileUtils.dpToPx(getActivity(), 32.0F) : 0 ,0);

            vh.artistView.setText(song.artist);

            // Select mode shows a checkbox tagged with the list index and hides the more button.
            // Normal mode does the reverse. Tags and listeners on the hidden view are cleared, so
            // a reused holder keeps no stale index.
            if (selectMode) {
                vh.checkBox.setVisibility(View.VISIBLE);
                vh.checkBox.setChecked(selectedIds.contains(song.path));
                vh.checkBox.setOnClickListener(this);
                vh.checkBox.setTag(position-1);

                vh.moreView.setTag(null);
                vh.moreView.setOnClickListener(null);
                vh.moreView.setVisibility(View.GONE);
            } else {
                vh.moreView.setVisibility(View.VISIBLE);
                vh.moreView.setTag(position-1);
                vh.moreView.setOnClickListener(this);

                vh.checkBox.setVisibility(View.GONE);
                vh.checkBox.setOnClickListener(null);
                vh.checkBox.setTag(null);
            }

            holder.itemView.setTag(position-1);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);

            // Only playlist mode shows the extra column, matching the sort: date, size or
            // duration. Name sort, select mode and unknown types hide it.
            if (!isPlaylistMode)
                return;

            if (selectMode || sortBy == 0)
            {
                vh.sizeOrDateView. setVisibility(View.GONE);
            }
            else if (sortBy == 1)
            {
                vh.sizeOrDateView.setVisibility(View.VISIBLE);
                if (yearFormat.format(new Date(song.dateModified)).equals(currentYear))
                    vh.sizeOrDateView.setText(monthDayFormat.format(new Date(song.dateModified)));
                else
                    vh.sizeOrDateView.setText(fullDateFormat.format(new Date(song.dateModified)));
            }
            else if (sortBy == 2)
            {
                vh.sizeOrDateView.setVisibility(View.VISIBLE);
                vh.sizeOrDateView.setText(AppUtils.formatFileSize(song.size));
            }
            else if (sortBy == 3)
            {
                vh.sizeOrDateView.setVisibility(View.VISIBLE);
                vh.sizeOrDateView.setText(FileFormatter.formatDuration(song.duration));
            }
            else
            {
                vh.sizeOrDateView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() 
        {
            // Counts the songs, plus one ad row when an ad view exists and the count reaches
            // adPosition, plus one header. Five songs with an ad at 0 give 7 rows. An empty list
            // gives 0, so neither the header nor the ad is shown.
            int ret = songs == null ? 0 : songs.size();
            if(ret > 0 && adView != null && ret >= adPosition)
                ret++;
            return ret > 0 ? ret + 1 : ret;
        }

        @Override
        public long getItemId(int position)
        {
            if(adView == null)
                return position;

            if(position < adPosition)
                return position;
            if(position <= adPosition)
                position = getItemCount();

            return position - 1;
        }

        @Override
        public void onClick(View view)
        {
            // A checkbox tap adds or removes that row's path and updates the count in the title.
            if (view instanceof AppCompatCheckBox) 
            {
                // item checkbox selected or deselected
                if (((AppCompatCheckBox)view).isChecked())
                    selectedIds.add(songs.get((int) view.getTag()).path);
                else 
                {
                    selectedIds.remove(songs.get((int) view.getTag()).path);
                }
                ((FileExplorerActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.n_selected, selectedIds.size()));
            }
            else if(view.getId() == R.id.more)
            {
                // Remembers the row in contextIndex and opens the row's action sheet. Each action
                // carries the row index as its tag and goes to itemMenuClick.
                if (view.getTag() != null) {
                    contextIndex = (int) view.getTag();
                    View v = View.inflate(getActivity(), R.layout.music_frag_item_more, null);
                    moreDialog = FileUtils.showBottomSheet(getActivity(), v, null);
                    moreTitleView = v.findViewById(R.id.title);
                    moreTitleView.setText(songs.get((int) view.getTag()).name);

                    View addToPlaylist = v.findViewById(R.id.add_to_playlist);
                    addToPlaylist.setTag(view.getTag());
                    addToPlaylist.setOnClickListener(itemMenuClick);

                    View playNext = v.findViewById(R.id.playNext);
                    playNext.setTag(view.getTag());
                    playNext.setOnClickListener(itemMenuClick);

                    View addQueue = v.findViewById(R.id.add_to_queue);
                    addQueue.setTag(view.getTag());
                    addQueue.setOnClickListener(itemMenuClick);

                    View del = v.findViewById(R.id.delete);
                    del.setTag(view.getTag());
                    del.setOnClickListener(itemMenuClick);

                    View share = v.findViewById(R.id.share);
                    share.setTag(view.getTag());
                    share.setOnClickListener(itemMenuClick);

                    View prop = v.findViewById(R.id.property);
                    prop.setTag(view.getTag());
                    prop.setOnClickListener(itemMenuClick);

                    View editus = v.findViewById(R.id.edit);
                    // The edit action stays when the adRemoved preference is false or when
                    // AppUtils.isAppEnabled reports the first promo package. Otherwise it is
                    // hidden.
                    if(!FileUtils.getPrefBoolean("adRemoved", false) || AppUtils.isAppEnabled(AppContext.application, PromoAds.packageNames[0])) {
                        editus.setTag(view.getTag());
                        editus.setOnClickListener(itemMenuClick);
                    } else {
                        editus.setVisibility(View.GONE);
                    }
                }
                return;
            }
            else // item selected
            {
                // The header plays the whole list from index -1 and writes 1 to a shared
                // preference first. A copy of songs is passed, so later removals from songs leave
                // the queue alone.
                if (view.getTag() == null) {
                    // the header is selected, play all the songs
                    ArrayList<VideoPlayListBean> playlist = new ArrayList<>(songs);

                    MediaStore2.currentPlayListId = -1;
                    PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putInt("sKrMspmkr", 1).apply();
                    PlaybackManager.getInstance().play(getActivity(),
                            playlist, getResources().getString(R.string.playing_queue), -1);

                } else {
                    // song is selected
                    int position = (int) view.getTag();
                    // In select mode a row tap toggles its path. Otherwise the whole list is
                    // played, starting at the tapped index.
                    if(selectMode)
                    {
                        String songPath = songs.get(position).path;
                        if (selectedIds.contains(songPath))
                            selectedIds.remove(songPath);
                        else
                            selectedIds.add(songPath);

                        FileExplorerActivity explorerActivity = (FileExplorerActivity) getActivity();
                        explorerActivity.getSupportActionBar().setTitle(getResources().getString(R.string.n_selected, selectedIds.size()));
                    }
                    else
                    {
                        ArrayList<VideoPlayListBean> playlist = new ArrayList<>(songs);

                        MediaStore2.currentPlayListId = -1;
                        PlaybackManager.getInstance().play(getActivity(),
                                playlist, getResources().getString(R.string.playing_queue), position);
                    }
                }
            }

            // Every row is redrawn so checkboxes and the now-playing highlight match the new
            // state.
            notifyDataSetChanged();
        }

        @Override
        public boolean onLongClick(View v)
        {
            // Only song rows have a long-click listener, so the tag is always a list index. The
            // pressed song is added to the selection, if not already there, before select mode
            // starts.
            String longPressPath = songs.get((int) v.getTag()).path;
            if (!selectedIds.contains(longPressPath))
                selectedIds.add(longPressPath);
            songAdapter.notifyDataSetChanged();
            enterSelectMode();
            return true;
        }
    }

    public MusicFragment() {
        // The set exists from construction because the delete callbacks read it even when no view
        // is present.
        selectedPaths = new HashSet<>();
    }

    /**
     * Hands a copy of the paths to SdCardTipDialog and starts its folder check. onCheckStart shows
     * progress. onAccessible runs the completion step. onPermissionNeeded opens a prompt with
     * request code 51875, whose result comes back through onActivityResult. onFailed shows an
     * error and empties selectedPaths.
     */
    public void deleteSongs(HashSet<String> paths)
    {
        if(!isAlive())
            return;

        final ArrayList<String> ids = new ArrayList<>(paths);
        final Runnable deleteAction = new Runnable() {
            @Override
            public void run() {
                if(!isAlive())
                    return;

                dismissProgress();

                PlaybackManager manager = PlaybackManager.getInstance();
                if (manager != null)
                {
                    // When the current track is being removed, the player moves to the next one
                    // before the queue is pruned. The counter steps back after each removal so the
                    // next item is not skipped, and updateCurrentIndex runs last because the
                    // positions have shifted.
                    if (selectedPaths.contains(manager.path)) {
                        manager.playNext();
                    }
                    if (manager.playlist != null) {
                        for (int j = 0; j < manager.playlist.size(); j++) {
                            VideoPlayListBean deletedId = manager.playlist.get(j);
                            if (selectedPaths.contains(deletedId.path)) {
                                manager.playlist.remove(deletedId);
                                j--;
                            }
                        }
                    }
                    manager.updateCurrentIndex();

                }

                // The same paths are dropped from both lists, and each deleted file is reported to
                // MediaInfoUtils.
                Iterator<VideoPlayListBean> iter = songs.iterator();
                while (iter.hasNext()) {
                    VideoPlayListBean music = iter.next();
                    if (selectedPaths.contains(music.path)) {
                        iter.remove();
                    }
                }
                if (allSongFiles != null)
                {
                    Iterator<MediaFileInfo> fileIter = allSongFiles.iterator();
                    while (fileIter.hasNext()) {
                        MediaFileInfo v = fileIter.next();
                        if (selectedPaths.contains(v.path))
                            fileIter.remove();
                    }
                }

                for (String deleted : selectedPaths) {
                    MediaInfoUtils.notifyFileDeleted(getActivity(), deleted);
                }
                songAdapter.notifyDataSetChanged();

                // When nothing is left, the empty view is shown and the list hidden, matching what
                // setSongs does for an empty result.
                if (songs.size() == 0) {
                    showEmptyView();
                    recyclerView.setVisibility(View.INVISIBLE);
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.showHintPopup(((SingleFragmentActivity)getActivity()).toolbar, 0, 0,
                                getResources().getString(selectedPaths.size() > 1 ?
                                R.string.songs_deleted : R.string.song_deleted, selectedPaths.size()));
                    }
                });
                selectedPaths.clear();
                if (selectMode)
                    exitSelectMode();

                // The folder's contents changed, so the parent tab fragment is flagged to refresh
                // its folder list.
                if (getParentFragment() instanceof MusicTabsFragment)
                {
                    ((MusicTabsFragment)getParentFragment()).pendingFolderRefresh = true;
                }
            }
        };

        deleteTask = new SdCardTipDialog(ids,
                new SdCardTipDialog.PermissionCallback() {
                    @Override
                    public void onCheckStart() {
                        if(!isAlive())
                            return;
                        // The progress dialog is built once, cannot be cancelled and has no
                        // progress value. Later deletes reuse it.
                        if (progressDialog == null) {
                            progressDialog = new ColoredProgressDialog(getActivity());
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(true);
                        }
                        progressDialog.setMessage(getResources().getString(R.string.delete) + "...");
                        progressDialog.show();
                    }

                    @Override
                    public void onFailed() {
                        deleteTask = null;
                        if(!isAlive())
                            return;

                        dismissProgress();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.delete_failed)
                                .setMessage(R.string.delete_failed_cant_write)
                                .setPositiveButton(R.string.ok, null)
                                ;
                        builder.show();
                        selectedPaths.clear();
                    }

                    @Override
                    public void onAccessible() {
                        deleteTask = null;
                        deleteAction.run();
                    }

                    @Override
                    public void onPermissionNeeded() {
                        if(!isAlive())
                            return;

                        dismissProgress();
                        if(deleteTask != null)
                            deleteTask.showFragmentPrompt(MusicFragment.this, 51875);
                    }}
        );
        deleteTask.checkFolders(true);
    }

    @Override
    public boolean wantsUpdates() {
        return false;
    }

    public void enterSelectMode() {
        // The title shows the selection count and home becomes a close button. Invalidating the
        // menu makes onCreateOptionsMenu switch to the selection menu. Pull-to-refresh stays off
        // while selecting.
        selectMode = true;
		((FileExplorerActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.n_selected, selectedIds.size()));
		((FileExplorerActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_round);
		((FileExplorerActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((FileExplorerActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		getActivity().invalidateOptionsMenu();
		if (swipeRefresh != null)
			swipeRefresh.setEnabled(false);
	}

    
	public void exitSelectMode()
	{
		// Undoes enterSelectMode: the selection is emptied, refresh is turned back on, and the
		// title and menu are restored.
		selectMode = false;
		selectedIds.clear();
		if (swipeRefresh != null)
			swipeRefresh.setEnabled(true);

		updateActionBar();
		getActivity().invalidateOptionsMenu();
		if (songAdapter != null)
			songAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlaying()
	{
		// Redraws the rows so the bar animation in the playing row starts.
		if (!isAlive() || songAdapter == null)
			return;

		songAdapter.notifyDataSetChanged();
	}

    @Override
    public void onPaused() 
	{
        if (!isAlive() || songAdapter == null)
			return;

        // Redraws the rows so the bar in the playing row pauses.
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTick2(long elapsedTime) {
    }
	
	@Override
	public void onDetach()
	{
		// Matches the listener added in onAttach.
		super.onDetach();
		PlaybackManager audio = PlaybackManager.getInstance();
		if (audio != null)	{
			audio.removeListener(this);
		}
	}

    @Override
    public boolean handleBackPress() {
        // Returns true when the press is used up: leaving select mode, or closing the activity in
        // tab mode. In playlist mode without a selection it returns false, so the activity handles
        // back itself.
        if(selectMode) {
            exitSelectMode();
        } else if (!isPlaylistMode && getActivity() != null) {
            getActivity().finish();
        } else
            return false;
        return true;
    }
    



}
