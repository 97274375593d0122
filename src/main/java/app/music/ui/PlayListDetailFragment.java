/*
 * Shows the videos of one playlist, passed in the arguments under "_data", in a vertical list
 * whose toolbar tint and title fade in as the list scrolls. A long press or the select menu item
 * switches the adapter and toolbar into a selection mode. In that mode the menu actions delete,
 * queue, share, show properties of, or copy the chosen items to another playlist. Each action
 * first rebuilds selectedVideos from adapter.selectedPaths, and ItemClickListener and
 * NameInputListener later consume that list. EventBus events, registered from onAttach to
 * onDestroy, reload the list or drop deleted paths, while a playback listener added in onCreate
 * redraws rows on state changes.
 */
package app.music.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.PromoAds;
import app.audio.player.PlaybackManager;
import app.context.SingleFragmentActivity;
import app.playlist2.FileUtils;
import app.playlist2.MediaUtils;
import app.playlist2.AppUtils;
import app.playlist2.ThemeUtils;
import app.playlist2.PlaylistAdapter;
import app.playlist2.PlaylistDetailAdapter;
import app.playlist2.events.MusicDeleteEvent;
import app.playlist2.PlayEvent;
import app.playlist2.events.PlaylistAddEvent;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.content.PlayListManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.videoplayer.xdplayer.R;

public class PlayListDetailFragment extends BaseThemedFragment implements Toolbar.OnMenuItemClickListener, View.OnLongClickListener, SingleFragmentActivity.BackPressHandler, PlaylistDetailAdapter.DataChangeListener, PlaylistDetailAdapter.SelectionListener {
    /**
     * Running total of every dy reported by the scroll listener, so it tracks how far the list has
     * moved from its top.
     */
    public int scrollOffset;


    /**
     * Resolved from colorPrimaryDark in onCreate. Only its RGB part is used while the toolbar
     * fades, and the full value is used in select mode.
     */
    public int primaryColor;

    /**
     * Rebuilt in videoList order, not tap order, on each menu action that has a selection. The
     * add-to-playlist listeners clear it and set it to null after use.
     */
    public ArrayList<VideoPlayListBean> selectedVideos;
    public ArrayList<VideoPlayListBean> videoList;
    public PlayListManager.PlayListBean playList;
    /**
     * Only ever set to true in this class. It gates the add message in onActivityResult.
     */
    public boolean resumed;
    /**
     * Fade fraction from 0 to 1, cached so updateActionBar can restore the same toolbar tint after
     * select mode ends.
     */
    public float scrollFraction;

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public PlaylistDetailAdapter adapter;
    /**
     * Holds the bottom sheet opened by add_to_playlist so the row click listener can dismiss it.
     */
    public Dialog popupDialog;

    /**
     * Play, pause and stop each trigger a full redraw, so row state follows playback. The isAlive
     * check keeps a detached fragment from touching its adapter.
     */
    public PlaybackManager.StateListener dataListener = new PlaybackManager.StateListener() {

        @Override
        public boolean wantsUpdates() {
            return false;
        }

        @Override
        public void onPlaying() {
            if (isAlive() && adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onPaused() {
            if (isAlive() && adapter != null)
                adapter.notifyDataSetChanged();
        }

        // Ticks are ignored, so progress does not cause redraws.
        @Override
        public void onTick2(long ticker) {
        }

        @Override
        public void onStopped() {
            if (isAlive() && adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    /**
     * Shared by every add-to-playlist sheet. It reads selectedVideos and popupDialog from this
     * fragment.
     */
    public View.OnClickListener playlistClickListener = new ItemClickListener(this);

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The fade distance is 166dp. At a 3x density hmax is 498 px, so a scrollOffset of 249
            // gives trans 0.5, above 498 gives 1, and below 0 gives 0.
            final int hmax = FileUtils.dpToPx(getActivity(), 166);
            scrollOffset += dy;
            float trans = 1f;
            if (scrollOffset > hmax)
                trans = 1f;
            else if (scrollOffset <= hmax && scrollOffset >= 0) {
                trans = scrollOffset * 1.0f / hmax;
            } else if (scrollOffset < 0)
                trans = 0f;
            scrollFraction = trans;
            if (null == adapter || !adapter.selectMode) {
                // The fraction becomes the top byte of the color: 0.5 gives 127, shifted to
                // 0x7F000000, then OR'd with primaryColor's RGB.
                final int alpha = ((int) (255 * trans)) << 24;
                toolbar.setBackgroundColor((primaryColor & 0xffffff) | alpha);
                // The title only appears once trans reaches 0.8, about 398 px in the example
                // above. Below that it is blanked. In select mode the toolbar is left alone.
                if (null != playList && !adapter.selectMode) {
                    if (trans >= 0.8) {
                        toolbar.setTitle(playList.name);
                        toolbar.setTitleTextColor(0xffffff | alpha);
                    } else
                        toolbar.setTitle("");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Builds the toolbar in normal mode, with the back icon and menu_more, and wires the
        // adapter to this fragment for long clicks, data changes and selection.
        final View v = inflater.inflate(R.layout.fragment_playlist_detail, parent, false);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_more);
        toolbar.setOnMenuItemClickListener(this);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        adapter = new PlaylistDetailAdapter(this);
        adapter.onItemLongClickListener = this;
        recyclerView.setAdapter(adapter);
        adapter.updateListener = this;
        // onCreate has already run loadPlayList, so videoList is set here when the arguments held
        // a playlist.
        if (null != videoList) {
            adapter.playList = playList;
            if (adapter.videos != null)
                adapter.videos.clear();
            adapter.videos = videoList;
            adapter.notifyDataSetChanged();
            // updateListener is this fragment, so this call triggers one more notify through
            // refreshAdapter.
            if (adapter.updateListener != null)
                ((PlayListDetailFragment) adapter.updateListener).refreshAdapter();
        }
        adapter.selectionListener = this;
        recyclerView.addOnScrollListener(scrollListener);
        // Becoming the activity's back handler lets handleBackPress leave select mode before the
        // activity handles back.
        if (getActivity() instanceof FileExplorerActivity)
            ((FileExplorerActivity) getActivity()).backHandler = this;

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDetach.
        PlaybackManager.getInstance().addListener(dataListener);
        final Activity activity = getActivity();
        primaryColor = ThemeUtils.resolveThemeColor(activity, R.attr.colorPrimaryDark);



        // getArguments() must not be null here. A null "_data" leaves playList and videoList null,
        // and then no list is attached to the adapter.
        final Bundle args = getArguments();
        final PlayListManager.PlayListBean playlist = args.getParcelable("_data");
        loadPlayList(playlist);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDestroy. The @Subscribe methods receive events only in
        // between.
        EventBus.getDefault().register(this);
    }

    /**
     * Loads the stored videos for the playlist and replaces a null result with an empty list, so
     * later loops can iterate without null checks. It then syncs recent-play info into those
     * entries.
     */
    private void loadPlayList(PlayListManager.PlayListBean playlist2) {
        if (null != playlist2) {
            this.playList = playlist2;
            this.videoList = PlayListManager.getInstance().loadVideos(playList);
            if (null == videoList)
                videoList = new ArrayList<>();
            PlayListManager.getInstance().syncRecentInfo(videoList);
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        FileExplorerActivity.lastTitle = "PlayListDetail";
        super.onResume();
        // The bottom tab stays hidden while this screen is in front. onStop shows it again.
        if (isAlive() && getActivity() instanceof FileExplorerActivity) {
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(true);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onLongClick(View v) {
        // Entering select mode first puts the adapter in select mode before the item is marked.
        // Returning selectMode consumes the long press when the mode is active.
        enterSelectMode();
        int position = (Integer) v.getTag();
        // item tags are offset by 2 from the list index
        adapter.select(adapter.videos.get(position - 2).path);
        return adapter.selectMode;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.select) {
            // Select mode is entered only if fileCount plus videoCount is positive, with a null
            // playlist counting as empty. The click is consumed in either case.
            final boolean empty = null == playList ? true : (playList.fileCount + playList.videoCount <= 0);
            if (!empty) {
                enterSelectMode();
            }
            return true;
        }
        // Every other action needs a selection. Returning false leaves the click unhandled.
        if (adapter.selectedPaths == null || adapter.selectedPaths.size() == 0)
            return false;
        selectedVideos = new ArrayList<>();
        // For example, with videoList A, B, C and selected paths of C and A, selectedVideos
        // becomes A, C.
        for (int i = 0; i < videoList.size(); i++) {
            VideoPlayListBean bean = videoList.get(i);
            if (adapter.selectedPaths.contains(bean.path)) {
                selectedVideos.add(bean);
            }
        }

        if (item.getItemId() == R.id.delete) {
            // Delete works from adapter.selectedPaths, not selectedVideos. Select mode is left
            // afterwards.
            deleteSelectedVideos();
            exitSelectMode();
        } else if (item.getItemId() == R.id.playNext) {
            // Returns early when there is no active playback playlist, without leaving select
            // mode.
            if (adapter.selectedPaths == null || adapter.selectedPaths.size() == 0 ||
                    PlaybackManager.getInstance() == null || PlaybackManager.getInstance().playlist == null)
                return true;
            final int size = adapter.selectedPaths.size();
            ArrayList<VideoPlayListBean> videos = new ArrayList<>(size);
            for (int i = 0, len = videoList.size(); i < len; i++) {
                VideoPlayListBean bean = videoList.get(i);
                if (adapter.selectedPaths.contains(bean.path)) {
                    videos.add(bean);
                }
            }

            // addAndCount returns a pair of counts that showQueueToast turns into the toast on the
            // activity toolbar.
            Pair<Integer, Integer> moreThanOne = PlaybackManager.getInstance().addAndCount(videos);
            MediaUtils.showQueueToast(((SingleFragmentActivity) getActivity()).toolbar, moreThanOne);
            exitSelectMode();
        } else if (item.getItemId() == R.id.add_to_queue) {
            // Same as playNext, but the items are appended with appendAllCounted instead.
            if (PlaybackManager.getInstance() == null || PlaybackManager.getInstance().playlist == null)
                return true;
            if (adapter.selectedPaths == null || adapter.selectedPaths.size() == 0)
                return true;
            ArrayList<VideoPlayListBean> videos = new ArrayList<>();
            for (int i = 0, len = videoList.size(); i < len; i++) {
                VideoPlayListBean bean = videoList.get(i);
                if (adapter.selectedPaths.contains(bean.path)) {
                    videos.add(bean);
                }
            }
            Pair<Integer, Integer> moreThanOne = PlaybackManager.getInstance().appendAllCounted(videos);
            MediaUtils.showQueueToast(((SingleFragmentActivity) getActivity()).toolbar, moreThanOne);
            exitSelectMode();
        } else if (item.getItemId() == R.id.add_to_playlist) {
            // Builds a throwaway list of playlists inside a bottom sheet. Leaving select mode
            // right away is safe because selectedVideos already holds the items the row listener
            // will add.
            RecyclerView recyclerView = new RecyclerView(getActivity(), null);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            PlaylistAdapter adapter2 = new PlaylistAdapter(getActivity());
            adapter2.clickListener = playlistClickListener;
            recyclerView.setAdapter(adapter2);
            popupDialog = FileUtils.showBottomSheet(getActivity(), recyclerView, null);
            exitSelectMode();
        } else if (item.getItemId() == R.id.share) {
            // Share and property leave select mode on, so the user can run another action on the
            // same items.
            if (selectedVideos == null || selectedVideos.size() == 0)
                return true;
            ArrayList<String> paths = new ArrayList<>();
            String mimeType = null;
            for (VideoPlayListBean bean : selectedVideos) {
                paths.add(bean.path);
                String type = bean.isAudio ? "audio/*" : "video/*";
                mimeType = (mimeType == null || mimeType.equals(type)) ? type : "*/*";
            }
            PromoAds.shareFiles(getActivity(), paths, null, mimeType);
        } else if (item.getItemId() == R.id.property) {
            if (!isAlive())
                return true;
            if (selectedVideos == null || selectedVideos.size() == 0)
                return true;

            FragmentActivity activity = getActivity();

            // A single item opens the music or the general properties dialog depending on isAudio.
            // Several items open one summary dialog.
            if (selectedVideos.size() == 1) {
                VideoPlayListBean bean = selectedVideos.get(0);
                if (bean.isAudio) {
                    FileUtils.showMusicPropertiesDialog(activity, bean);

                } else {
                    FileUtils.showPropertiesDialog(activity, bean);
                }
            } else {
                //show multi item dialog

                int dirCount = 0;
                int fileCount = 0;
                long length = 0;
                if (selectedVideos != null) {
                    for (VideoPlayListBean bean : selectedVideos) {
                        if (bean.isAudio)
                            dirCount++;
                        else
                            fileCount++;
                        length += bean.size;
                    }
                }
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_property_mutil, null, false);
                TextView textView = (TextView) view.findViewById(R.id.value_contains);
                textView.setText(MediaUtils.buildCountText(getContext(), dirCount, fileCount));

                TextView sizeView = (TextView) view.findViewById(R.id.value_size);
                // Shows the formatted size next to the exact byte count with US grouping. A length
                // of 1234567 ends in "(1,234,567 bytes)".
                sizeView.setText(String.format(Locale.ENGLISH, "%s (%s bytes)", AppUtils.formatFileSize(length), NumberFormat.getNumberInstance(Locale.US).format(length)));

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.properties);
                builder.setView(view);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();

            }
        }
        return true;
    }

    /**
     * Drops the selected entries from the local list and redraws first. It then asks
     * PlayListManager to remove them from the stored playlist, passing the remaining list and the
     * toolbar for feedback.
     */
    private void deleteSelectedVideos() {
        if (adapter.selectedPaths == null || adapter.selectedPaths.size() == 0)
            return;
        ArrayList<VideoPlayListBean> videos = new ArrayList<>();
        for (int i = 0, len = videoList.size(); i < len; i++) {
            VideoPlayListBean bean = videoList.get(i);
            if (adapter.selectedPaths.contains(bean.path)) {
                videos.add(bean);
            }
        }
        if (videos.size() > 0) {
            videoList.removeAll(videos);
            adapter.notifyDataSetChanged();
            PlayListManager.getInstance().removeVideos(playList, videos, videoList, toolbar);
        }

    }

    /**
     * Delivered on the main thread, so removeVideo can touch videoList and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicDel(MusicDeleteEvent event) {
        removeVideo(event.path);
    }

    /**
     * Play events carrying a path go through the same removal as music deletes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDel(PlayEvent event) {
        removeVideo(event.path);
    }

    /**
     * Removes only the first entry with a matching path, then redraws and returns, so duplicates
     * of that path stay in the list. A null path or list is ignored.
     */
    private void removeVideo(String path) {
        if (null == videoList || path == null)
            return;
        for (Iterator<VideoPlayListBean> iterator = videoList.iterator(); iterator.hasNext(); ) {
            final VideoPlayListBean element = iterator.next();
            if (path.equals(element.path)) {
                iterator.remove();
                if (null != adapter)
                    adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FileUtils.logEvent("PlayListDetail");
    }

    @Override
    public boolean handleBackPress() {
        if (!adapter.selectMode)
            return false;
        exitSelectMode();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isAlive() && getActivity() instanceof FileExplorerActivity)
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(false);
    }

    /**
     * Outside select mode this rebuilds the toolbar from the cached scrollFraction with the same
     * 0.8 title rule as the scroll listener. In select mode it uses an opaque primaryColor, a
     * white title and the n_selected string filled with selectCount.
     */
    public void updateActionBar(boolean selectMode, int selectCount) {
        if (!selectMode) {
            // Calculate actionbar alpha according to recycle view scroll offset
            final int alpha = ((int) (scrollFraction * 255)) << 24;
            toolbar.setBackgroundColor((primaryColor & 0xffffff) | alpha);
            if (scrollFraction >= 0.8 && null != playList) {
                toolbar.setTitle(playList.name);
                toolbar.setTitleTextColor(0xffffff | alpha);
            } else
                toolbar.setTitle("");
            return;
        }
        toolbar.setBackgroundColor(primaryColor);
        toolbar.setTitleTextColor(0xffffffff);
        toolbar.setTitle(getResources().getString(player.videoplayer.xdplayer.R.string.n_selected, selectCount));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving select mode here resets the adapter selection and the toolbar menu before the
        // view is gone.
        if (adapter.selectMode)
            exitSelectMode();
    }

    /**
     * Swaps in the select-mode menu and turns the navigation icon into a close button that leaves
     * select mode. The menu listener is set again after the new menu is inflated.
     */
    private void enterSelectMode() {
        adapter.setSelectMode(true);
        toolbar.setNavigationIcon(R.drawable.ic_close_round);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.playlist_detail_select_mode);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Clears the adapter's selection before switching its mode off, then restores the back icon,
     * menu_more and the back navigation set up in onCreateView.
     */
    public void exitSelectMode() {
        adapter.clearSelection();
        adapter.setSelectMode(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_more);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setOnMenuItemClickListener(this);
    }


    public void refreshAdapter() {
        if (null != adapter)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PlaybackManager.getInstance().removeListener(dataListener);
    }

    /**
     * Only reacts to events for the playlist on screen. loadPlayList assigns a fresh list to
     * videoList, so clearing the adapter's old list does not empty the new one before the swap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemAdd(PlaylistAddEvent newItemEvent) {
        if (null != newItemEvent) {
            if (isAlive() && null != adapter && playList != null && playList.id == newItemEvent.playlistId) {
                loadPlayList(playList);
                if (adapter.videos != null)
                    adapter.videos.clear();
                adapter.videos = videoList;
                adapter.notifyDataSetChanged();
                if (adapter.updateListener != null)
                    ((PlayListDetailFragment) adapter.updateListener).refreshAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the matching request and result code pair is handled. The add message is shown only
        // if the fragment has been resumed, and the PlaylistAddEvent for this playlist makes
        // onItemAdd reload the list, so playList must be set here.
        if (requestCode == 4369 && resultCode == 4369) {
            if (data != null) {
                PlayListManager.AddPlayListResult result = data.getParcelableExtra("PlayListResult");
                if (resumed)
                    PlayListManager.getInstance().showAddMessage(result, ((SingleFragmentActivity) getActivity()).toolbar);
                EventBus.getDefault().post(new PlaylistAddEvent(playList.id));
            }

        }
    }


}
