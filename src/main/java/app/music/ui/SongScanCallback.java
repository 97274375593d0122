/*
 * Passes each batch of scanned files to MusicSelectFragment.showMedia, ignoring the type argument;
 * onLoadFinished does nothing here, and showMedia drops null or empty batches.
 */
package app.music.ui;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.util.ArrayList;

import app.playlist2.ResultCallback;

public class SongScanCallback implements ResultCallback<MediaFileInfo> {
    public final MusicSelectFragment musicSelect;

    public SongScanCallback(MusicSelectFragment musicSelect) {
        this.musicSelect = musicSelect;
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onItemsLoaded(ArrayList<MediaFileInfo> files, int type) {
        musicSelect.showMedia(files);
    }
}
