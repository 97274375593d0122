/*
 * Handles taps in the add-to-playlist sheet opened from the music search panel, adding the
 * fragment's bean to a playlist. The tapped row's tag is an int. A tag of 1 asks for a name and
 * creates a new playlist holding the bean; any other value n picks existing playlist n - 2. Both
 * paths report the result at the activity's toolbar.
 */
package app.music.ui;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;

import java.util.ArrayList;

import app.context.SingleFragmentActivity;

import app.playlist2.EditTextCallback;
import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class PlaylistMenuClickListener implements View.OnClickListener {
    public final MusicSearchFragment fragment;


    public PlaylistMenuClickListener(MusicSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = fragment.addToPlaylistDialog;
        if (dialog != null && dialog.isShowing())
            fragment.addToPlaylistDialog.dismiss();
        if (v.getTag() == null)
            return;
        // A tag of 4, for example, picks index 2 of getPlayLists().
        final int pos = (int) v.getTag();
        if (pos == 1) {
            FileUtils.showCreatePlaylistDialog(fragment.getActivity(), new EditTextCallback() {
                @Override
                public void onEditTextReady(AppCompatEditText editText) {
                    PlayListManager.PlayListBean playList = new PlayListManager.PlayListBean();
                    ArrayList<VideoPlayListBean> list = new ArrayList<>();
                    playList.name = editText.getText().toString();
                    list.add(fragment.bean);
                    // The new playlist is registered before the bean is added to it, and the
                    // result of addVideos is passed to showAddMessage.
                    PlayListManager.getInstance().addPlayList(playList);
                    PlayListManager manager = PlayListManager.getInstance();
                    Toolbar toolbar = ((SingleFragmentActivity) fragment.getActivity()).toolbar;
                    manager.showAddMessage(manager.addVideos(playList, list, true), toolbar);
                }
            });
        } else {
            int position = pos - 2;
            int count = PlayListManager.getInstance().addVideo(PlayListManager.getInstance()
                    .getPlayLists().get(position), fragment.bean);
            Toolbar toolbar = ((SingleFragmentActivity) fragment.getActivity()).toolbar;
            // The hint shows the count that addVideo returned, which can be 0.
            FileUtils.showHintPopup(toolbar, 0, 0, fragment.getResources().getString(R.string.number_song_add_playlist, count));
        }
    }
}
