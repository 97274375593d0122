/*
 * Builds and drives the play queue bottom sheet: a drag-reorderable list of the PlaybackManager
 * queue, a count of queued items and a button that cycles the repeat mode. The constructor
 * inflates the views and wires the drag helper once. show2 reads the current mode and count, sizes
 * a PlayerBottomSheet for the orientation, shows it and then scrolls toward the playing item. Drag
 * moves and mode changes are written to PlaybackManager and announced on EventBus.
 */
package app.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import app.audio.player.PlaybackManager;
import app.context.AppContext;
import app.player.page.PlayerBottomSheet;
import app.playlist2.Analytics;
import app.playlist2.FileUtils;
import app.playlist2.PlayListAdapter;
import common.PlayerEvents;

import player.videoplayer.xdplayer.R;

public class PlayListDialog implements View.OnClickListener, PlayListAdapter.PlayListListener {

    public AppCompatImageView shuffleButton;
    public View contentView;
    public Activity activity;
    public PlayerBottomSheet dialog;
    /**
     * Copy of PlaybackManager.mode taken in show2 and advanced by the mode button; values 0 to 3
     * as listed at updateRepeatIcon.
     */
    public int repeatMode;
    public TextView countView;
    public TextView repeatHint;
    public RecyclerView recyclerView;
    public PlayListAdapter adapter;

    public PlayListDialog(Activity activity) {
        this.activity = activity;
        this.contentView = View.inflate(activity, R.layout.music_play_lists, null);
        // In landscape the content is at least as tall as the shorter screen side.
        if (activity.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE) {
            contentView.setMinimumHeight(Math.min(FileUtils.getScreenHeight(activity),
                                                  FileUtils.getScreenWidth(activity)));
        }
        recyclerView = contentView.findViewById(R.id.play_recycle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new PlayListAdapter(this.activity);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        contentView.findViewById(R.id.play_list_close).setOnClickListener(this);
        countView = contentView.findViewById(R.id.play_list_count);
        repeatHint = contentView.findViewById(R.id.loop_hint);
        shuffleButton = contentView.findViewById(R.id.shuffle_play);
        contentView.findViewById(R.id.shuffle_play).setOnClickListener(this);
        // Drag-only helper: up and down moves are allowed and the swipe directions are zero, so
        // onSwiped is never reached.
        ItemTouchHelper helper =
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder source,
                                  @NonNull RecyclerView.ViewHolder target) {
                PlaybackManager playerManager = PlaybackManager.getInstance();
                // Dropping onto the end row moves the item down by one, so the end row's own
                // position is never passed to moveTo.
                // The manager's order changes before the adapter is told, so rows rebound by the
                // move read the new order. Every queue row is a PlayListViewHolder.
                if (target instanceof PlayListAdapter.PlayListViewHolder) {
                    playerManager.moveTo(source.getAdapterPosition(), target.getAdapterPosition());
                    adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                } else {
                    // Refusing the move leaves both the manager's order and the adapter unchanged.
                    return false;
                }
                // A move can shift the playing item, for example from 2 to 1 when item 0 is
                // dragged to 4. It is found again by its path and currentIndex is repointed.
                // Both the old row and the new row are redrawn.
                if (playerManager.path != null && !playerManager.path.equals(
                    playerManager.playlist.get(playerManager.currentIndex).path)) {
                    // Linear search by path; the first match wins, so duplicate paths resolve to
                    // the earliest one.
                    for (int i = 0; i < playerManager.playlist.size(); i++) {
                        if (playerManager.path.equals(playerManager.playlist.get(i).path)) {
                            adapter.notifyItemChanged(playerManager.currentIndex);
                            playerManager.currentIndex = i;
                            adapter.notifyItemChanged(i);
                            // Announces that the playing position has changed.
                            EventBus.getDefault().post(new PlayerEvents.PlayEvent());
                            break;
                        }
                    }
                }
                // Tells ItemTouchHelper that the move was applied.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        helper.attachToRecyclerView(recyclerView);
        // The adapter is handed the same helper instance that is attached to the list.
        adapter.itemTouchHelper = helper;
    }

    // repeat modes: 0 order, 1 shuffle, 2 repeat, 3 loop
    public final void updateRepeatIcon(boolean shouldRecord) {
        // Sets the icon and hint for the current mode and logs it only when shouldRecord is true;
        // a mode outside 0 to 3 changes nothing.
        switch (repeatMode) {
            default:
                break;
            case 0:
                if (shuffleButton != null) shuffleButton.setImageResource(R.drawable.ic_repeat_order);
                if (repeatHint != null) repeatHint.setText(R.string.repeat_order);
                if (shouldRecord) Analytics.logEvent("PlayPage", "RepeatMode/Order");
                break;
            case 2:
                if (shuffleButton != null) shuffleButton.setImageResource(R.drawable.ic_repeat_repeat);
                if (repeatHint != null) repeatHint.setText(R.string.repeat_repeat);
                if (shouldRecord) Analytics.logEvent("PlayPage", "RepeatMode/Repeat");
                break;
            case 3:
                if (shuffleButton != null) shuffleButton.setImageResource(R.drawable.ic_repeat_loop);
                if (repeatHint != null) repeatHint.setText(R.string.repeat_loop);
                if (shouldRecord) Analytics.logEvent("PlayPage", "RepeatMode/Loop");
                break;
            case 1:
                if (shuffleButton != null) shuffleButton.setImageResource(R.drawable.ic_repeat_shuffle);
                if (repeatHint != null) repeatHint.setText(R.string.repeat_shuffle);
                if (shouldRecord) Analytics.logEvent("PlayPage", "RepeatMode/Shuffle");
                break;
        }
    }

    /**
     * Each call builds a new sheet around the one contentView made by the constructor.
     */
    public PlayListDialog show2() {
        repeatMode = PlaybackManager.getInstance().mode;
        updateRepeatIcon(false);
        if (countView != null && PlaybackManager.getInstance().playlist != null) {
            // Counts the queue; the count view keeps its old text when there is no playlist.
            countView.setText(PlaybackManager.getInstance().playlist.size() + "");
        }
        int screenWidth;
        // Landscape size: the shorter screen side, minus the status bar, minus the gap between
        // FileUtils.getScreenSize and the real display. For example, a shorter side of 1080, a
        // status bar of 60, and widths of 2214 and 2340 give a 126 by 1080 gap, so the size is
        // 1080 - 60 - 126 = 894.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.min(FileUtils.getScreenHeight(activity), FileUtils.getScreenWidth(activity))
                          - FileUtils.getStatusBarHeight(activity.getResources());
            Point screenSize = FileUtils.getScreenSize(activity);
            Point realSize = new Point();
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
            .getRealSize(realSize);
            Point size;
            // A width gap is checked first; with no gap on either axis, the zero point subtracts
            // nothing.
            if (screenSize.x < realSize.x)
                size = new Point(realSize.x - screenSize.x, screenSize.y);
            else if (screenSize.y < realSize.y)
                size = new Point(screenSize.x, realSize.y - screenSize.y);
            else
                size = new Point();
            screenWidth = screenWidth - Math.min(size.x, size.y);
            dialog = new PlayerBottomSheet(activity, screenWidth, screenWidth);
        } else {
            // Portrait uses a fixed 360dp for both sheet dimensions.
            dialog = new PlayerBottomSheet(activity, FileUtils.dpToPx(activity, 360f), FileUtils.dpToPx(activity,
                                                                                                        360f));
        }
        dialog.setContentView(contentView);
        dialog.show();
        // Posted so the scroll runs later on the UI thread, after show2 has returned and the sheet
        // was asked to show.
        recyclerView.post(new PlayListScroller(this));
        return this;
    }

    /**
     * Redraws every row and recounts; a null queue shows 0.
     */
    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
        ArrayList items = PlaybackManager.getInstance().playlist;
        if (countView != null){
            countView.setText(items == null ? "0" : (items.size() + ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_list_close:
                Toast.makeText(activity, "play_list_close", Toast.LENGTH_SHORT).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.shuffle_play:
                // Cycles 0, 1, 2, 3, then wraps, so 3 becomes 0.
                repeatMode += 1;
                if (repeatMode > 3) {
                    repeatMode = 0;
                }
                updateRepeatIcon(true);
                String message = "";
                switch (repeatMode) {
                    case 0:
                        message = activity.getString(R.string.repeat_order);
                        break;
                    case 2:
                        message = activity.getString(R.string.repeat_repeat);
                        break;
                    case 3:
                        message = activity.getString(R.string.repeat_loop);
                        break;
                    case 1:
                        message = activity.getString(R.string.repeat_shuffle);
                        break;
                }
                FileUtils.showToastMessage(AppContext.application, message);
                // The mode is saved under this preference key, then read back into
                // PlaybackManager; apply updates the in-memory preferences at once, so the read
                // returns the new value.
                PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                .edit()
                .putInt("sKrMspmkr",repeatMode)
                .apply();
                PlaybackManager.getInstance().mode =
                        PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                        .getInt("sKrMspmkr", 0);
                // Subscribers learn of the mode change through a playlist-changed event.
                PlayerEvents.PlaylistChangedEvent playlistChangedEvent = new PlayerEvents.PlaylistChangedEvent();
                EventBus.getDefault().post(playlistChangedEvent);
                break;
        }
    }

}
