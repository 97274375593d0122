/*
 * Creates a new playlist named from the edit field and copies into it the videos of the existing
 * playlist at playListIndex. It loads that playlist through the shared PlayListManager, adds the
 * new playlist and its videos, and shows the add result on the activity's toolbar. It then
 * refreshes the host's adapter, hides the keyboard and closes the dialog.
 */
package app.music.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import app.context.SingleFragmentActivity;
import app.playlist2.FileUtils;
import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class PlayListCreateClickListener implements View.OnClickListener {
    public final PlaylistFragment host;
    public final AppCompatEditText nameField;
    public final int playListIndex;
    public final AlertDialog dialog;

    public PlayListCreateClickListener(PlaylistFragment host, AppCompatEditText nameField, int playListIndex, AlertDialog dialog) {
        this.host = host;
        this.nameField = nameField;
        this.playListIndex = playListIndex;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PlayListManager.PlayListBean playListBean = new PlayListManager.PlayListBean();
        playListBean.name = nameField.getText().toString();
        // When loadVideos returns null, nothing is created and the dialog stays open. The index
        // must be valid for getPlayLists, or get throws.
        ArrayList<VideoPlayListBean> allItems = PlayListManager.getInstance().loadVideos(PlayListManager.getInstance().getPlayLists().get(playListIndex));
        if (allItems != null) {
            PlayListManager.getInstance().addPlayList(playListBean);
            PlayListManager playListManager = PlayListManager.getInstance();
            // The host's activity must be a SingleFragmentActivity, or this cast throws.
            Toolbar toolbar = ((SingleFragmentActivity) host.getActivity()).toolbar;
            playListManager.showAddMessage(playListManager.addVideos(playListBean, allItems, true), toolbar);
            host.adapter.notifyDataSetChanged();
            FileUtils.toggleKeyboard(nameField, false);
            dialog.dismiss();
        }
    }
}
