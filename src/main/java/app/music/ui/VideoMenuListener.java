/*
 * Handles a click on one entry of a video's action dialog and picks the action from the clicked
 * view's id: open the file's folder and point to the file, show its properties, confirm locking or
 * deleting it, share it, or add it to a playlist. Most branches act only while the owning
 * FolderFragment is alive, but each branch logs its analytics event either way. After any click,
 * including an id matched by no branch, the search query is applied again and the dialog is
 * dismissed.
 */
package app.music.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.MediaFileInfo;

import app.dialog.ActionDialog;

import app.ads.PromoAds;
import app.context.SingleFragmentActivity;
import app.playlist.FolderItem;
import app.playlist.PlaylistPicker;
import app.playlist2.Analytics;
import app.playlist2.AppUtils;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;
import app.playlist2.MediaInfoUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import player.videoplayer.xdplayer.R;

public class VideoMenuListener implements View.OnClickListener {
    /**
     * Gives access to the FolderFragment whose folders, search box and screen name the branches
     * use.
     */
    public final FolderFragment.ItemMenuHost owner;
    public final MediaFileInfo file;
    public final ActionDialog dialog;

    public VideoMenuListener(FolderFragment.ItemMenuHost owner, MediaFileInfo file, ActionDialog dialog) {
        this.owner = owner;
        this.file = file;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.locate) {
            FolderFragment fragment = owner.fragment;
            if (fragment.isAlive()) {
                // find the folder that contains this file
                FolderItem folder = null;
                if (fragment.folders != null) {
                    // The scan does not stop at a match, so the last folder holding the path wins;
                    // with no match or no folder list, null is passed to newInstance.
                    for (int i = 0; i < fragment.folders.size(); i++) {
                        for (MediaFileInfo info : fragment.folders.get(i).files) {
                            if (file.path.equals(info.path)) {
                                folder = fragment.folders.get(i);
                            }
                        }
                    }
                }
                FileListFragment target = FileListFragment.newInstance(folder, false);
                // The file is passed on so that the opened list can locate it.
                target.locateTarget = file;
                SingleFragmentActivity.addFragment(fragment.getActivity().getSupportFragmentManager(), target, true);
            }
            Analytics.logEvent(owner.fragment.screenName, "locateVideo");
        } else if (R.id.info == id) {
            FolderFragment fragment = owner.fragment;
            if (fragment.isAlive() && file != null) {
                View content = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layout_property, null, false);
                ((TextView) content.findViewById(R.id.value_name)).setText(file.name);
                ((TextView) content.findViewById(R.id.value_location)).setText(new File(file.path).getParent());
                ((TextView) content.findViewById(R.id.value_size))
                        .setText(String.format(Locale.ENGLISH, "%s (%s bytes)", AppUtils.formatFileSize(file.size),
                        NumberFormat.getNumberInstance(Locale.US).format(file.size)));
                ((TextView) content.findViewById(R.id.value_date))
                        .setText(DateFormat.getDateInstance(0).format(new Date(file.dateModified)));
                ((TextView) content.findViewById(R.id.value_length)).setText(FileFormatter.formatDuration(file.duration));
                String format = FileUtils.getExtension(file.name);
                // A row whose value cannot be found, the extension here or the resolution below,
                // is hidden rather than left blank.
                if (format == null) {
                    content.findViewById(R.id.format_layout).setVisibility(View.GONE);
                } else {
                    ((TextView) content.findViewById(R.id.value_format)).setText(format);
                }
                String resolution = MediaInfoUtils.getResolution(file.path);
                if (resolution == null) {
                    content.findViewById(R.id.resolution_layout).setVisibility(View.GONE);
                } else {
                    ((TextView) content.findViewById(R.id.value_resolution)).setText(resolution);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.properties);
                // custom content view
                builder.setView(content);
                // A null listener makes OK only close the dialog.
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
            Analytics.logEvent(owner.fragment.screenName, "properties");
        } else if (id == R.id.lock) {
            FolderFragment fragment = owner.fragment;
            ArrayList<MediaFileInfo> list = new ArrayList<>();
            FolderItem folder = fragment.currentFolder;
            // The list holds at most this one file, and only when the fragment has a current
            // folder with a file list.
            if (folder != null && folder.files != null) {
                list.add(file);
            }
            if (fragment.isAlive()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                String title = fragment.getString(list.size() > 1 ? R.string.lock_videos_title : R.string.lock_video_title, list.size());
                builder.setTitle(title);
                String message = fragment.getString(R.string.lock_video_desc).concat(" ").concat(fragment.getString(R.string.lock_video_desc2));
                builder.setMessage(message);
                // Locking runs only if the positive button is pressed; cancel does nothing.
                builder.setPositiveButton(R.string.lock, new LockVideosListener(fragment, list));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
            Analytics.logEvent(owner.fragment.screenName, "lockVideo");
        } else if (id == R.id.delete) {
            FolderFragment fragment = owner.fragment;
            if (fragment.isAlive()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.delete_video_dialog_title);
                builder.setMessage(R.string.delete_video_dialog_desc);
                // Deleting follows the same pattern: DeleteVideoListener runs only on the positive
                // button.
                builder.setPositiveButton(R.string.delete, new DeleteVideoListener(fragment, file));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
            Analytics.logEvent(owner.fragment.screenName, "deleteVideo");
        } else if (id == R.id.share) {
            PromoAds.shareFiles(owner.fragment.getActivity(), Collections.singleton(file.path), null, "video/*");
            Analytics.logEvent(owner.fragment.screenName, "share");
        } else if (id == R.id.add_to_playlist) {
            Analytics.logEvent(owner.fragment.screenName, "AddToPlayList");
            Fragment fragment = owner.fragment;
            ArrayList<VideoPlayListBean> list = new ArrayList<>();
            // The file is turned into a one-item list of playlist beans for the picker.
            list.add(MediaInfoUtils.toPlayListBean(file));
            new PlaylistPicker(fragment.getActivity()).show(list);
        }
        // Runs for every clicked id and passes the search box's current text to setSearchQuery
        // before the dialog closes.
        owner.fragment.setSearchQuery(owner.fragment.searchView.getText().toString());
        dialog.dismiss();
    }
}
