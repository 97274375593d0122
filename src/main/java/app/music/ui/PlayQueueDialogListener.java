/*
 * Confirms deletion of the fragment's selected items. If the item currently loaded in the player
 * is among them, playback is stopped first. Then every selected id is copied into selectedPaths,
 * and the whole collection is passed to deleteSongs.
 */
package app.music.ui;

import android.content.DialogInterface;

import app.audio.player.PlaybackManager;

public class PlayQueueDialogListener implements DialogInterface.OnClickListener {

    public final MusicFragment fragment;

    public PlayQueueDialogListener(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Each getInstance result is null-checked before its path is read; selectedIds is compared
        // directly with the player's path.
        if (PlaybackManager.getInstance() != null && PlaybackManager.getInstance().path != null && fragment.selectedIds.contains(PlaybackManager.getInstance().path)) {
            PlaybackManager.getInstance().stop(fragment.getActivity(), true);
        }
        fragment.selectedPaths.addAll(fragment.selectedIds);
        fragment.deleteSongs(fragment.selectedPaths);
    }
}
