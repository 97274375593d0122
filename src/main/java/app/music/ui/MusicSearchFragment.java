/*
 * Search panel for music files. It lists matching songs, highlights the query inside each title,
 * and lets the user play a result or open an action sheet for one song. Tapping a result finds its
 * path in queueList and plays a copy of that list from that position. The action sheet instead
 * resolves the tapped file to a queue entry, stores it in bean, and runs play next, add to queue,
 * add to playlist, delete, share, properties or edit on it. The fragment listens to
 * PlaybackManager from onCreate to onDestroy and to EventBus from onAttach to onDetach. It redraws
 * rows on play or pause and drops deleted songs from songs before filtering again.
 */
package app.music.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.PromoAds;
import app.context.AppContext;
import app.context.SingleFragmentActivity;
import app.audio.player.PlaybackManager;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.widget.BarView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.playlist2.Analytics;
import app.playlist2.AppUtils;
import app.playlist2.events.MusicDeleteEvent;
import app.playlist2.ListBaseAdapter;
import app.playlist2.MediaUtils;
import app.playlist2.PlaylistAdapter;
import app.playlist2.ThemeUtils;
import app.playlist2.FileUtils;
import app.playlist2.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.videoplayer.xdplayer.R;

public class MusicSearchFragment extends SearchPanelFragment {
    /**
     * Source list that onMusicDel prunes when a deleted-file event arrives.
     */
    public ArrayList<MediaFileInfo> songs;
    public SearchResultAdapter adapter;
    public BottomSheetDialog moreMenuDialog;
    public BottomSheetDialog addToPlaylistDialog;
    /**
     * Queue entry last chosen in the action sheet. The delete confirmation and
     * PlaylistMenuClickListener read it later, so it must be set before either runs.
     */
    public VideoPlayListBean bean;
    /**
     * Entries used to map a tapped file to a playable bean by path. onItemClick iterates it
     * directly, so it must be set before a result is tapped.
     */
    public ArrayList<VideoPlayListBean> queueList;

    @Override
    public BaseAdapter createAdapter() {
        // Created once and then reused, so every call returns the same adapter that the player
        // listener and click handlers refresh.
        if (adapter == null)
            adapter = new SearchResultAdapter();
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so row play indicators follow the player only
        // for the fragment's lifetime.
        PlaybackManager.getInstance().addListener(playerListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a tag are ignored.
        if (view.getTag() == null) {
            return;
        }
        if (view.getTag() instanceof MediaFileInfo) {

            MediaFileInfo mf = (MediaFileInfo) view.getTag();
            PlaybackManager player = PlaybackManager.getInstance();

            if (player != null) {

                // The loop does not stop at the first match. pos ends at the last queue entry with
                // the tapped path, or stays 0 if none matches. For example, paths [a, b, a] and a
                // tap on a give pos = 2.
                int pos = 0;
                for (int i = 0; i < queueList.size(); i++) {
                    if (mf.path.equals(queueList.get(i).path)) {
                        pos = i;
                    }
                }

                // The player gets its own copy, so later changes to queueList do not alter the
                // list being played.
                ArrayList<VideoPlayListBean> yacSong3 = new ArrayList<>(queueList);
                app.storage.MediaStore2.currentPlayListId = -1;
                player.play(getActivity(), yacSong3, getResources().getString(R.string.playing_queue), pos);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // Playing a result also saves the current query to search history.
                addHistory(adapter.query.toString(), true);
            }
        } else {
            // Tags that are not media files go to the base panel's handling.
            super.onItemClick(parent, view, position, id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicDel(MusicDeleteEvent event) {
        // Removes only the first entry with the deleted path. Entries whose path is null are
        // skipped.
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).path != null && songs.get(i).path.equals(event.path)) {
                songs.remove(i);
                break;
            }
        }
        // Filters again only while the search box holds text, so an empty query leaves the view
        // unchanged.
        if (!TextUtils.isEmpty(searchEditText.getText()))
            filterResults(searchEditText.getText().toString());
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registration lasts from attach to detach, so MusicDeleteEvent posts reach onMusicDel on
        // the main thread only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the listener registration made in onCreate.
        PlaybackManager.getInstance().removeListener(playerListener);
        super.onDestroy();
    }

    public class SearchResultAdapter extends ListBaseAdapter implements View.OnClickListener {
        /**
         * Resolved once when the adapter is built, so the fragment must have an activity at that
         * time.
         */
        public int highlightColor = ThemeUtils.resolveThemeColor(getActivity(), R.attr.colorAccentLight);
        /**
         * Current search text. It drives title highlighting and is the text saved to search
         * history.
         */
        public CharSequence query;

        @Override
        public View createItemView(Object o, int position) {
            MediaFileInfo mf = (MediaFileInfo) o;
            // Every item inflates a new row; no view is recycled.
            ViewHolder holder = new ViewHolder(View.inflate(getActivity(), R.layout.music_item, null));
            TextView textView;
            String name = mf.name;

            // Matching is case-insensitive because both sides are lower-cased. Highlighting
            // happens only when the query is non-empty and occurs in the name.
            if (!TextUtils.isEmpty(query) && name.toLowerCase().contains(query.toString().toLowerCase())) {
                ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                SpannableString spannableString = new SpannableString(name);
                // s and e hold the same first-match index, so the span covers exactly the query's
                // length from there. For example, name "Blue Night" and query "nig" give s = 5 and
                // a span from 5 to 8, over "Nig".
                int s = name.toLowerCase().indexOf(query.toString().toLowerCase());
                int e = name.toLowerCase().indexOf(query.toString().toLowerCase());
                spannableString.setSpan(span, s, query.length() + e, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textView = holder.findTextView(R.id.music_name);
                textView.setText(spannableString);
            } else {
                textView = holder.findTextView(R.id.music_name);
                textView.setText(name + "");
            }
            // The bar indicator shows only on the row whose path equals the player's current path.
            // It animates while playing and is marked paused otherwise. All other rows get a
            // paused, hidden bar.
            if (PlaybackManager.getInstance().path != null && PlaybackManager.getInstance().path.equals(mf.path)) {
                holder.findCachedView(R.id.barview).setVisibility(View.VISIBLE);
                if (PlaybackManager.getInstance().isPlaying()) {
                    ((BarView) holder.findCachedView(R.id.barview)).start();
                } else {
                    ((BarView) holder.findCachedView(R.id.barview)).paused = true;
                }

            } else {
                ((BarView) holder.findCachedView(R.id.barview)).paused = true;
                holder.findCachedView(R.id.barview).setVisibility(View.GONE);
            }
            holder.findTextView(R.id.artist).setText(mf.musicInfo.artist);
            // The bitrate badge shows for 320 or more only when the file is not lossless, and the
            // type badge only for lossless files, so at most one badge is visible.
            holder.findCachedView(R.id.rate).setVisibility(mf.musicInfo.bitrate >= 320 && !MediaUtils.isLosslessFile(mf.path) ? View.VISIBLE : View.GONE);


            holder.findCachedView(R.id.type).setVisibility(MediaUtils.isLosslessFile(mf.path) ? View.VISIBLE : View.GONE);
            // When either badge is visible, the title gets 32 dp of right padding so the text does
            // not run under the badge.
            holder.findTextView(R.id.music_name).setPadding(0, 0, holder.findCachedView(R.id.rate).getVisibility() == View.VISIBLE || holder.findCachedView(R.id.type).getVisibility() == View.VISIBLE ? FileUtils.dpToPx(getActivity(), 32) : 0, 0);

            // The more button and the row root both carry the MediaFileInfo. onItemClick reads the
            // root's tag and onClick reads the button's tag.
            holder.findCachedView(R.id.more).setOnClickListener(this);
            holder.findCachedView(R.id.more).setTag(mf);
            holder.root.setTag(mf);
            return holder.root;
        }

        /**
         * Opens the action sheet for the tapped song. It hides the soft keyboard, inflates the
         * menu, and gives each action view the same MediaFileInfo tag and the shared
         * moreClickListener.
         */
        @Override
        public void onClick(View v) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

            MediaFileInfo mediaFile = (MediaFileInfo) v.getTag();
            View inflate = View.inflate(getActivity(), R.layout.music_frag_item_more, null);
            // Stored in moreMenuDialog so moreClickListener can dismiss it before acting.
            moreMenuDialog = FileUtils.showBottomSheet(getActivity(), inflate, null);
            ((TextView) inflate.findViewById(R.id.title)).setText(mediaFile.name);
            View playNext = inflate.findViewById(R.id.playNext);
            playNext.setTag(v.getTag());
            playNext.setOnClickListener(moreClickListener);
            View addToPlaylist = inflate.findViewById(R.id.add_to_playlist);
            addToPlaylist.setTag(v.getTag());
            addToPlaylist.setOnClickListener(moreClickListener);
            View addToQueue = inflate.findViewById(R.id.add_to_queue);
            addToQueue.setTag(v.getTag());
            addToQueue.setOnClickListener(moreClickListener);
            View delete = inflate.findViewById(R.id.delete);
            delete.setTag(v.getTag());
            delete.setOnClickListener(moreClickListener);
            View share = inflate.findViewById(R.id.share);
            share.setTag(v.getTag());
            share.setOnClickListener(moreClickListener);
            View prop = inflate.findViewById(R.id.property);
            prop.setTag(v.getTag());
            prop.setOnClickListener(moreClickListener);
            View edit = inflate.findViewById(R.id.edit);
            // Edit is hidden only when ads were removed and the first app in PromoAds.packageNames
            // is not enabled. In every other case it is wired like the other actions.
            boolean premium = FileUtils.getPrefBoolean("adRemoved", false);
            if (premium && !AppUtils.isAppEnabled(AppContext.application, PromoAds.packageNames[0])) {
                edit.setVisibility(View.GONE);
            } else {
                edit.setTag(v.getTag());
                edit.setOnClickListener(moreClickListener);
            }
        }

        /**
         * One shared handler for all actions in the sheet. It closes the sheet first, then
         * dispatches on the view id.
         */
        public View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = moreMenuDialog;
                if (dialog != null && dialog.isShowing()) {
                    moreMenuDialog.dismiss();
                }
                if (v.getTag() == null)
                    return;
                // Any tagged action saves the current query to history, even if no queue entry
                // matches below.
                if (query != null)
                    addHistory(query.toString(), true);

                // Find the queue entry that belongs to the tapped file
                MediaFileInfo mediaFile = (MediaFileInfo) v.getTag();
                VideoPlayListBean bean = null;
                // Takes the first queue entry whose path matches. If queueList is null or nothing
                // matches, bean stays null and no action runs.
                if (queueList != null && mediaFile != null) {
                    for (int i = 0; i < queueList.size(); i++) {
                        if (queueList.get(i).path.equals(mediaFile.path)) {
                            bean = queueList.get(i);
                            break;
                        }
                    }
                }
                if (bean != null) {
                    // Copied into the fragment field because the delete confirmation and the
                    // playlist picker run later and read it from there.
                    MusicSearchFragment.this.bean = bean;
                    PlaybackManager player = PlaybackManager.getInstance();
                    int number;
                    switch (v.getId()) {
                        case R.id.playNext:
                            if (player != null) {
                                // A hint appears only when the player reports at least one
                                // inserted item. The message is formatted with 1 and uses song or
                                // video wording depending on isAudio.
                                int count = player.insertAfterCurrent(bean);
                                if (count > 0) {
                                    number = bean.isAudio ? R.string.number_song_add_queue : R.string.number_video_add_queue;
                                    FileUtils.showHintPopup(((SingleFragmentActivity) getActivity()).toolbar, 0, 0, getString(number, 1));
                                }
                            }
                            break;
                        case R.id.add_to_playlist:
                            showAddToPlaylistDialog();
                            break;
                        case R.id.add_to_queue:
                            if (player != null) {
                                // Works like play next, except the entry is appended to the
                                // playlist.
                                int count = player.appendToPlaylist(bean);
                                if (count > 0) {
                                    number = bean.isAudio ? R.string.number_song_add_queue : R.string.number_video_add_queue;
                                    FileUtils.showHintPopup(((SingleFragmentActivity) getActivity()).toolbar, 0, 0, getString(number, 1));
                                }
                            }
                            break;
                        case R.id.delete:
                            // Holds the one path to delete once the user confirms.
                            final ArrayList<String> list = new ArrayList<>();
                            AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());

                            dialog1.setTitle(R.string.delete_from_device);
                            dialog1.setMessage(R.string.song_delete_permanently);
                            dialog1.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    PlaybackManager player = PlaybackManager.getInstance();
                                    // If the file to delete is the one playing, playback moves on
                                    // first. When there is no next item, the player stops if its
                                    // playlist is empty, and otherwise restarts the playlist from
                                    // index 0.
                                    if (player != null && player.path != null
                                            && player.path.equals(MusicSearchFragment.this.bean.path)) {
                                        String f = player.path;
                                        if (!player.playNext()) {
                                            if (player.playlist == null || player.playlist.size() == 0) {
                                                player.stop(getActivity(), true);
                                            } else {
                                                player.play(getActivity(), player.playlist, getString(R.string.playing_queue), 0);
                                            }
                                        }
                                        // The path saved before advancing is the one deleted; by
                                        // the check above it equals bean.path.
                                        list.add(f);
                                    } else
                                        list.add(MusicSearchFragment.this.bean.path);
                                    // deleteFiles receives exactly one path in either branch.
                                    deleteFiles(list);
                                }
                            });
                            dialog1.setNegativeButton(R.string.cancel, null);
                            dialog1.show();
                            break;
                        case R.id.share:
                            // Shares only this file's path, with no folder set, as audio.
                            PromoAds.shareFiles(getActivity(), Collections.singleton(bean.path), null, "audio/*");
                            break;
                        case R.id.property:
                            FileUtils.showMusicPropertiesDialog(getActivity(), bean);
                            break;
                        case R.id.edit:
                            Analytics.logEvent("MusicSearch", "Edit");
                            PromoAds.openAudioCutter(getActivity(), bean);
                            break;
                    }
                }
            }
        };
    }

    /**
     * Shows a bottom sheet that lists playlists. Taps go to a PlaylistMenuClickListener bound to
     * this fragment, which reads bean and dismisses addToPlaylistDialog.
     */
    public void showAddToPlaylistDialog() {
        RecyclerView view = new RecyclerView(getActivity(), null);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        PlaylistAdapter adapter = new PlaylistAdapter(getActivity());
        adapter.clickListener = new PlaylistMenuClickListener(this);
        view.setAdapter(adapter);
        addToPlaylistDialog = FileUtils.showBottomSheet(getActivity(), view, null);
    }



    /**
     * Refreshes the result list on play and pause so the bar indicator drawn in createItemView
     * follows the player. Ticks and stops leave the list alone, and wantsUpdates returns false.
     */
    public PlaybackManager.StateListener playerListener = new PlaybackManager.StateListener() {
        @Override
        public void onPlaying() {
            // Skipped when the fragment is not alive or no adapter exists yet.
            if (isAlive() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTick2(long timeMillis) {

        }

        @Override
        public void onPaused() {
            if (isAlive() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStopped() {

        }

        @Override
        public boolean wantsUpdates() {
            return false;
        }
    };

}
