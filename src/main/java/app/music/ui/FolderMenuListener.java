/*
 * Handles a tap on one entry of a single folder's ActionDialog menu, choosing the action by the
 * clicked view's id. The selection-based actions (add to playlist, delete, hide, lock) reuse the
 * fragment's multi-select flow. They replace selectedPaths with just this folder's path and then
 * call the matching fragment method. Rename opens a RenameDialog stored on the fragment. Share
 * passes the folder's file paths to PromoAds. Shuffle play turns the folder's files into a
 * playlist for PlaybackManager. The dialog is dismissed afterwards unless the fragment is no
 * longer alive.
 */
package app.music.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.ads.PromoAds;
import app.audio.player.PlaybackManager;
import app.context.AppContext;
import app.dialog.ActionDialog;
import app.playlist.FolderItem;
import app.playlist2.Analytics;
import app.playlist2.MediaInfoUtils;
import app.playlist2.RenameDialog;

import player.videoplayer.xdplayer.R;

public class FolderMenuListener implements View.OnClickListener {

    public final VideoFolderFragment fragment;
    public final FolderItem folder;
    public final ActionDialog dialog;

    public FolderMenuListener(VideoFolderFragment fragment, FolderItem folder, ActionDialog dialog) {
        this.fragment = fragment;
        this.folder = folder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Returning here also leaves the dialog open, since the dismiss at the end is skipped.
        if (!fragment.isAlive()) {
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("dirCount", String.valueOf(1));
        switch (v.getId()) {
            case R.id.add_to_playlist:
                Analytics.logEvent("VideoFolder", "AddToPlayList");
                // Clearing first ensures the fragment method acts on exactly this one folder, not
                // on a leftover multi-selection.
                fragment.selectedPaths.clear();
                fragment.selectedPaths.add(folder.path);
                fragment.addToPlaylist();
                break;
            case R.id.delete:
                Analytics.logEvent("VideoFolder", "Delete");
                fragment.selectedPaths.clear();
                fragment.selectedPaths.add(folder.path);
                fragment.showDeleteDialog();
                break;
            case R.id.hide:
                Analytics.logEvent("VideoFolder", "Hide");
                fragment.selectedPaths.clear();
                fragment.selectedPaths.add(folder.path);
                fragment.showHideDialog();
                break;
            case R.id.lock:
                Analytics.logEvent("VideoFolder", "Lock");
                fragment.selectedPaths.clear();
                fragment.selectedPaths.add(folder.path);
                fragment.lockSelected();
                break;
            case R.id.rename:
                Analytics.logEvent("VideoFolder", "Rename");
                (fragment.renameDialog = new RenameDialog(folder.path, folder, new RenameTaskListener(fragment))).show(fragment);
                break;
            case R.id.share:
                Analytics.logEvent("VideoFolder", "Share");
                List<String> files = new ArrayList<>();
                for (MediaFileInfo fileInfo : folder.files) {
                    files.add(fileInfo.path);
                }
                PromoAds.shareFiles(fragment.getActivity(), files, Collections.singleton(folder.path), "video/*");
                break;
            case R.id.shuffle_play:
                Analytics.logEvent("VideoFolder", "Shuffle");
                int count = folder.size();
                // An empty folder starts nothing, and the menu is still dismissed below.
                if (count > 0) {
                    ArrayList<VideoPlayListBean> list = new ArrayList<>(count);
                    for (MediaFileInfo fileInfo : folder.files) {
                        list.add(MediaInfoUtils.toPlayListBean(fileInfo));
                    }
                    // The current player is released before the new list is handed to play(), with
                    // the folder name as the list title.
                    PlaybackManager.getInstance().releasePlayer();
                    app.storage.MediaStore2.currentPlayListId = -1;
                    PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putInt("sKrMspmkr", 1).apply();
                    PlaybackManager.getInstance().play(fragment.getActivity(), list, folder.name, -1);
                }
                break;
        }
        // Reached for every id, including ids the switch does not handle.
        dialog.dismiss();
    }
}
