/*
 * Fills a RecyclerView for one playlist's detail screen. Row 0 is an artwork header, row 1 is a
 * count, shuffle and add bar, and rows from 2 on are the playlist's items, or a single empty row
 * when there are none. Click handlers read the adapter position from a view tag and subtract 2 to
 * reach the index in videos. Select mode swaps per-row menus for checkboxes and tracks choices in
 * selectedPaths, reporting counts to the fragment. The more-menu, the playlist picker and
 * MenuClickListener share selectedPosition to know which item an action targets, and startPlayback
 * either launches PlayerActivity or hands a copy of the list to PlaybackManager.
 */
package app.playlist2;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.MusicSelectActivity;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.bridania.xdplayer.content.PlayListManager;
import com.bridania.xdplayer.widget.BarView;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ads.PromoAds;
import app.audio.player.PlaybackManager;
import app.context.AppContext;
import app.storage.MediaStore2;
import app.music.ui.PlayListDetailFragment;
import app.playlist.MusicLibrary;
import app.playlist2.thumbnail.VideoThumbnailDecoder;

import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.glide.transformations.BlurTransformation;

import player.videoplayer.xdplayer.R;

public class PlaylistDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * When true, item rows show checkboxes instead of the more button and the header hides shuffle
     * and add. Taps then toggle selection instead of playing.
     */
    public boolean selectMode;

    /**
     * Entering or leaving select mode always starts from an empty selection. clearSelection
     * already reports a count of 0, and the final updateActionBar call sends 0 again together with
     * the new mode. Both listener fields must hold a PlayListDetailFragment, since the empty
     * listener interfaces are reached only through that cast.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        SelectionListener listener;
        clearSelection();
        notifyDataSetChanged();
        if (updateListener != null) {
            ((PlayListDetailFragment) updateListener).refreshAdapter();
        }
        listener = selectionListener;
        if (listener != null) {
            ((PlayListDetailFragment) listener).updateActionBar(selectMode, 0);
        }
    }

    /**
     * Adds without a duplicate check. Callers either test selectedPaths first or, like
     * selectAllListener, clear it before adding. The fragment's action bar then gets the new
     * count.
     */
    public void select(String path) {
        selectedPaths.add(path);
        if (selectionListener != null) {
            ((PlayListDetailFragment) selectionListener).updateActionBar(selectMode, selectedPaths.size());
        }
    }

    /**
     * Removes one occurrence of the path if it is present. The count is reported even when nothing
     * was removed.
     */
    public void unselect(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        if (selectionListener != null) {
            ((PlayListDetailFragment) selectionListener).updateActionBar(selectMode, selectedPaths.size());
        }
    }

    public void clearSelection() {
        selectedPaths.clear();
        if (selectionListener != null) {
            ((PlayListDetailFragment) selectionListener).updateActionBar(selectMode, selectedPaths.size());
        }
    }

    private static final int TYPE_DETAIL_HEADER = 0;
    private static final int TYPE_COLLECTION_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_EMPTY = 3;

    public ArrayList<VideoPlayListBean> videos;
    public PlayListManager.PlayListBean playList;
    public Fragment fragment;
    public View.OnLongClickListener onItemLongClickListener;

    /**
     * selectedPaths has no initializer, so it is still null here and is always created. Field
     * initializers such as addToPlaylistListener have already run before this body.
     */
    public PlaylistDetailAdapter(Fragment f) {
        fragment = f;
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        // For example, five videos give 7 rows, with positions 2 to 6 mapping to videos 0 to 4.
        if (videos == null || videos.size() == 0) {
            return 3;  // Two header rows + empty view
        }
        return 2 + videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_DETAIL_HEADER;
        } else if (position == 1) {
            return TYPE_COLLECTION_HEADER;
        } else if (videos != null && videos.size() != 0) {
            return TYPE_ITEM;
        }
        return TYPE_EMPTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_DETAIL_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_detail_header,
                    parent, false);
            holder = new DetailHeaderViewHolder(view);
        } else if (viewType == TYPE_COLLECTION_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item_header,
                    parent, false);
            holder = new PlaylistHeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item,
                    parent, false);
            holder = new MusicItemViewHolder(view);
        } else { // video list is empty, only show empty view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout_playlist,
                    parent, false);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailHeaderViewHolder) {
            DetailHeaderViewHolder h = (DetailHeaderViewHolder)holder;
            // Only the first item decides the header art. No item gives two placeholder images. A
            // video gives a blurred placeholder background and a frame from its file. Audio uses
            // its album art for both views, blurred at radius 80 for the background.
            VideoPlayListBean bean = (videos == null || videos.isEmpty()) ? null : videos.get(0);
            if (bean == null) {
                DrawableTypeRequest<Integer> bgRequest = Glide.with(fragment.getActivity()).load(R.mipmap.banner_placeholder);
                bgRequest.placeholder(R.mipmap.banner_placeholder);
                bgRequest.centerCrop();
                bgRequest.bitmapTransform(new BlurTransformation(fragment.getActivity(), 80));
                bgRequest.into(h.headerBgView);
                DrawableTypeRequest<Integer> iconRequest = Glide.with(fragment.getActivity()).load(R.mipmap.default_music_bg);
                iconRequest.placeholder(R.mipmap.default_music_bg);
                iconRequest.centerCrop();
                iconRequest.into(h.headerIconView);
            } else if (!bean.isAudio) {
                DrawableTypeRequest<Integer> bgRequest = Glide.with(fragment.getActivity()).load(R.mipmap.banner_placeholder);
                bgRequest.placeholder(R.mipmap.banner_placeholder);
                bgRequest.centerCrop();
                bgRequest.bitmapTransform(new BlurTransformation(fragment.getActivity(), 80));
                bgRequest.into(h.headerBgView);
                BitmapTypeRequest<String> bg = Glide.with(fragment.getActivity()).load(bean.path).asBitmap();
                bg.centerCrop();
                // The decoder gets the path and duration so the icon is taken from the video file.
                // It is attached only when the request has a load provider.
                VideoThumbnailDecoder decoder = new VideoThumbnailDecoder(bean.path, fragment.getActivity(), bean.duration);
                bg.decoder(decoder);
                bg.into(h.headerIconView);
            } else {
                DrawableTypeRequest<String> bgRequest = Glide.with(fragment.getActivity()).load(MusicLibrary.albumArtUri(bean.albumId));
                bgRequest.placeholder(R.mipmap.banner_placeholder);
                bgRequest.centerCrop();
                bgRequest.bitmapTransform(new BlurTransformation(fragment.getActivity(), 80));
                bgRequest.into(h.headerBgView);
                DrawableTypeRequest<String> iconRequest = Glide.with(fragment.getActivity()).load(MusicLibrary.albumArtUri(bean.albumId));
                iconRequest.placeholder(R.mipmap.default_music_bg);
                iconRequest.centerCrop();
                iconRequest.into(h.headerIconView);
            }
            // The default playlist shows the localized favourites title instead of its stored
            // name.
            h.titleView.setText(playList.isDefault() ? fragment.getString(R.string.my_favorite) : playList.name);
            // The description shows only when both videoCount and fileCount are above zero.
            h.descView.setVisibility(playList.videoCount > 0 && playList.fileCount > 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof PlaylistHeaderViewHolder) {
            PlaylistHeaderViewHolder h = (PlaylistHeaderViewHolder)holder;
            // In select mode the shuffle and add views lose their listener and tag, so onClick
            // cannot act on them. They become INVISIBLE, so they still take up their space.
            if (selectMode) {
                h.shuffleZone.setOnClickListener(null);
                h.shuffleZone.setTag(null);
                h.shuffleZone.setVisibility(View.INVISIBLE);
                h.addItemView.setOnClickListener(null);
                h.addItemView.setTag(null);
                h.addItemView.setVisibility(View.INVISIBLE);

                h.countView.setText(videos != null ? videos.size() + "" : "0");
                h.selectAllCheckBox.setVisibility(View.VISIBLE);
                h.selectAllCheckBox.setOnClickListener(selectAllListener);
                // The select-all box is checked when the number of selected paths equals the
                // number of items, for example 4 of 4.
                h.selectAllCheckBox.setChecked(selectedPaths.size() == videos.size());
            } else {
                h.shuffleZone.setVisibility(View.VISIBLE);
                h.addItemView.setVisibility(View.VISIBLE);

                // Both views get tag 1, which the adapter's onClick takes as a header tap; the
                // view id then tells shuffle from add.
                h.shuffleZone.setOnClickListener(this);
                h.shuffleZone.setTag(position);
                h.addItemView.setOnClickListener(this);
                h.addItemView.setTag(position);

                h.countView.setText(videos != null ? videos.size() + "" : "0");
                h.selectAllCheckBox.setVisibility(View.GONE);
                h.selectAllCheckBox.setOnCheckedChangeListener(null);
            }
        } else if (holder instanceof EmptyViewHolder) {
            // empty viewholder
        } else {
            MusicItemViewHolder h = (MusicItemViewHolder)holder;
            // Item rows start at adapter position 2, so position 2 binds videos.get(0).
            VideoPlayListBean bean = videos.get(position - 2);

            // The row whose path equals PlaybackManager's path gets the accent colour and a
            // visible bar, animated while playing and paused otherwise. Every other row resets its
            // colour and bar, because holders are reused across positions.
            if (PlaybackManager.getInstance().path != null
                    && PlaybackManager.getInstance().path.equals(bean.path)) {
                h.titleView.setTextColor(ThemeUtils.resolveThemeColor(fragment.getActivity(), R.attr.colorAccentLight));
                h.barView.setVisibility(View.VISIBLE);
                if (PlaybackManager.getInstance().isPlaying()) {
                    h.barView.start();
                } else {
                    h.barView.paused = true;
                }
            } else {
                h.titleView.setTextColor(ThemeUtils.resolveThemeColor(fragment.getActivity(), R.attr.homeTextColor));
                h.barView.paused = true;
                h.barView.setVisibility(View.GONE);
            }

            // The rate badge shows only at a bitrate of 320 or more for a file that is not
            // lossless, and the type badge only for lossless files, so at most one shows. For
            // example, a lossless file at 900 shows only the type badge.
            h.rateView.setVisibility(bean.bitrate < 320 || MediaUtils.isLosslessFile(bean.path) ? View.GONE : View.VISIBLE);
            h.typeView.setVisibility(MediaUtils.isLosslessFile(bean.path) ? View.VISIBLE : View.GONE);
            // With either badge visible the title gets 32dp of end padding, otherwise none, so a
            // reused holder drops padding left from an earlier row.
            h.titleView.setPadding(0, 0,
                    h.rateView.getVisibility() == View.VISIBLE
                            || h.typeView.getVisibility() == View.VISIBLE ? FileUtils.dpToPx(fragment.getActivity(), 32) : 0, 0);

            h.titleView.setText(bean.name);
            h.artistView.setText(bean.artist);
            // In select mode the checkbox carries the adapter position for checkboxListener and
            // shows whether this path is selected. Outside select mode the more button carries
            // that position for moreButtonListener.
            if (selectMode) {
                h.moreButton.setTag(null);
                h.moreButton.setOnClickListener(null);
                h.moreButton.setVisibility(View.GONE);
                h.checkBox.setVisibility(View.VISIBLE);
                h.checkBox.setTag(position);
                h.checkBox.setChecked(selectedPaths.contains(bean.path));
                h.checkBox.setOnClickListener(checkboxListener);
            } else {
                h.moreButton.setTag(position);
                h.moreButton.setOnClickListener(moreButtonListener);
                h.moreButton.setVisibility(View.VISIBLE);
                h.checkBox.setVisibility(View.GONE);
                h.checkBox.setOnClickListener(null);
            }

            // The whole row also carries its adapter position, which onClick and longClickListener
            // read and reduce by 2.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Index into videos of the item a single-item action targets, with -1 meaning none.
     * MenuClickListener and PlaylistNameCallback use it when it is 0 or more and fall back to
     * selectedPaths otherwise.
     */
    public int selectedPosition = -1;
    /**
     * Both sheets are kept so that a later menu tap can dismiss them.
     */
    public BottomSheetDialog moreDialog;
    public BottomSheetDialog playlistDialog;
    public DataChangeListener updateListener;
    public SelectionListener selectionListener;

    /**
     * Paths checked in select mode, matched against each item's path. Two items with the same path
     * are therefore selected or unselected together.
     */
    public ArrayList<String> selectedPaths;

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // In select mode the long press is not consumed and nothing changes. Otherwise it
            // enters select mode without clearing earlier paths, records the pressed item as
            // selectedPosition, selects it and redraws. Finally it passes the view on to
            // onItemLongClickListener.
            if (selectMode) {
                return false;
            }
            selectMode = true;
            int position = (Integer)v.getTag() - 2;
            selectedPosition = position;
            select(videos.get(position).path);
            notifyDataSetChanged();
            if (updateListener != null) {
                ((PlayListDetailFragment) updateListener).refreshAdapter();
            }
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onLongClick(v);
            }
            return true;
        }
    };

    public View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof AppCompatCheckBox) {
                // Clearing first keeps select-all from adding duplicates, and an unchecked box
                // leaves nothing selected. Each select call reports a growing count, ending at the
                // item count.
                clearSelection();
                if (((AppCompatCheckBox)v).isChecked()) {
                    if (videos == null) {
                        return;
                    }
                    for (int i = 0; i < videos.size(); i++) {
                        select(videos.get(i).path);
                    }
                }
                notifyDataSetChanged();
            }
        }
    };

    public View.OnClickListener checkboxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // The tag holds the adapter position, so tag 3 gives videos.get(1). The box's
                // checked state after the click decides between select and unselect.
                int position = (Integer) v.getTag();
                String path = videos.get(position - 2).path;
                if (((AppCompatCheckBox)v).isChecked()) {
                    select(path);
                } else {
                    unselect(path);
                }
                notifyDataSetChanged();
            }
        }
    };

    public View.OnClickListener moreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // The item is recorded as selectedPosition so that "add to playlist" later knows
                // which item to add. The row's adapter-position tag is then copied onto each of
                // the six menu entries, so that menuItemListener finds the same item.
                int position = (Integer)v.getTag() - 2;
                selectedPosition = position;
                View view = View.inflate(fragment.getActivity(),
                        R.layout.detail_music_frag_item_more, null);
                moreDialog = FileUtils.showBottomSheet(fragment.getActivity(), view, null);
                TextView titleView = (TextView)view.findViewById(R.id.title);
                titleView.setText(videos.get(position).name);

                View playNextView = view.findViewById(R.id.playNext);
                playNextView.setTag(v.getTag());
                playNextView.setOnClickListener(menuItemListener);

                View addPlaylist = view.findViewById(R.id.add_to_playlist);
                addPlaylist.setTag(v.getTag());
                addPlaylist.setOnClickListener(menuItemListener);

                View addQueue = view.findViewById(R.id.add_to_queue);
                addQueue.setTag(v.getTag());
                addQueue.setOnClickListener(menuItemListener);

                View deleteView = view.findViewById(R.id.delete);
                deleteView.setTag(v.getTag());
                deleteView.setOnClickListener(menuItemListener);

                View shareView = view.findViewById(R.id.share);
                shareView.setTag(v.getTag());
                shareView.setOnClickListener(menuItemListener);

                View propertyView = view.findViewById(R.id.property);
                propertyView.setTag(v.getTag());
                propertyView.setOnClickListener(menuItemListener);
            }
        }
    };

    public View.OnClickListener menuItemListener = new View.OnClickListener() {
        void removeAndUpdate(VideoPlayListBean bean) {
            // The removal is persisted only when the item was actually in videos. PlayListManager
            // receives the playlist, the single removed item and the already shortened list.
            if (videos.remove(bean)) {
                PlayListManager.getInstance().removeVideos(playList, Collections.singletonList(bean), videos,
                        ((PlayListDetailFragment) fragment).toolbar);
                notifyDataSetChanged();
                if (updateListener != null) {
                    ((PlayListDetailFragment) updateListener).refreshAdapter();
                }
            }
        }

        String resStr(VideoPlayListBean bean, int res) {
            // Audio items always use the song-queue text, whatever res is, while video items
            // format res. Both pass a count of 1.
            return bean.isAudio ? fragment.getString(R.string.number_song_add_queue, 1)
                    : fragment.getString(res, 1);
        }

        @Override
        public void onClick(View v) {
            // The item menu closes before any action runs. The tag again holds the adapter
            // position, and 2 is subtracted to reach the item.
            if (moreDialog != null && moreDialog.isShowing()) {
                moreDialog.dismiss();
            }
            if (videos == null) {
                return;
            }
            int position = (Integer) v.getTag() - 2;
            VideoPlayListBean bean = videos.get(position);
            PlaybackManager manager = PlaybackManager.getInstance();
            switch (v.getId()) {
                case R.id.add_to_playlist: {
                    // Opens a second bottom sheet that lists playlists. A tap there goes to
                    // addToPlaylistListener, which relies on the selectedPosition stored by
                    // moreButtonListener. playlistDialog is kept so MenuClickListener can close
                    // it.
                    RecyclerView playlistSelect = new RecyclerView(fragment.getActivity(), null);
                    playlistSelect.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
                    PlaylistAdapter playlistAdapter = new PlaylistAdapter(fragment.getActivity());
                    playlistAdapter.clickListener = addToPlaylistListener;
                    playlistSelect.setAdapter(playlistAdapter);
                    playlistDialog = FileUtils.showBottomSheet(fragment.getActivity(), playlistSelect, null);
                    break;
                }
                case R.id.add_to_queue: {
                    // The hint appears only when the returned count is positive; a zero count
                    // shows nothing.
                    if (manager != null && manager.appendToPlaylist(bean) > 0) {
                        FileUtils.showHintPopup(((PlayListDetailFragment) fragment).toolbar, 0, 0,
                                resStr(bean, R.string.number_video_add_queue));
                    }
                    break;
                }
                case R.id.property: {
                    if (!bean.isAudio) {
                        FileUtils.showPropertiesDialog(fragment.getActivity(), bean);
                    } else {
                        FileUtils.showMusicPropertiesDialog(fragment.getActivity(), bean);
                    }
                    break;
                }
                case R.id.share: {
                    // Shares the single path, with an audio or video MIME wildcard chosen by the
                    // item's kind.
                    PromoAds.shareFiles(fragment.getActivity(), Collections.singleton(bean.path), null,
                            bean.isAudio ? "audio/*" : "video/*");
                    break;
                }
                case R.id.playNext: {
                    if (manager != null && manager.insertAfterCurrent(bean) > 0) {
                        FileUtils.showHintPopup(((PlayListDetailFragment) fragment).toolbar, 0, 0,
                                resStr(bean, R.string.number_video_add_queue));
                    }
                    break;
                }
                case R.id.delete: {
                    removeAndUpdate(bean);
                    break;
                }
            }
        }
    };

    /**
     * position is an index into videos, or negative for a random start. The playlist is recorded
     * as current in MediaStore2, then one of two routes is taken depending on the playlist's
     * counts.
     */
    public final void startPlayback(int position) {
        if (fragment instanceof PlayListDetailFragment) {
            MediaStore2.currentPlayListId = ((PlayListDetailFragment) fragment).playList.id;
        }
        String listName;
        if (playList.isDefault()) {
            listName = fragment.getString(R.string.my_favorite);
        } else {
            listName = playList.name;
        }
        // When videoCount is zero and fileCount is positive, PlaybackManager is stopped and
        // PlayerActivity starts with the chosen item, its details and a copy of the list. A
        // negative position picks a random index from 0 to size minus 1.
        if (playList.videoCount == 0 && playList.fileCount > 0) {
            PlaybackManager.getInstance().stop(fragment.getContext(), true);
            MediaStore2.currentPlayListId = playList.id;
            if (position < 0) {
                position = (int)(Math.random() * videos.size());
            }
            VideoPlayListBean bean = videos.get(position);
            Intent play = new Intent();
            play.setClass(fragment.getActivity(), PlayerActivity.class);
            play.putExtra("path", bean.path);
            play.putExtra("name", bean.name);
            play.putExtra("dbBeanEx", bean.exInfo);
            play.putExtra("dbBeanId", bean.dbBeanId);

            // A resume point is passed only when it is above zero and more than 5000 before the
            // end. With a duration of 60000, 30000 is passed but 56000 is not.
            if (bean.lastPosition > 0 && bean.lastPosition < bean.duration - 5000) {
                play.putExtra("seenTime", bean.lastPosition);
            }
            play.putExtra("playList", new ArrayList<>(videos));
            play.putExtra("listName", listName);
            FileExplorerActivity.startPlayerIntent(fragment, play, 0);
        } else {
            // Otherwise the player is released when fileCount is positive, and a copy of the list
            // goes to PlaybackManager.play. A negative position is sent as -1 after writing the
            // same preference flag that the shuffle tap sets.
            if (playList.fileCount > 0) {
                PlaybackManager.getInstance().releasePlayer();
            }
            MediaStore2.currentPlayListId = playList.id;
            if (position < 0) {
                PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                        .edit().putInt("sKrMspmkr", 1).apply();
                PlaybackManager.getInstance().play(fragment.getActivity(),
                        new ArrayList<>(videos), listName, -1);
            } else {
                PlaybackManager.getInstance().play(fragment.getActivity(),
                        new ArrayList<>(videos), listName, position);
            }
        }
    }

    /**
     * Built with this during field initialization. MenuClickListener reads adapter fields only
     * when it is clicked, which is after construction has finished.
     */
    public View.OnClickListener addToPlaylistListener = new MenuClickListener(this);

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            return;
        }
        // Header views carry tag 1 and item rows carry their adapter position. Header taps are
        // ignored in select mode.
        int pos = (Integer)v.getTag();
        if (pos == TYPE_COLLECTION_HEADER) {
            if (selectMode) {
                return;
            }
            if (v.getId() == R.id.shuffle_zone) {
                if (videos == null) {
                    return;
                }
                // The shuffle zone writes the preference flag and starts playback at a random
                // item. It then redraws so the playing row is highlighted.
                PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                        .edit().putInt("sKrMspmkr", 1).apply();
                startPlayback(-1);
                notifyDataSetChanged();
                if (updateListener != null) {
                    ((PlayListDetailFragment) updateListener).refreshAdapter();
                }
            } else {
                // The add view opens MusicSelectActivity with the current items and the playlist.
                // Its result returns to the fragment under request code 4369.
                Intent intent = new Intent(fragment.getActivity(), MusicSelectActivity.class);
                intent.putParcelableArrayListExtra("curData", videos);
                intent.putExtra("playListData", playList);
                fragment.startActivityForResult(intent, 4369);
            }
        } else {
            // Item rows follow the two header rows
            if (selectMode) {
                // In select mode a tap toggles the item's path; otherwise playback starts from
                // that item. For example, tag 4 plays videos.get(2).
                String path = videos.get(pos - 2).path;
                if (selectedPaths.contains(path)) {
                    unselect(path);
                } else {
                    select(path);
                }
            } else {
                startPlayback(pos - 2);
            }
            notifyDataSetChanged();
            if (updateListener != null) {
                ((PlayListDetailFragment) updateListener).refreshAdapter();
            }
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one item row. They are looked up once per inflated view and reused on
     * every bind.
     */
    public class MusicItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView artistView;
        public AppCompatImageView moreButton;
        public AppCompatCheckBox checkBox;
        public BarView barView;
        public View rateView;
        public View typeView;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.music_name);
            artistView = (TextView) itemView.findViewById(R.id.artist);
            moreButton = (AppCompatImageView) itemView.findViewById(R.id.more);
            checkBox = (AppCompatCheckBox)itemView.findViewById(R.id.checkbox);
            barView = (BarView) itemView.findViewById(R.id.barview);
            rateView = itemView.findViewById(R.id.rate);
            typeView = itemView.findViewById(R.id.type);
        }
    }

    /**
     * Holds the artwork, title and description views of header row 0.
     */
    public class DetailHeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView headerBgView;
        public ImageView headerIconView;
        public TextView titleView;
        public View descView;
        public DetailHeaderViewHolder(View itemView) {
            super(itemView);
            headerBgView = (ImageView) itemView.findViewById(R.id.header_bg);
            headerIconView = (ImageView) itemView.findViewById(R.id.header_icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Holds the count, add, shuffle and select-all views of header row 1.
     */
    public class PlaylistHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView countView;
        public View addItemView;
        public View shuffleZone;
        public AppCompatCheckBox selectAllCheckBox;
        public PlaylistHeaderViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.count);
            addItemView = (View) itemView.findViewById(R.id.add_item);
            shuffleZone = (View) itemView.findViewById(R.id.shuffle_zone);
            selectAllCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.select_all);
        }
    }

    /**
     * An implementation set as updateListener must also be a PlayListDetailFragment, because
     * refreshAdapter is reached only through that cast.
     */
    public interface DataChangeListener {
    }

    /**
     * An implementation set as selectionListener must also be a PlayListDetailFragment, because
     * updateActionBar is reached only through that cast.
     */
    public interface SelectionListener {
    }
}
