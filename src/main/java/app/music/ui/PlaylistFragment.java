/*
 * Shows the user's playlists in a vertical list that starts with a create row and can hold one ad
 * row, and offers actions for each playlist. onCreateView builds the adapter and, for users
 * without ad removal, registers with the ad manager and takes an ad that has already loaded;
 * onAdLoaded later swaps in a new ad view and redraws. The adapter turns adapter positions into
 * playlist indexes by skipping the ad row and the header. The same arithmetic feeds the click
 * tags, the more-menu bottom sheet and its action listener. New playlists are built in
 * MusicSelectActivity and reported back through onActivityResult, while rename, delete and
 * PlaylistAddEvent redraw the list in place.
 */
package app.music.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdInstance;
import app.ads.AdListener;
import app.ads.HiderAdManager;
import app.ads.MusicListAd;
import app.billing.PurchaseController.PurchaseState;
import app.context.AppContext;
import app.context.SingleFragmentActivity;
import app.playlist.PlaylistDao;
import app.audio.player.PlaybackManager;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.MusicSelectActivity;
import com.bridania.xdplayer.content.PlayListManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.videoplayer.xdplayer.R;

import app.playlist2.AdViewHolder;
import app.playlist2.Analytics;
import app.playlist2.FileUtils;
import app.playlist2.MediaUtils;
import app.playlist2.events.PlaylistAddEvent;

public class PlaylistFragment extends BaseThemedFragment implements AdListener, SingleFragmentActivity.BackPressHandler {
    /**
     * View of the ad currently shown in the list, or null when there is none; the adapter checks
     * it for null to decide whether an extra row exists.
     */
    public View adView;
    /**
     * Adapter position of the ad row; the default 0 places the ad above the header row.
     */
    public int adPosition = 0;
    public RecyclerView recyclerView;
    public PlaylistAdapter adapter;
    /**
     * More-menu bottom sheet for one playlist, kept so moreClickListener can dismiss it once an
     * action is picked.
     */
    public BottomSheetDialog moreDialog;
    public BottomSheetDialog playlistDialog;
    /**
     * Billing state read from the host activity in onCreateView; its adRemoved flag decides the
     * title and whether any ad work happens, so later callbacks rely on it being set there.
     */
    public PurchaseState premiumStatus;

    /**
     * Handles the return from MusicSelectActivity started by the create dialog with request code
     * 1109; only result code 4369 with data counts as a created playlist, and the toolbar message
     * plus a redraw follow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1109:
                if (resultCode == 4369 && data != null) {
                    PlayListManager.AddPlayListResult result = data.getParcelableExtra("PlayListResult");
                    // The cast assumes the host is a SingleFragmentActivity, since its toolbar is
                    // where the add message is shown.
                    PlayListManager.getInstance().showAddMessage(result, (Toolbar) (((SingleFragmentActivity) getActivity()).toolbar));
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The casts here and below assume the host is a FileExplorerActivity, which owns both the
        // billing manager and the action bar setup.
        premiumStatus = ((FileExplorerActivity) getActivity()).billingManager.state;

        ((FileExplorerActivity) getActivity()).getSupportActionBar().setTitle(premiumStatus.adRemoved ? R.string.premium : R.string.playlist);
        ((FileExplorerActivity) getActivity()).getSupportActionBar().setCustomView(null);
        ((FileExplorerActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((FileExplorerActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        setHasOptionsMenu(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new PlaylistAdapter();
        // Stable ids come from getItemId, which keeps ids unique when the ad row shifts the rows
        // below it.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Users without ad removal listen for later ad loads and may adopt an ad that has already
        // loaded.
        if (!premiumStatus.adRemoved) {
            HiderAdManager.getDefaultInstance().listeners.add(this);

            // An ad that is not loaded yet is left alone; onAdLoaded will deliver it later through
            // the listener registered above.
            MusicListAd ad = HiderAdManager.getDefaultInstance().takeCurrentAd();
            if (ad != null && ad.isLoaded()) {
                adView = ad.adContainer;
                HiderAdManager adManager = HiderAdManager.getDefaultInstance();
                // When the taken ad is still the manager's current one, that reference is cleared
                // so the manager no longer holds it as current.
                if (ad == adManager.current) {
                    adManager.current = null;
                }
            }
        }
        return view;
    }

    /**
     * Undoes the ad setup of onCreateView: it stops listening for ad events and detaches the ad
     * view from its parent, so the view can be attached to another container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HiderAdManager.getDefaultInstance().listeners.remove(this);
        Views.removeFromParent(adView);
        adView = null;
    }

    @Override
    public void onAdFailedToLoad(AdInstance current) {
        refreshList();
    }

    /**
     * Ad-loaded callback: it casts the instance to MusicListAd, and a null ad clears adView, which
     * removes the ad row on the next redraw.
     */
    @Override
    public void onAdLoaded(AdInstance current) {
        MusicListAd ad = (MusicListAd) current;
        // Skipped when the fragment is no longer alive, so a late callback does not touch a
        // torn-down list.
        if (isAlive()) {
            adView = ad != null ? ad.adContainer : null;
            // The manager's current reference is cleared only after the ad has actually been
            // placed in the adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                HiderAdManager adManager = HiderAdManager.getDefaultInstance();
                if (ad == adManager.current) {
                    adManager.current = null;
                }
            }
        }
    }

    public void refreshList() {
    }

    /**
     * Clears the back handler set in onResume, so the activity no longer routes back presses to a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof SingleFragmentActivity) {
            SingleFragmentActivity singleFragmentActivity = (SingleFragmentActivity) getActivity();
            singleFragmentActivity.backHandler = null;
        }
    }

    @Override
    public void onResume() {
        // The static title marker is set before super.onResume so it is already in place when the
        // base class runs.
        FileExplorerActivity.lastTitle = "PlayListPage";
        super.onResume();
        if (getActivity() instanceof SingleFragmentActivity) {
            SingleFragmentActivity activity = (SingleFragmentActivity) getActivity();
            activity.backHandler = this;
        }
        // Shows the bottom tab bar again, since other screens may have hidden it.
        if (isAlive() && (getActivity() instanceof FileExplorerActivity)) {
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(false);
        }
        // Each resume asks for a fresh ad unless ads are removed; the result arrives in onAdLoaded
        // or onAdFailedToLoad.
        if (!premiumStatus.adRemoved) {
            HiderAdManager.getDefaultInstance().loadAd();
        }
    }

    /**
     * EventBus registration spans onAttach to onDestroy, so onItemAdd can fire while the view is
     * gone; it checks isAlive and a non-null adapter first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it redraws the RecyclerView after a playlist item was added
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemAdd(PlaylistAddEvent event) {
        if (event != null && isAlive()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FileUtils.logEvent("PlayListPage");
    }

    /**
     * Back is handled by finishing the whole host activity; it returns false only when there is no
     * activity, leaving the default behaviour.
     */
    @Override
    public boolean handleBackPress() {
        if (getActivity() == null) {
            return false;
        }
        getActivity().finish();
        return true;
    }

    /**
     * Adapter over the shared PlayListManager list: row 0 is the create header, playlists follow,
     * and an ad row is inserted at adPosition when adView is set. Counts are read live from the
     * manager, so it must be redrawn after the list changes.
     */
    public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * Padding of 11dp in pixels, applied only to the built-in favourite icon and reset to 0
         * for other covers, because recycled holders keep the padding of their last use.
         */
        public int iconPadding = FileUtils.dpToPx(getActivity(), 11.0f);

        /**
         * Type 2 is the ad row, 0 the header and 1 a playlist row. With an ad at 0, position 0 is
         * the ad, position 1 maps to 0 and becomes the header, and position 3 maps to 2 and
         * becomes a playlist row.
         */
        @Override
        public int getItemViewType(int position) {
            if (adView != null) {
                if (position == adPosition) {
                    return 2;
                } else if (position > adPosition) {
                    position--;
                }
            }

            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_add, parent, false);
                return new HeaderViewHolder(view);
            }
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_ad_container, parent, false);
                return new AdViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_play_list_item, parent, false);
            return new PlaylistViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header shows the playlist total, choosing the singular string for exactly one
            // playlist and the plural string otherwise, including zero.
            if (holder instanceof HeaderViewHolder) {
                int size = PlayListManager.getInstance().getPlayLists().size();
                ((HeaderViewHolder) holder).totalNum.setText(size == 1 ? getResources().getString(R.string._playlist, 1) :
                        getResources().getString(R.string._playlists, size));
            } else if (holder instanceof AdViewHolder) {
                AdViewHolder viewHolder = (AdViewHolder) holder;
                viewHolder.bindAdView(adView);
                // Returns early so the ad row gets no click listener and no tag.
                return;
            } else {
                // Removes the ad row from the position, leaving it header-relative, so playlist
                // index = position - 1. Example with the ad at 0: adapter position 2 becomes 1,
                // which reads playlist 0.
                if (adView != null && position > adPosition) {
                    position--;
                }
                PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
                PlayListManager.PlayListBean playList = PlayListManager.getInstance().getPlayLists().get(position - 1);
                // The default playlist gets a fixed localized title and icon instead of its stored
                // name and cover.
                if (playList.isDefault()) {
                    playlistViewHolder.cover.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    playlistViewHolder.title.setText(R.string.my_favorite);
                    playlistViewHolder.cover.setImageResource(R.drawable.ic_my_favorite_svg_green);
                } else {
                    playlistViewHolder.cover.setPadding(0, 0, 0, 0);
                    playlistViewHolder.title.setText(playList.name);
                    MediaUtils.loadPlaylistCover(getContext(), playList, playlistViewHolder.cover);
                }
                playlistViewHolder.subtitle.setText(MediaUtils.buildCountText(getContext(), playList.videoCount, playList.fileCount));
                // Both tags hold the header-relative position, not the adapter position; onClick
                // subtracts 1 from it to get the playlist index.
                playlistViewHolder.moreButton.setTag(position);
                playlistViewHolder.moreButton.setOnClickListener(this);
                holder.itemView.setTag(position);
            }
            holder.itemView.setOnClickListener(this);
        }

        /**
         * Counts the playlists plus the header, and one more for the ad row when an ad is shown.
         * Example: 2 playlists with an ad give 4 rows.
         */
        @Override
        public int getItemCount() {
            int size = PlayListManager.getInstance().getPlayLists().size() + 1; // with header
            if (size > 0 && adView != null && size >= adPosition) {
                size++;
            }
            return size;
        }

        /**
         * Ids stay unique when an ad is present. Example: 3 playlists with the ad at 0 give 5
         * rows; the ad gets id 4, the header id 0 and the playlist rows ids 1 to 3.
         */
        @Override
        public long getItemId(int position) {
            if (adView == null) {
                return position;
            }

            if (position < adPosition) {
                return position;
            }

            // the ad row takes the last id, the rows after it shift down by one
            if (position == adPosition) {
                return getItemCount() - 1;
            }

            return position - 1;
        }

        /**
         * One listener serves three cases, told apart by view id: the more button of a row, the
         * create control, and any other tagged row view, which opens its detail screen.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.more) {
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                int position = (int) tag;
                // Position 0 is the header, which has no playlist behind it.
                if (position == 0) {
                    return;
                }

                // Each menu entry is tagged with the zero-based playlist index that
                // moreClickListener reads back.
                PlayListManager.PlayListBean playList = PlayListManager.getInstance().getPlayLists().get(position - 1);
                View moreMenu = View.inflate(getActivity(), R.layout.playlist_frag_item_more, null);
                moreDialog = FileUtils.showBottomSheet(getActivity(), moreMenu, null);
                TextView title = (TextView) moreMenu.findViewById(R.id.title);
                if (playList.isDefault()) {
                    title.setText(R.string.my_favorite);
                } else {
                    title.setText(playList.name);
                }
                View playNext = moreMenu.findViewById(R.id.playNext);
                playNext.setTag(position - 1);
                playNext.setOnClickListener(moreClickListener);
                View addToPlaylist = moreMenu.findViewById(R.id.add_to_playlist);
                addToPlaylist.setTag(position - 1);
                addToPlaylist.setOnClickListener(moreClickListener);
                View addToQueue = moreMenu.findViewById(R.id.add_to_queue);
                addToQueue.setTag(position - 1);
                addToQueue.setOnClickListener(moreClickListener);

                View delete = moreMenu.findViewById(R.id.delete);
                // The default playlist can be neither deleted nor renamed, so those entries are
                // hidden; they still get their tag and listener.
                if (playList.isDefault()) {
                    delete.setVisibility(View.GONE);
                }
                delete.setTag(position - 1);
                delete.setOnClickListener(moreClickListener);

                View rename = moreMenu.findViewById(R.id.rename);
                if (playList.isDefault()) {
                    rename.setVisibility(View.GONE);
                }
                rename.setTag(position - 1);
                rename.setOnClickListener(moreClickListener);

                View shuffle = moreMenu.findViewById(R.id.shuffle);
                shuffle.setTag(position - 1);
                shuffle.setOnClickListener(moreClickListener);
            } else if (v.getId() == R.id.playlist_add) {
                Analytics.logEvent("PlayListPage", "Add");
                // Create dialog: the buttons are given null listeners in the builder and replaced
                // after show(), so the dialog only closes where those listeners call dismiss.
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.create_playlist);
                dialogBuilder.setView(R.layout.playlist_add_edittext_dialog);
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.setPositiveButton(R.string.create, null);
                final AlertDialog dialog = dialogBuilder.show();
                final AppCompatEditText nameField = (AppCompatEditText) dialog.findViewById(R.id.create_playlist);
                // Posting the keyboard request defers it until the field is attached to the dialog
                // window, where showSoftInput can take effect.
                nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            nameField.post(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(nameField, 0);
                                }
                            });
                        }
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against a tap that arrives after the fragment was torn down,
                        // since starting an activity needs a live fragment.
                        if (!isAlive()) {
                            return;
                        }
                        Analytics.logEvent("PlayListPage", "Add/Create");
                        Intent intent = new Intent(getActivity(), MusicSelectActivity.class);
                        intent.putExtra("playlist_name", nameField.getText().toString());
                        // The typed name goes to MusicSelectActivity, which picks the songs; the
                        // playlist result returns through onActivityResult under request code
                        // 1109.
                        startActivityForResult(intent, 1109);
                        dialog.dismiss();
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtils.toggleKeyboard(nameField, false);
                        dialog.dismiss();
                    }
                });
                nameField.requestFocus();
                // Create starts disabled, and the watcher keeps it enabled only while the field
                // holds text, so an empty name cannot be submitted.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                nameField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
                    }
                });
            } else {
                // Any other clicked view with a tag is a playlist row; a null tag, as on views
                // that were never tagged, is ignored.
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The tag is header-relative, so tag - 1 is the playlist index passed to the
                // detail fragment under the "_data" key.
                PlayListManager.PlayListBean playList = PlayListManager.getInstance().getPlayLists().get((int) tag - 1);
                Fragment fragment = new PlayListDetailFragment();
                Bundle data = new Bundle();
                data.putParcelable("_data", playList);
                fragment.setArguments(data);
                SingleFragmentActivity.addFragment(fm, fragment, true);
            }
        }

        /**
         * Handles the more-menu entries. It first closes the sheet, then reads the zero-based
         * playlist index from the tag and skips -1 or an empty list before dispatching on the view
         * id.
         */
        public View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
                final int position = (int) v.getTag();
                if (position != -1) {
                    final List<PlayListManager.PlayListBean> playLists = PlayListManager.getInstance().getPlayLists();
                    if (!playLists.isEmpty()) {
                        final PlayListManager.PlayListBean bean = playLists.get(position);
                        switch (v.getId()) {
                            // Play next adds the playlist's videos through addAndCount and shows
                            // the counts it returns; nothing happens when no playback manager
                            // exists or the videos fail to load.
                            case R.id.playNext:
                                Analytics.logEvent("PlayListPage", "PlayNext");
                                PlaybackManager playbackManager = PlaybackManager.getInstance();
                                if (playbackManager != null) {
                                    final ArrayList<VideoPlayListBean> playList = PlayListManager.getInstance().loadVideos(bean);
                                    if (playList != null) {
                                        PlayListManager.getInstance().syncRecentInfo(playList);
                                        Pair<Integer, Integer> counts = PlaybackManager.getInstance().addAndCount(playList);
                                        MediaUtils.showQueueToast(((SingleFragmentActivity) getActivity()).toolbar, counts);
                                    }
                                }
                                break;

                            case R.id.add_to_playlist:
                                Analytics.logEvent("PlayListPage", "AddToPlayList");
                                // Opens a second bottom sheet listing the playlists; the click
                                // listener receives the source index, and the sheet is kept in
                                // playlistDialog.
                                RecyclerView pickerList = new RecyclerView(getActivity(), null);
                                app.playlist2.PlaylistAdapter pickerAdapter = new app.playlist2.PlaylistAdapter(getActivity());
                                pickerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                pickerList.setAdapter(pickerAdapter);
                                pickerAdapter.clickListener = new PlaylistDialogClickListener(PlaylistFragment.this, position);
                                playlistDialog = FileUtils.showBottomSheet(getActivity(), pickerList, null);
                                break;

                            case R.id.add_to_queue:
                                Analytics.logEvent("PlayListPage", "AddToQueue");
                                PlaybackManager playbackManager1 = PlaybackManager.getInstance();
                                // Add to queue only appends when a playback list already exists,
                                // using appendAllCounted.
                                if (playbackManager1.playlist != null) {
                                    final ArrayList<VideoPlayListBean> playList = PlayListManager.getInstance().loadVideos(bean);
                                    if (playList != null) {
                                        PlayListManager.getInstance().syncRecentInfo(playList);
                                        Pair<Integer, Integer> counts = PlaybackManager.getInstance().appendAllCounted(playList);
                                        MediaUtils.showQueueToast(((SingleFragmentActivity) getActivity()).toolbar, counts);
                                    }
                                }
                                break;

                            case R.id.shuffle:
                                Analytics.logEvent("PlayListPage", "Shuffle");
                                // Shuffle loads the videos, records this playlist as current in
                                // MediaStore2, stores an int preference and starts playback under
                                // the playlist name.
                                final ArrayList<VideoPlayListBean> selection = PlayListManager.getInstance().loadVideos(bean);
                                if (selection != null) {
                                    PlayListManager.getInstance().syncRecentInfo(selection);
                                    app.storage.MediaStore2.currentPlayListId = bean.id;
                                    PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putInt("sKrMspmkr", 1).apply();
                                    PlaybackManager.getInstance().play(PlaylistFragment.this.getActivity(), selection, bean.name, -1);
                                }
                                break;

                            case R.id.rename:
                                Analytics.logEvent("PlayListPage", "Rename");
                                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                                dialogBuilder.setTitle(R.string.rename);
                                dialogBuilder.setView(R.layout.playlist_add_edittext_dialog);
                                dialogBuilder.setNegativeButton(R.string.cancel, null);
                                dialogBuilder.setPositiveButton(R.string.rename, null);
                                final AlertDialog dialog = dialogBuilder.show();
                                final AppCompatEditText text = (AppCompatEditText) dialog.findViewById(R.id.create_playlist);
                                // The name is filled in before the watcher is attached, so the
                                // Rename button stays disabled until the user edits the text.
                                text.setText(bean.name);
                                text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            text.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.showSoftInput(text, 0);
                                                }
                                            });
                                        }
                                    }
                                });
                                // Saves the new name into the bean and the database and redraws;
                                // an empty name just closes the dialog without changes.
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String name = text.getText().toString();
                                        if (!TextUtils.isEmpty(name)) {
                                            PlayListManager manager = PlayListManager.getInstance();
                                            if (bean != null) {
                                                bean.name = name;
                                                manager.database.savePlayList(bean);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                text.requestFocus();
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                text.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
                                    }
                                });
                                // The keyboard Go action does the same save as the Rename button,
                                // but only for a non-empty name; it returns false otherwise, so
                                // the field keeps its default handling.
                                text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                        if (actionId == EditorInfo.IME_ACTION_GO) {
                                            if (text.length() > 0) {
                                                PlayListManager manager = PlayListManager.getInstance();
                                                String name = text.getText().toString();
                                                if (bean != null) {
                                                    bean.name = name;
                                                    manager.database.savePlayList(bean);
                                                }
                                                adapter.notifyDataSetChanged();
                                                dialog.dismiss();
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                });
                                break;

                            case R.id.delete:
                                Analytics.logEvent("PlayListPage", "Delete");
                                final AlertDialog.Builder dBuilder = new AlertDialog.Builder(getActivity());
                                dBuilder.setTitle(R.string.delete_playlist_title);
                                // The confirmed delete checks that the bean is still in the
                                // manager's list, which ensureLoaded fills first. The database
                                // rows are removed only for an id other than -1, and the bean is
                                // then removed from memory.
                                dBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PlayListManager manager = PlayListManager.getInstance();
                                        manager.ensureLoaded();
                                        if (bean != null && manager.playLists.contains(bean)) {
                                            int id = bean.id;
                                            if (id != -1) {
                                                PlaylistDao dao = manager.database;
                                                // Sets the shared changed flag before the database
                                                // work starts.
                                                PlaylistDao.changed.set(true);
                                                SQLiteDatabase db = null;
                                                try {
                                                    db = dao.helper.getWritableDatabase();
                                                } catch (Exception e) {
                                                    // the database can't be opened, only the list in memory is updated
                                                }
                                                if (db != null) {
                                                    // remove the playlist and its entries together
                                                    try {
                                                        // Both deletes run in one transaction: if either
                                                        // throws, setTransactionSuccessful is skipped and
                                                        // endTransaction rolls both back.
                                                        db.beginTransaction();
                                                        db.delete("plist", "id=?", new String[]{String.valueOf(id)});
                                                        db.delete("pdata", "pid=?", new String[]{String.valueOf(id)});
                                                        db.setTransactionSuccessful();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        try {
                                                            // Calls endTransaction only while a transaction is
                                                            // open, which keeps a failed beginTransaction from
                                                            // causing a second error.
                                                            if (db.inTransaction()) {
                                                                db.endTransaction();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                            manager.playLists.remove(bean);
                                        }
                                        // The outer adapter is named because inside this dialog
                                        // listener a bare notifyDataSetChanged would not resolve
                                        // to it.
                                        PlaylistAdapter.this.notifyDataSetChanged();
                                    }
                                });
                                dBuilder.setNegativeButton(R.string.cancel, null);
                                dBuilder.show();
                                break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Holds the title, count subtitle, cover and more button of one playlist row, looked up once
     * per inflated row.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView cover;
        public AppCompatImageView moreButton;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            moreButton = (AppCompatImageView) itemView.findViewById(R.id.more);
        }
    }

    /**
     * Holds the total-count label of the create header row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView totalNum;

        public HeaderViewHolder(View view) {
            super(view);
            totalNum = (TextView) view.findViewById(R.id.total_num);
        }
    }
}
