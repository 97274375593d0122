/*
 * Fills an "add to playlist" list: a text header at position 0, a "create playlist" row at
 * position 1, then one row per playlist from the PlayListManager singleton. The view type depends
 * on position alone. Each playlist row reads its playlist from the manager at bind time, so the
 * manager's list must stay in step with the count the adapter last reported. Clicks on the create
 * row and the playlist rows go to one shared listener, which tells rows apart by the Integer
 * position stored as the row's tag.
 */
package app.playlist2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.xdplayer.content.PlayListManager;

import player.videoplayer.xdplayer.R;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Cover padding in pixels for the built-in icons, converted from 11dp once in the constructor.
     */
    public int iconPadding;
    /**
     * Set this before rows are bound; rows bound while it is null get no click handling.
     */
    public View.OnClickListener clickListener;

    public class CreatePlaylistHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;

        public CreatePlaylistHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.cover);
            this.title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public class PlaylistItemHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subtitle;

        public PlaylistItemHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.cover);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            // INVISIBLE hides the per-row menu button but keeps its space in the layout.
            itemView.findViewById(R.id.more).setVisibility(View.INVISIBLE);
        }
    }

    public class TextHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public TextHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView;
        }
    }

    public PlaylistAdapter(Context context) {
        this.context = context;
        this.iconPadding = FileUtils.dpToPx(context, 11.0f);
    }

    @Override
    public int getItemCount() {
        // Header row and "create playlist" row come before the playlists
        return PlayListManager.getInstance().getPlayLists().size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        // Position 1 is type 1, and every position from 2 on is type 2.
        return position != 1 ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            TextView headerView = new TextView(parent.getContext());
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            headerView.setAlpha(0.5f);
            // The header is indented 16dp on the left and 10dp on top; padding takes pixels, hence
            // the conversions.
            headerView.setPadding(FileUtils.dpToPx(parent.getContext(), 16.0f), FileUtils.dpToPx(parent.getContext(), 10.0f), 0, 0);
            headerView.setTextColor(ThemeUtils.resolveThemeColor(this.context, R.attr.homeTextColor));
            return new TextHolder(headerView);
        } else if (viewType == 1) {
            return new CreatePlaylistHolder(app.util.ViewInflater.inflate(parent, R.layout.dialog_sheet_add_playlist_header, parent, false));
        } else {
            return new PlaylistItemHolder(app.util.ViewInflater.inflate(parent, R.layout.music_play_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _viewHolder, int position) {
        if (_viewHolder instanceof TextHolder) {
            ((TextHolder) _viewHolder).text.setText(R.string.add_to_playlist);
        } else {
            if (_viewHolder instanceof CreatePlaylistHolder) {
                CreatePlaylistHolder viewHolder = (CreatePlaylistHolder) _viewHolder;
                viewHolder.title.setText(R.string.create_playlist);
                viewHolder.cover.setImageResource(R.drawable.ic_create_playlist);
                int p = this.iconPadding;
                viewHolder.cover.setPadding(p, p, p, p);
            } else {
                // Positions are offset by the two fixed rows, so with three playlists position 4
                // maps to list index 2.
                PlayListManager.PlayListBean playList = (PlayListManager.PlayListBean) PlayListManager.getInstance().getPlayLists().get(position - 2);
                // The default playlist shows as favorites with a padded built-in icon instead of a
                // loaded cover.
                if (playList.isDefault()) {
                    PlaylistItemHolder viewHolder2 = (PlaylistItemHolder) _viewHolder;
                    viewHolder2.title.setText(R.string.my_favorite);
                    int p2 = this.iconPadding;
                    viewHolder2.cover.setPadding(p2, p2, p2, p2);
                    viewHolder2.cover.setImageResource(R.drawable.ic_my_favorite_svg_green);
                } else {
                    PlaylistItemHolder viewHolder3 = (PlaylistItemHolder) _viewHolder;
                    viewHolder3.title.setText(playList.name);
                    // Padding is reset to zero because a recycled holder may still carry icon
                    // padding from an earlier favorites row.
                    viewHolder3.cover.setPadding(0, 0, 0, 0);
                    MediaUtils.loadPlaylistCover(this.context, playList, viewHolder3.cover);
                }
                PlaylistItemHolder viewHolder4 = (PlaylistItemHolder) _viewHolder;
                viewHolder4.subtitle.setText(MediaUtils.buildCountText(this.context, playList.videoCount, playList.fileCount));
            }
            // The header gets no tag or listener, so it is not clickable.
            _viewHolder.itemView.setTag(Integer.valueOf(position));
            _viewHolder.itemView.setOnClickListener(this.clickListener);
        }
    }
}
