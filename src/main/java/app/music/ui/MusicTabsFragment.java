/*
 * Hosts two pages, songs and folders, in a ViewPager and feeds them media from MediaScanner. The
 * media comes either from cached files or from a fresh scan whose results return through
 * FolderScanCallback. The refreshing flag, mirrored into both pages' swipe-refresh views, stops
 * refreshMedia from starting a second scan while one runs. A MusicDeleteEvent only sets
 * needsReload, and the rescan waits for the next onResume. While the view exists the fragment also
 * listens to the activity's PurchaseController: it redraws menus and drops ad views when ads are
 * removed, and reports the result of the remove-ad purchase it launched.
 */
package app.music.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.billing.PurchaseController;
import app.context.ActivityHelper;
import app.context.AppContext;
import app.context.SingleFragmentActivity;
import app.playlist2.Analytics;
import app.playlist2.FileUtils;
import app.playlist2.events.MusicDeleteEvent;
import app.playlist2.MediaScanner;

import com.bridania.xdplayer.activities.EqualizerActivity;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.google.android.material.tabs.TabLayout;

import app.utils.PreferenceUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.videoplayer.xdplayer.R;

public class MusicTabsFragment extends BaseThemedFragment implements SingleFragmentActivity.BackPressHandler {
    /**
     * Set true by FolderScanCallback.onLoadFinished and false when a load reports cause 5; it
     * gates refreshMedia.
     */
    public boolean refreshing;
    public MusicFragment songsFragment;
    public MusicFolderFragment foldersFragment;
    public ViewPager pager;
    /**
     * Consumed once when the folders page is selected, which rebuilds folders from the songs
     * page's list.
     */
    public boolean pendingFolderRefresh;
    /**
     * Set by onMusicDel and consumed by onResume.
     */
    public boolean needsReload;
    public PurchaseController.PurchaseFlowListener unlockListener;
    /**
     * Ties a purchase result to the request this fragment launched.
     */
    public int removeAdRequestId;

    /**
     * The pages may not have views yet, so each refresh layout is null-checked; the flag is stored
     * regardless.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (songsFragment != null && songsFragment.swipeRefresh != null) {
            songsFragment.swipeRefresh.setRefreshing(refreshing);
        }
        if (foldersFragment != null && foldersFragment.refreshLayout != null) {
            foldersFragment.refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Returns true for ids it handles and false otherwise, so the caller can pass the item on.
     */
    public boolean handleMenuItem(int id) {
        switch (id) {
            case R.id.refresh:
                Analytics.logEvent(FileExplorerActivity.lastTitle, "TopRefresh");
                refreshMedia();
                return true;
            case R.id.equalizer:
                Analytics.logEvent(FileExplorerActivity.lastTitle, "Equalizer");
                Intent intent = new Intent(getActivity(), EqualizerActivity.class);
                startActivity(intent);
                return true;
            case R.id.search:
                Analytics.logEvent(FileExplorerActivity.lastTitle, "Search");
                if (songsFragment != null) {
                    MusicSearchFragment searchFragment = new MusicSearchFragment();
                    // The search page gets the songs page's list object itself; when the songs
                    // page is null, nothing opens but the item still counts as handled.
                    searchFragment.songs = songsFragment.allSongFiles;
                    SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), searchFragment, true);
                }
                return true;
            case R.id.setting:
                Analytics.logEvent(FileExplorerActivity.lastTitle, "Setting");
                Fragment settingFragment = new SettingFragment();
                SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), settingFragment, true);
                return true;
            case R.id.remove_ad:
                ActivityHelper.showVipDialog(
                        getActivity(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the dialog's btn_iab button starts a purchase; other clicks
                                // and a dead fragment are ignored.
                                if (!isAlive() || view.getId() != R.id.btn_iab) {
                                    return;
                                }
                                Analytics.logEvent(FileExplorerActivity.lastTitle, "VIPDialog/RemoveAd");
                                FileExplorerActivity activity = (FileExplorerActivity) getActivity();
                                // Math.random() * 1000000 cast to int gives 0 to 999999;
                                // onPurchaseFinished drops results carrying any other id.
                                MusicTabsFragment.this.removeAdRequestId = (int) (Math.random() * 1000000);
                                activity.billingManager.launchPurchaseFlow(getActivity(), MusicTabsFragment.this.removeAdRequestId);
                            }
                        },
                        false);
                Analytics.logEvent(FileExplorerActivity.lastTitle, "RemoveAd");
                return true;
            default:
                return false;
        }
    }

    /**
     * No-op while a scan started here is running.
     */
    public void refreshMedia() {
        if (!refreshing) {
            MediaScanner.instance.startScan(new FolderScanCallback(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration lets onMusicDel receive events; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        Activity activity = getActivity();
        if (activity instanceof FileExplorerActivity) {
            PurchaseController billingManager = ((FileExplorerActivity) activity).billingManager;
            // The anonymous listener captures this fragment, so onDestroyView must remove it from listeners
            // again.
            unlockListener = new PurchaseController.PurchaseFlowListener() {
                @Override
                public void onStateChanged(PurchaseController.PurchaseState newState) {
                    // Purchase callbacks can arrive after the fragment is gone, so each one checks
                    // isAlive first.
                    if (!isAlive()) {
                        return;
                    }

                    MusicFragment musicFragment = songsFragment;
                    if (musicFragment != null && musicFragment.isAlive()) {
                        MusicFragment musicFragment2 = songsFragment;
                        // The menu is rebuilt only when the songs page has a view and is not in
                        // select mode.
                        if (musicFragment2.rootView != null && !musicFragment2.selectMode && musicFragment2.getActivity() != null) {
                            songsFragment.getActivity().invalidateOptionsMenu();
                        }
                        // Dropping adView and notifying the adapter makes the list rebind without
                        // the ad once adRemoved is set.
                        if (songsFragment.adView != null && songsFragment.premiumState.adRemoved) {
                            songsFragment.adView = null;
                            if (songsFragment.songAdapter != null) {
                                songsFragment.songAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    MusicFolderFragment folderFragment = foldersFragment;
                    if (folderFragment != null && folderFragment.isAlive()) {
                        MusicFolderFragment musicFolderFragment = foldersFragment;
                        // Same checks for the folders page, using viewCreated instead of rootView.
                        if (musicFolderFragment.viewCreated && !musicFolderFragment.selectMode && musicFolderFragment.getActivity() != null) {
                            foldersFragment.getActivity().invalidateOptionsMenu();
                        }
                        if (foldersFragment.adView != null && foldersFragment.premiumState.adRemoved) {
                            foldersFragment.adView = null;
                            if (foldersFragment.folderAdapter != null) {
                                foldersFragment.folderAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                @Override
                public void onPurchaseFinished(int requestId, boolean success, int resultCode) {
                    // Ignores purchases started elsewhere and results that arrive after the
                    // fragment has died.
                    if (requestId != removeAdRequestId || !isAlive()) {
                        return;
                    }
                    if (success) {
                        Analytics.logEvent(FileExplorerActivity.lastTitle, "RemoveAd/Success/");
                    } else {
                        ActivityHelper.showPurchaseFailedDialog(getActivity(), ((FileExplorerActivity) getActivity()).billingManager, false);
                        Analytics.logEvent(FileExplorerActivity.lastTitle, "RemoveAd/Failed/");
                    }
                }
            };
            billingManager.listeners.add(unlockListener);
        }
        return inflater.inflate(R.layout.fragment_two_tab_base, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters to match the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        Activity activity = getActivity();
        if (activity instanceof FileExplorerActivity) {
            PurchaseController billingManager = ((FileExplorerActivity) activity).billingManager;
            billingManager.listeners.remove(unlockListener);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Page 1 routes back presses to the folders page; any other page, or no pager yet, routes
        // them to songs.
        SingleFragmentActivity.BackPressHandler activeFragment =
                (pager == null || pager.getCurrentItem() != 1) ? songsFragment : foldersFragment;
        // The variable is already typed as BackPressHandler, so this test only rejects a null
        // page; in that case the activity is finished.
        if (activeFragment instanceof SingleFragmentActivity.BackPressHandler) {
            return activeFragment.handleBackPress();
        }
        if (getActivity() == null) {
            return false;
        }
        getActivity().finish();
        return true;
    }

    /**
     * Registers as the activity's back handler and titles the bar according to whether ads are
     * removed; assumes the host is FileExplorerActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((FileExplorerActivity) getActivity()).backHandler = this;
        ((FileExplorerActivity) getActivity()).getSupportActionBar().setTitle(
                ((FileExplorerActivity) getActivity()).billingManager.state.adRemoved ?
                        R.string.premium :
                        R.string.music);

        pager = view.findViewById(R.id.pager);
        // The adapter always returns the two instances created in onCreate, so the tab count is fixed at
        // 2.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return songsFragment;
                }
                if (position == 1) {
                    return foldersFragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return MusicTabsFragment.this.getString(position == 1 ? R.string.folders : R.string.songs);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the folders only when the user reaches that page and a refresh is
                // pending.
                if (position == 1 && isAlive() && pendingFolderRefresh) {
                    pendingFolderRefresh = false;
                    if (songsFragment != null && foldersFragment != null) {
                        foldersFragment.updateFolders(songsFragment.allSongFiles);
                    }
                }
            }
        });

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);

        // Cached scan results are used unless the "need_rescan" preference is set. A rescan clears
        // the scanner's file list and known paths, so the scan starts from nothing.
        ArrayList<MediaFileInfo> cachedSongs = MediaScanner.instance.getMediaFiles();
        boolean needRescan = PreferenceUtils.getPreferences(AppContext.application).getBoolean("need_rescan", false);

        // Returns early, so a cached start never starts a scan or touches the preference.
        if (cachedSongs != null && cachedSongs.size() != 0 && !needRescan) {
            if (isAlive()) {
                if (songsFragment != null) {
                    songsFragment.setSongs(cachedSongs);
                }
                if (foldersFragment != null) {
                    foldersFragment.updateFolders(cachedSongs);
                }
            }
            return;
        }

        if (needRescan) {
            MediaScanner scanner = MediaScanner.instance;
            scanner.mediaFiles.clear();
            scanner.knownPaths.clear();
        }

        MediaScanner.instance.startScan(new FolderScanCallback(this));
        // The flag is reset right after the scan starts, not when it finishes.
        PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("need_rescan", false).apply();
    }

    /**
     * Both pages are created here once, before onViewCreated builds the pager adapter that returns
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songsFragment = new MusicFragment();
        foldersFragment = new MusicFolderFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag before refreshing, so one deletion causes at most one rescan.
        if (needsReload) {
            needsReload = false;
            refreshMedia();
        }
        Activity activity = getActivity();
        if (activity instanceof FileExplorerActivity) {
            ((FileExplorerActivity) activity).setBottomTabHidden(false);
        }
    }

    /**
     * Delivered on the main thread; an event with a null path does not mark a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicDel(MusicDeleteEvent event) {
        if (event.path != null) {
            needsReload = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FileUtils.logEvent("MusicFragment");
        // Flattens the action bar while this fragment is started, so it joins the tab bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Passes 0 here; onStop passes 4 dp converted to pixels.
        activity.getSupportActionBar().setElevation(0.0f);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Restores the bar's shadow when the fragment stops.
        activity.getSupportActionBar().setElevation(FileUtils.dpToPx(getActivity(), 4.0f));
    }
}
