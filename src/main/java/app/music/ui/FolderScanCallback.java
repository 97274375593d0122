/*
 * Forwards media scan results to a MusicTabsFragment. onLoadFinished turns its refresh spinner on,
 * and onItemsLoaded turns it off when cause is 5. While the owner is alive, onItemsLoaded also
 * hands one copy of the loaded files to both the songs tab and the folders tab.
 */
package app.music.ui;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.ArrayList;

import app.playlist2.ResultCallback;

public class FolderScanCallback implements ResultCallback<MediaFileInfo> {
    public final MusicTabsFragment owner;

    public FolderScanCallback(MusicTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadFinished() {
        owner.setRefreshing(true);
    }

    @Override
    public void onItemsLoaded(ArrayList<MediaFileInfo> files, int cause) {
        // Only cause 5 clears the spinner; any other cause leaves refreshing as it was.
        if (cause == 5) {
            owner.setRefreshing(false);
        }
        if (files == null) {
            return;
        }
        // Shallow copy, so the pages never hold the list object the scanner passed in.
        ArrayList<MediaFileInfo> songs = new ArrayList<>(files);

        if (owner.isAlive()) {
            MusicFragment musicFragment = owner.songsFragment;
            if (musicFragment != null) {
                musicFragment.setSongs(songs);
            }
            MusicFolderFragment folderFragment = owner.foldersFragment;
            if (folderFragment != null) {
                folderFragment.updateFolders(songs);
            }
        }
    }
}
