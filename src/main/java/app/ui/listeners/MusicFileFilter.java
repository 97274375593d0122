/*
 * File filter that accepts exactly the files the music player's audio-file check accepts; one
 * stateless instance is shared.
 */
package app.ui.listeners;

import com.bridania.xdplayer.activities.MusicPlayActivity;

import java.io.File;
import java.io.FileFilter;

public final class MusicFileFilter implements FileFilter {

	public static final MusicFileFilter INSTANCE = new MusicFileFilter();

	@Override
	public final boolean accept(File file) {
		return MusicPlayActivity.isAudioFile(file);
	}
}
