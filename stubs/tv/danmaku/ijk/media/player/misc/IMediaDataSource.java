/*
 * Stand-in for ijkplayer's misc.IMediaDataSource: a random-access byte source the player reads
 * media from (app.player.page.UriMediaDataSource serves content:// URIs through it).
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    /**
     * Reads up to size bytes at position into buffer[offset..]; returns the count read, or a
     * negative value at the end of the source.
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /**
     * Length in bytes, or a value of 0 or less when unknown.
     */
    long getSize() throws IOException;

    void close() throws IOException;
}
