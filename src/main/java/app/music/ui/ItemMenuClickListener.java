/*
 * Handles taps in a song's overflow menu for MusicFragment's list. Each menu view carries the
 * song's list position in its tag, which indexes the fragment's songs. The two queue actions add
 * the song to the PlaybackManager and show a hint popup on the activity toolbar. Share, add to
 * playlist, properties, edit and delete hand off to the fragment or helper dialogs and return
 * without a popup. Any open more-options dialog is dismissed first.
 */
package app.music.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.audio.player.PlaybackManager;
import app.ads.PromoAds;
import app.context.SingleFragmentActivity;
import app.playlist2.Analytics;
import app.playlist2.FileUtils;

import com.bridania.inplayer.bean.VideoPlayListBean;

import java.util.Collections;

import player.videoplayer.xdplayer.R;

public class ItemMenuClickListener implements View.OnClickListener {

    /**
     * Only the adapter is stored; all fragment access below goes through holder.fragment.
     */
    public ItemMenuClickListener(MusicFragment.SongAdapter holder, MusicFragment fragment) {
        this.holder = holder;
    }

    public final MusicFragment.SongAdapter holder;

    @Override
    public void onClick(final View view) {
        // The more dialog is closed on every tap, including taps that return early afterwards.
        if (holder.fragment.moreDialog != null && holder.fragment.moreDialog.isShowing()) {
            holder.fragment.moreDialog.dismiss();
        }
        // Without a loaded song list no tag position can be resolved, so nothing more happens.
        if (holder.fragment.songs == null) {
            return;
        }
        final PlaybackManager manager = PlaybackManager.getInstance();
        Toolbar toolbar;
        String message;
        switch (view.getId()) {
            case R.id.add_to_queue:
                final VideoPlayListBean item = holder.fragment.songs.get((Integer) view.getTag());
                if (manager.appendToPlaylist(item) == 0) {
                    return;
                }
                toolbar = ((SingleFragmentActivity) holder.fragment.getActivity()).toolbar;
                // The popup appears only after a non-zero result from appendToPlaylist. The
                // wording is chosen from the item's isAudio flag, with the count always 1.
                message = holder.fragment.getString(item.isAudio ? R.string.number_song_add_queue : R.string.number_video_add_queue, 1);
                break;
            case R.id.share:
                PromoAds.shareFiles(holder.fragment.getActivity(), Collections.singleton(holder.fragment.songs.get((Integer) view.getTag()).path), null, "audio/*");
                return;
            case R.id.playNext:
                if (manager == null) {
                    return;
                }
                final VideoPlayListBean itemPlayNext = holder.fragment.songs.get((Integer) view.getTag());
                // Here a zero or negative result ends without a popup, while add_to_queue stops
                // only on exactly 0.
                if (manager.insertAfterCurrent(itemPlayNext) <= 0) {
                    return;
                }
                toolbar = ((SingleFragmentActivity) holder.fragment.getActivity()).toolbar;
                message = holder.fragment.getString(itemPlayNext.isAudio ? R.string.number_song_add_queue : R.string.number_video_add_queue, 1);
                break;
            case R.id.add_to_playlist:
                // The playlist dialog is opened without reading a position from the tag.
                holder.fragment.showAddToPlaylistDialog();
                return;
            case R.id.property:
                FileUtils.showMusicPropertiesDialog(holder.fragment.getActivity(), holder.fragment.songs.get((Integer) view.getTag()));
                return;
            case R.id.edit:
                Analytics.logEvent("MusicFragment", "Edit");
                PromoAds.openAudioCutter(holder.fragment.getActivity(), holder.fragment.songs.get((Integer) view.getTag()));
                return;
            case R.id.delete:
                final AlertDialog.Builder builder = new AlertDialog.Builder(holder.fragment.getActivity());
                builder.setTitle(R.string.delete_from_device);
                builder.setMessage(R.string.song_delete_permanently);
                // Deletion runs only after the user confirms. The tag is re-read and
                // bounds-checked at that moment, so a missing or out-of-range position does
                // nothing.
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final Integer tag = (Integer) view.getTag();
                        if (tag != null && holder.fragment.songs != null && tag >= 0 && tag < holder.fragment.songs.size()) {
                            // The path is added to the fragment's shared selectedPaths, and that
                            // whole collection is passed to deleteSongs, so any paths already in
                            // it go along too.
                            holder.fragment.selectedPaths.add(holder.fragment.songs.get(tag).path);
                            holder.fragment.deleteSongs(holder.fragment.selectedPaths);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                return;
            default:
                return;
        }
        // Reached only from the two queue cases, which both set toolbar and message; the popup is
        // anchored to the toolbar at offset 0, 0.
        FileUtils.showHintPopup(toolbar, 0, 0, message);
    }
}
