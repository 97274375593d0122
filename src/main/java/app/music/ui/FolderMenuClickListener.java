/*
 * Handles taps in the action sheet for one folder in the music folder list. A tap does nothing
 * unless the fragment is alive. Otherwise it logs an analytics event under "MusicFolder", runs the
 * matching action for the folder held in item, and dismisses the sheet. Every action except share
 * first replaces the fragment's selectedPaths with just this folder's path, then calls a fragment
 * method that works from it. Share and shuffle also read media state directly: the scanner's file
 * list and the fragment's playlistSongs.
 */
package app.music.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.ArrayList;
import java.util.Collections;

import app.ads.PromoAds;
import app.context.AppContext;
import app.dialog.ActionDialog;
import app.audio.player.PlaybackManager;

import app.playlist2.Analytics;
import app.playlist2.MediaScanner;
import app.storage.MediaStore2;

import player.videoplayer.xdplayer.R;

public class FolderMenuClickListener implements View.OnClickListener {
    public final MusicFolderFragment fragment;
    public final MusicFolderFragment.FolderItem folderItem;
    public final ActionDialog itemPresenter;
    public final MusicFolderFragment.FolderItem item;
    public final BottomSheetDialog dialog;

    public FolderMenuClickListener(MusicFolderFragment fragment, MusicFolderFragment.FolderItem folderItem, ActionDialog itemPresenter) {
        this.fragment = fragment;
        this.folderItem = folderItem;
        this.itemPresenter = itemPresenter;
        // item and dialog point to the same objects as folderItem and itemPresenter, and onClick
        // reads only item and dialog. The assignment compiles because ActionDialog is assignable
        // to BottomSheetDialog.
        item = this.folderItem;
        dialog = this.itemPresenter;
    }

    @Override
    public final void onClick(View v) {
        // When the fragment is not alive, nothing runs, including the dismiss at the end, so the
        // sheet stays open.
        if (fragment.isAlive()) {
            switch (v.getId()) {
                case R.id.add_to_playlist:
                    Analytics.logEvent("MusicFolder", "AddToPlayList");
                    // Clearing before adding makes the following fragment call act on this folder
                    // alone, not on any earlier selection.
                    fragment.selectedPaths.clear();
                    fragment.selectedPaths.add(item.path);
                    fragment.addToPlaylist();
                    break;
                case R.id.add_to_queue:
                    Analytics.logEvent("MusicFolder", "AddToQueue");
                    fragment.selectedPaths.clear();
                    fragment.selectedPaths.add(item.path);
                    fragment.addToQueue();
                    break;
                case R.id.delete:
                    Analytics.logEvent("MusicFolder", "Delete");
                    fragment.selectedPaths.clear();
                    fragment.selectedPaths.add(item.path);
                    fragment.showDeleteDialog();
                    break;
                case R.id.hide:
                    Analytics.logEvent("MusicFolder", "Hide");
                    fragment.selectedPaths.clear();
                    fragment.selectedPaths.add(item.path);
                    fragment.showHideDialog();
                    break;
                case R.id.playNext:
                    Analytics.logEvent("MusicFolder", "PlayNext");
                    fragment.selectedPaths.clear();
                    fragment.selectedPaths.add(item.path);
                    fragment.playNext();
                    break;
                case R.id.share:
                    Analytics.logEvent("MusicFolder", "Share");
                    // Share does not use selectedPaths. It gathers every scanned file whose folder
                    // equals this folder's path. If the scanner's list is null or empty, nothing
                    // is shared, but the sheet is still dismissed.
                    ArrayList<MediaFileInfo> files = MediaScanner.instance.getMediaFiles();
                    if (files != null && !files.isEmpty()) {
                        ArrayList<String> paths = new ArrayList<>();
                        for (MediaFileInfo info : files) {
                            if (item.path.equals(info.folder)) {
                                paths.add(info.path);
                            }
                        }
                        // Sends the collected file paths, the folder path as a one-element set,
                        // and an audio MIME type. If no scanned file belongs to this folder, paths
                        // is empty here.
                        PromoAds.shareFiles(fragment.getActivity(), paths, Collections.singleton(item.path), "audio/*");
                    }
                    break;
                case R.id.shuffle:
                    Analytics.logEvent("MusicFolder", "Shuffle");
                    fragment.selectedPaths.clear();
                    fragment.selectedPaths.add(item.path);
                    fragment.prepareSongs();
                    // Reads fragment.playlistSongs after prepareSongs. Playback starts only when
                    // that list is non-null and non-empty.
                    ArrayList<VideoPlayListBean> songs = fragment.playlistSongs;
                    if (songs != null && !songs.isEmpty()) {
                        // Before playing, sets currentPlayListId to -1 and writes 1 under a fixed
                        // preference key. The songs then go to the player with the folder name as
                        // title and start index -1.
                        MediaStore2.currentPlayListId = -1;
                        PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putInt("sKrMspmkr", 1)
                                .apply();
                        PlaybackManager.getInstance().play(fragment.getActivity(), fragment.playlistSongs, item.name, -1);
                        // Leaves playlistSongs null after playback starts, so the next shuffle
                        // works only from a fresh prepareSongs.
                        fragment.playlistSongs = null;
                    }
                    break;
                default:
                    break;
            }
            // Runs after every id, including ids that fall to default.
            dialog.dismiss();
        }
    }
}
