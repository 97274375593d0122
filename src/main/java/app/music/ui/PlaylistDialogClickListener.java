/*
 * Handles a tap on an entry of the fragment's playlist chooser, where position identifies the
 * source playlist. A tag of 1 opens a create-playlist dialog wired to other listeners; higher tags
 * copy the source playlist's videos into the chosen existing playlist. The chooser, if present, is
 * dismissed first, and the adapter is refreshed only when the tapped view has a tag.
 */
package app.music.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;

import java.util.ArrayList;
import java.util.List;

import app.context.SingleFragmentActivity;

import player.videoplayer.xdplayer.R;

public class PlaylistDialogClickListener implements View.OnClickListener {
   public final PlaylistFragment fragment;
   public final int position;

   public PlaylistDialogClickListener(PlaylistFragment fragment, int position) {
      this.fragment = fragment;
      this.position = position;
   }

   @Override
   public void onClick(View view) {
      if (this.fragment.playlistDialog != null) {
         this.fragment.playlistDialog.dismiss();
      }

      if (view.getTag() != null) {
         int index = (Integer)view.getTag();
         if (index != 1) {
            // tags from 2 on stand for the existing playlists
            List<PlayListManager.PlayListBean> playLists = PlayListManager.getInstance().getPlayLists();
            // Tag 2 maps to the first playlist; for example, tag 4 selects playLists.get(2).
            PlayListManager.PlayListBean target = playLists.get(index - 2);
            // The source is the playlist at position, so its videos are added to the tapped one.
            ArrayList<VideoPlayListBean> videos = PlayListManager.getInstance()
                  .loadVideos((PlayListManager.PlayListBean) PlayListManager.getInstance().getPlayLists().get(this.position));
            if (videos != null) {
               PlayListManager manager = PlayListManager.getInstance();
               // The cast requires getActivity() to return a BaseActivity, or it throws
               // ClassCastException.
               Toolbar toolbar = ((SingleFragmentActivity) this.fragment.getActivity()).toolbar;
               manager.showAddMessage(manager.addVideos(target, videos, true), toolbar);
            }
         } else {
            // tag 1 asks for a name for a new playlist
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
            builder.setTitle(R.string.create_playlist);
            builder.setView(R.layout.playlist_add_edittext_dialog);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.create, null);
            // findViewById only finds the edit text after show() has built the dialog's content.
            AlertDialog dialog = builder.show();
            AppCompatEditText editText = (AppCompatEditText) dialog.findViewById(R.id.create_playlist);
            editText.setOnFocusChangeListener(new EditTextFocusListener(this.fragment, editText));
            // Buttons -1 and -2 are the positive and negative buttons; listeners set on them after
            // show replace the default handling, so a tap no longer closes the dialog on its own.
            dialog.getButton(-1).setOnClickListener(new PlayListCreateClickListener(this.fragment, editText, this.position, dialog));
            dialog.getButton(-2).setOnClickListener(new DialogCancelClickListener(this.fragment, editText, dialog));
            // Requesting focus triggers the focus listener set above, which opens the keyboard.
            editText.requestFocus();
            // Create starts disabled; re-enabling is left to the text watcher added next.
            dialog.getButton(-1).setEnabled(false);
            editText.addTextChangedListener(new PositiveButtonTextWatcher(this.fragment, dialog));
         }

         this.fragment.adapter.notifyDataSetChanged();
      }

   }
}
