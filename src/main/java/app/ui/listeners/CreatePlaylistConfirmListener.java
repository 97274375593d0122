/*
 * Confirm button handler for the create-playlist dialog. It makes a new playlist named from the
 * text field, adds the currently playing item to it, and reports the added count through a message
 * anchored to the toolbar. It then broadcasts a playlist-added event and closes the dialog.
 */
package app.ui.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.MusicPlayActivity;
import com.bridania.xdplayer.content.PlayListManager;

import app.audio.player.PlaybackManager;
import app.playlist2.events.PlaylistAddEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CreatePlaylistConfirmListener implements View.OnClickListener {

    public final MusicPlayActivity activity;
    public final AppCompatEditText text;
    public final AlertDialog dialog;

    public CreatePlaylistConfirmListener(MusicPlayActivity activity, AppCompatEditText text, AlertDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ArrayList<VideoPlayListBean> list = new ArrayList<>();
        // The new playlist starts with just the current item.
        list.add(PlaybackManager.getInstance().getCurrentBean());
        PlayListManager.PlayListBean bean = new PlayListManager.PlayListBean();
        bean.name = text.getText().toString();
        // The playlist is registered before videos are added to it. The event carries bean.id as
        // read after both calls, so the id reported is whatever those calls left on the bean.
        PlayListManager.getInstance().addPlayList(bean);
        PlayListManager.getInstance().showAddMessage(PlayListManager.getInstance().addVideos(bean, list, true), activity.toolbar);
        EventBus.getDefault().post(new PlaylistAddEvent(bean.id));
        dialog.dismiss();
    }
}
