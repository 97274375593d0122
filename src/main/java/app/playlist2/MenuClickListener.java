/*
 * Handles taps in the "add to playlist" picker that PlaylistDetailAdapter opens. Row 1 of the
 * picker starts creating a new playlist, and any later row adds to an existing playlist. The items
 * added are either the single item at the adapter's selectedPosition or every item whose path is
 * in selectedPaths. A hint on the fragment's toolbar reports the result.
 */
package app.playlist2;

import android.view.View;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;

import app.music.ui.PlayListDetailFragment;

import java.util.ArrayList;

import player.videoplayer.xdplayer.R;

public class MenuClickListener implements View.OnClickListener {
    public final PlaylistDetailAdapter adapter;

    public MenuClickListener(PlaylistDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The picker is closed before anything else, even when the tag is missing and nothing else
        // happens.
        if (adapter.playlistDialog != null && adapter.playlistDialog.isShowing()) {
            adapter.playlistDialog.dismiss();
        }
        if (v.getTag() == null) {
            return;
        }

        int position = (Integer) v.getTag();

        // The name entry continues in PlaylistNameCallback, which reads the same adapter fields to
        // pick the items.
        if (position == 1) { // create a new playlist
            FileUtils.showCreatePlaylistDialog(adapter.fragment.getActivity(), new PlaylistNameCallback(this));
        } else {
            // Rows from 2 on map to existing playlists, so row 2 is getPlayLists().get(0).
            PlayListManager.PlayListBean bean = PlayListManager.getInstance().getPlayLists().get(position - 2);
            // Use the selected position when it is set;
            // use the selected paths otherwise.
            if (adapter.selectedPosition >= 0) {
                VideoPlayListBean videoBean = adapter.videos.get(adapter.selectedPosition);
                // addVideo returns the count that is formatted into the hint. The hint is worded
                // for songs or videos by the item's kind.
                FileUtils.showHintPopup(((PlayListDetailFragment) adapter.fragment).toolbar, 0, 0,
                        adapter.fragment.getString(
                                videoBean.isAudio ? R.string.number_song_add_playlist
                                        : R.string.number_video_add_playlist,
                                PlayListManager.getInstance().addVideo(bean,
                                        videoBean))
                );
            } else {
                ArrayList<String> paths = adapter.selectedPaths;
                if (paths == null || paths.size() == 0) {
                    return;
                }

                ArrayList<VideoPlayListBean> selected = new ArrayList<>();
                // Items are collected in adapter order, not selection order. contains scans the
                // path list each time, so the cost grows with items times selected paths.
                for (int i = 0; i < adapter.videos.size(); i++) {
                    VideoPlayListBean videoBean = adapter.videos.get(i);
                    if (adapter.selectedPaths.contains(videoBean.path)) {
                        selected.add(videoBean);
                    }
                }
                // addAndShowResult adds all the collected items at once and shows its own result
                // on the toolbar.
                PlayListManager.getInstance().addAndShowResult(bean, selected,
                        ((PlayListDetailFragment) adapter.fragment).toolbar);
            }
        }
    }
}
