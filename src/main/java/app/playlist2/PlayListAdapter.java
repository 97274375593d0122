/*
 * Shows the playback manager's playlist as rows in a RecyclerView. The row whose path equals the
 * manager's current path is tinted with the accent colour and shows an animated BarView. playList
 * is the same list object as manager.playlist, so removing a row also changes the manager's queue.
 * A click on a close button removes that row and moves playback forward if the removed row was
 * playing; a click on a row plays it. A press on the drag handle starts a drag through
 * itemTouchHelper, which callers must assign.
 */
package app.playlist2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.widget.BarView;

import java.util.ArrayList;

import app.audio.player.PlaybackManager;
import app.playlist.PlayListDialog;
import app.util.ViewInflater;
import player.videoplayer.xdplayer.R;

public class PlayListAdapter extends RecyclerView.Adapter implements View.OnClickListener, View
        .OnTouchListener{

    public Context context;
    public ArrayList<VideoPlayListBean> playList;
    public ItemTouchHelper itemTouchHelper;
    public PlayListListener listener;

    /**
     * If there is no manager, playList stays null and getItemCount reports 0 rows.
     */
    public PlayListAdapter(Context context){
        PlaybackManager manager = PlaybackManager.getInstance();
        if(null != manager){
            playList = manager.playlist;
        }
        this.context = context;
    }

    public interface PlayListListener{

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        PlayListViewHolder holder = new PlayListViewHolder(ViewInflater.inflate(parent, R.layout.music_pop_play_list_item,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlayListViewHolder viewHolder = (PlayListViewHolder) holder;
        // A row is treated as current only when the manager has a path and it equals this row's
        // path; every other row is reset, because recycled holders may keep an earlier highlight.
        if (PlaybackManager.getInstance().path != null && PlaybackManager.getInstance().path.equals(playList.get(position).path)) {
            viewHolder.barView.setVisibility(View.VISIBLE);
            if (PlaybackManager.getInstance().isPlaying()) {
                viewHolder.barView.start();
            } else {
                // A current row that is not playing keeps its bar visible but marked paused
                // instead of animating.
                viewHolder.barView.paused = true;
            }
            viewHolder.musicName.setTextColor(ThemeUtils.resolveThemeColor(context, R.attr.colorAccentLight));
        } else {
            viewHolder.musicName.setTextColor(ThemeUtils.resolveThemeColor(context, R.attr.homeTextColor));
            viewHolder.barView.paused = true;
            viewHolder.barView.setVisibility(View.GONE);
        }
        viewHolder.musicName.setText(playList.get(position).name);
        // Positions are stored as tags so onClick can find the row; the drag handle gets the
        // holder itself, which startDrag needs.
        viewHolder.closeButton.setTag(position);
        viewHolder.closeButton.setOnClickListener(this);
        viewHolder.dragHandle.setOnTouchListener(this);
        viewHolder.dragHandle.setTag(viewHolder);
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(this);

    }

    @Override
    public int getItemCount(){
        if(null == playList){
            return 0;
        }
        return playList.size();
    }

    @Override
    public void onClick(View v) {
        PlaybackManager manager = PlaybackManager.getInstance();
        switch (v.getId()){
            case R.id.music_item_close:
                // Rows are removed only while the manager has a current path.
                if(manager.path != null){
                    if(manager.path.equals(playList.get((int) v.getTag()).path)){
                        if(playList.size() > 1){
                            // When the playing row is closed, the next row plays, wrapping to the
                            // start: in a 3-item list, closing playing index 2 plays index 0, and
                            // closing playing index 1 plays index 2. Closing the only item stops
                            // playback.
                            if((int) v.getTag() == playList.size() - 1){
                                manager.play(v.getContext(),
                                        manager.playlist,
                                        manager.listName,
                                        0);
                            }else {
                                manager.play(v.getContext(),
                                        manager.playlist,
                                        manager.listName,
                                        (int) v.getTag() + 1);
                            }
                        }else{
                            manager.stop(v.getContext(), true);
                        }
                    }
                    // Removal happens after any playback switch, then the manager recomputes its
                    // current index against the shortened shared list.
                    playList.remove(playList.get((int) v.getTag()));
                    manager.updateCurrentIndex();
                    notifyDataSetChanged();
                    if(null != listener){
                        ((Integer) v.getTag()).intValue();
                        ((PlayListDialog) listener).refresh();
                    }
                }
                break;
            default:
                // Any other clicked view is a row, whose tag holds its position; speed is set
                // before that index plays, and all rows rebind to move the highlight.
                manager.speed = 10;
                manager.playIndex((Integer) v.getTag());
                notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN on the drag handle starts a drag; every touch event is reported as
        // handled whether or not a drag began.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()){
                case R.id.drag_handle:
                    if (v.getTag() instanceof PlayListViewHolder){
                        if (null != itemTouchHelper) {
                            // startDrag logs and returns when dragging is not enabled or the
                            // holder is not a child of the helper's RecyclerView.
                            RecyclerView.ViewHolder holder = (PlayListViewHolder) v.getTag();
                            itemTouchHelper.startDrag(holder);
                            return true;
                        }
                    }
                default: return true;
            }

        }
        return true;
    }

    /**
     * Holds the row's name text, close button, drag handle and bar view, looked up once when the
     * row is inflated.
     */
    public class PlayListViewHolder extends RecyclerView.ViewHolder {
        public TextView musicName;
        public View closeButton;
        public View dragHandle;
        public BarView barView;

        public PlayListViewHolder(View itemView) {
            super(itemView);
            musicName = (TextView) itemView.findViewById(R.id.music_name);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            closeButton = itemView.findViewById(R.id.music_item_close);
            barView = (BarView) itemView.findViewById(R.id.barview);

        }
    }
}
