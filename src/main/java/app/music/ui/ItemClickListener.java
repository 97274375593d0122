/*
 * Handles taps on rows of the add-to-playlist bottom sheet. It first closes the sheet. It then
 * either opens a name dialog for a new playlist or adds the fragment's selected videos to an
 * existing playlist and clears that selection.
 */
package app.music.ui;

import android.view.View;

import com.bridania.xdplayer.content.PlayListManager;

import app.playlist2.FileUtils;

public class ItemClickListener implements View.OnClickListener {
    public final PlayListDetailFragment fragment;

    public ItemClickListener(PlayListDetailFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(View v) {
        if(fragment.popupDialog != null && fragment.popupDialog.isShowing()){
            fragment.popupDialog.dismiss();
        }
        if(v.getTag() == null)
            return;
        // Row tags are positions. Tag 1 is the create row. Any other tag maps to playlist index
        // tag minus 2, so a row with no tag does nothing.
        int position = (Integer) v.getTag();
        if(position == 1){
            //create a new playlist
            FileUtils.showCreatePlaylistDialog(fragment.getActivity(), new NameInputListener(this));
        }else {
            //other playlist
            position -=2;
            // For example, tag 4 becomes index 2 and picks the third playlist from getPlayLists().
            PlayListManager.PlayListBean playListBean = PlayListManager.getInstance().getPlayLists().get(position);
            if (null != playListBean) {
                //add music to play list
                if (fragment.selectedVideos != null && fragment.selectedVideos.size() > 0) {
                    PlayListManager.getInstance().showAddMessage(PlayListManager.getInstance().addVideos(playListBean, fragment.selectedVideos, true), fragment.toolbar);
                    // Nulling the list means a second tap finds no selection and adds nothing.
                    fragment.selectedVideos.clear();
                    fragment.selectedVideos = null;
                }
            }
        }

    }
}
