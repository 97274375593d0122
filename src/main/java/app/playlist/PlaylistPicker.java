package app.playlist;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.playlist2.EditTextCallback;
import app.playlist2.FileUtils;
import app.playlist2.PlaylistAdapter;

import java.util.ArrayList;

/**
 * "Add to playlist" sheet for a set of videos or songs: row 1 creates a playlist (named in a
 * dialog) and adds the items to it, rows from 2 add them to that playlist. The result is shown as
 * a hint over the screen.
 */
public class PlaylistPicker implements View.OnClickListener, EditTextCallback {
    public final Activity activity;
    public ArrayList<VideoPlayListBean> items;
    public BottomSheetDialog dialog;

    public PlaylistPicker(Activity activity) {
        this.activity = activity;
    }

    public void show(ArrayList<VideoPlayListBean> items) {
        this.items = items;
        RecyclerView list = new RecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PlaylistAdapter adapter = new PlaylistAdapter(activity);
        adapter.clickListener = this;
        list.setAdapter(adapter);
        dialog = FileUtils.showBottomSheet(activity, list, null);
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The tag is the row position; the header row has none.
        if (!(v.getTag() instanceof Integer) || items == null || items.isEmpty()) {
            return;
        }
        int position = (Integer) v.getTag();
        if (position == 1) {
            FileUtils.showCreatePlaylistDialog(activity, this);
        } else if (position >= 2) {
            PlayListManager.PlayListBean bean = PlayListManager.getInstance().getPlayLists().get(position - 2);
            PlayListManager.getInstance().addAndShowResult(bean, items, anchor());
        }
    }

    /** The name typed in the create-playlist dialog: a new playlist holding the items. */
    @Override
    public void onEditTextReady(AppCompatEditText editText) {
        PlayListManager.PlayListBean bean = new PlayListManager.PlayListBean();
        bean.name = editText.getText().toString();
        PlayListManager.getInstance().addPlayList(bean);
        PlayListManager.getInstance().addAndShowResult(bean, items, anchor());
    }

    private View anchor() {
        return activity.findViewById(android.R.id.content);
    }
}
