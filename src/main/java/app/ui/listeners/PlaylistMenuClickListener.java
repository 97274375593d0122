/*
 * Handles taps in the music player's add-to-playlist menu. The tapped view's tag picks the action.
 * Tag 1 opens a dialog for naming a new playlist and wires its focus, confirm, cancel and
 * text-change listeners. Any other tag picks an existing playlist and adds the current item to it
 * directly. The menu dialog is dismissed first in every case, and a view without a tag leads to
 * nothing more.
 */
package app.ui.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.bridania.xdplayer.activities.MusicPlayActivity;
import com.bridania.xdplayer.content.PlayListManager;

import app.audio.player.PlaybackManager;
import app.playlist2.events.PlaylistAddEvent;
import app.playlist2.FileUtils;

import org.greenrobot.eventbus.EventBus;

import player.videoplayer.xdplayer.R;

public class PlaylistMenuClickListener implements View.OnClickListener {

    public final MusicPlayActivity activity;

    public PlaylistMenuClickListener(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.playlistDialog != null) {
            activity.playlistDialog.dismiss();
        }
        if (v.getTag() != null) {
            // The tag must be an Integer, since it is unboxed here.
            final int index = (int) v.getTag();
            if (index == 1) {
                // tag 1 creates a new playlist
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.create_playlist);
                // The buttons get null listeners here and are rewired after show(), because they
                // exist only once the dialog is shown; the replacement handlers decide when to
                // dismiss.
                builder.setView(R.layout.playlist_add_edittext_dialog);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.create, null);
                AlertDialog dialog = builder.show();
                AppCompatEditText text = (AppCompatEditText) dialog.findViewById(R.id.create_playlist);
                text.setOnFocusChangeListener(new SoftInputFocusListener(activity, text));
                // -1 and -2 are the positive and negative button ids
                // (DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE).
                dialog.getButton(-1).setOnClickListener(new CreatePlaylistConfirmListener(activity, text, dialog));
                dialog.getButton(-2).setOnClickListener(new CreatePlaylistCancelListener(activity, text, dialog));
                text.requestFocus();
                // Create starts disabled, and the watcher enables it once the name is non-empty.
                dialog.getButton(-1).setEnabled(false);
                text.addTextChangedListener(new PlaylistNameWatcher(activity, dialog));
            } else {
                // existing playlists start at tag 2
                int playlistIndex = index - 2;
                PlayListManager.PlayListBean bean = PlayListManager.getInstance().getPlayLists().get(playlistIndex);
                int count = PlayListManager.getInstance().addVideo(bean, PlaybackManager.getInstance().getCurrentBean());
                // The count returned by addVideo is shown in a hint popup anchored to the toolbar.
                FileUtils.showHintPopup(activity.toolbar, 0, 0, activity.getString(R.string.number_song_add_playlist, count));
                EventBus.getDefault().post(new PlaylistAddEvent(bean.id));
            }
        }
    }
}
