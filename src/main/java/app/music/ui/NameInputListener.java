/*
 * Runs once the user has typed a name in the create-playlist dialog. It builds a new playlist with
 * that name, copies the fragment's selected videos, clears and nulls the fragment's selection,
 * registers the playlist, then adds the copied videos and shows the result on the fragment
 * toolbar.
 */
package app.music.ui;

import androidx.appcompat.widget.AppCompatEditText;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;

import java.util.ArrayList;

import app.playlist2.EditTextCallback;

public class NameInputListener implements EditTextCallback {
    public final ItemClickListener itemClickListener;

    public NameInputListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onEditTextReady(AppCompatEditText editText) {
        //create new playlist then add music
        PlayListManager.PlayListBean playListBean = new PlayListManager.PlayListBean();
        ArrayList<VideoPlayListBean> musicList = new ArrayList<>();
        playListBean.name = editText.getText().toString();
        if(itemClickListener.fragment.selectedVideos != null && itemClickListener.fragment.selectedVideos.size() > 0)
        {
            // The copy is taken before clear() so the add below still has the videos. If nothing
            // was selected, an empty playlist is still created.
            musicList.addAll(itemClickListener.fragment.selectedVideos);
            itemClickListener.fragment.selectedVideos.clear();
            itemClickListener.fragment.selectedVideos = null;
        }
        PlayListManager.getInstance().addPlayList(playListBean);
        PlayListManager.getInstance().showAddMessage(PlayListManager.getInstance().addVideos(playListBean, musicList, true), itemClickListener.fragment.toolbar);
    }
}
