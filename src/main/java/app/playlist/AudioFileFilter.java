/*
 * Accepts a file name when MediaUtils judges it an audio file; the directory argument is ignored.
 */
package app.playlist;

import java.io.File;
import java.io.FilenameFilter;

import app.playlist2.MediaInfoUtils;

public final class AudioFileFilter implements FilenameFilter
{
    @Override
    public boolean accept(final File file, final String s) {
        return app.playlist2.MediaUtils.isAudioFile(s);
    }
}
