/*
 * Creates a playlist named from the entered text and fills it with the same items
 * MenuClickListener would add: the item at selectedPosition, or every item whose path is in
 * selectedPaths. With neither, it returns before any playlist is created. Otherwise it registers
 * the playlist first, then adds the items and shows the resulting count on the fragment's toolbar.
 */
package app.playlist2;

import androidx.appcompat.widget.AppCompatEditText;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;

import app.music.ui.PlayListDetailFragment;

import java.util.ArrayList;

public class PlaylistNameCallback implements EditTextCallback {
    public final MenuClickListener menuClickListener;

    public PlaylistNameCallback(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public void onEditTextReady(AppCompatEditText editView) {
        PlayListManager.PlayListBean bean = new PlayListManager.PlayListBean();
        ArrayList<VideoPlayListBean> videos = new ArrayList<>();
        bean.name = editView.getText().toString();

        // Use the selected position when it is set;
        // use the selected paths otherwise.
        PlaylistDetailAdapter adapter = menuClickListener.adapter;
        if (adapter.selectedPosition >= 0) {
            // A single-item action takes priority, so any checked paths are ignored while
            // selectedPosition is 0 or more.
            videos.add(adapter.videos.get(adapter.selectedPosition));
        } else {
            ArrayList<String> paths = adapter.selectedPaths;
            if (paths == null || paths.size() == 0) {
                return;
            }

            ArrayList<VideoPlayListBean> selected = new ArrayList<>();
            // Items are gathered in adapter order, not in the order their paths were checked.
            for (int i = 0; i < adapter.videos.size(); i++) {
                VideoPlayListBean videoBean = adapter.videos.get(i);
                if (menuClickListener.adapter.selectedPaths.contains(videoBean.path)) {
                    selected.add(videoBean);
                }
            }
            videos.addAll(selected);
        }
        // The playlist is registered before items are added to it. The count returned by addVideos
        // is what showAddMessage displays.
        PlayListManager.getInstance().addPlayList(bean);
        PlayListManager.getInstance().showAddMessage(
                PlayListManager.getInstance().addVideos(bean, videos, true),
                ((PlayListDetailFragment) menuClickListener.adapter.fragment).toolbar
        );
    }
}
