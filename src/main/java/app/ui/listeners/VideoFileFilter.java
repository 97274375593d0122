/*
 * File filter that defers to the player's video-file check, kept as one stateless shared instance.
 */
package app.ui.listeners;

import com.bridania.xdplayer.activities.PlayerActivity;

import java.io.File;
import java.io.FileFilter;

public final class VideoFileFilter implements FileFilter {

	public static final VideoFileFilter INSTANCE = new VideoFileFilter();

	@Override
	public final boolean accept(File file) {
		return PlayerActivity.isVideoFile(file);
	}
}
