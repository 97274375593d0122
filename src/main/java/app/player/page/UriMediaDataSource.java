/*
 * Feeds the IJK player's data source interface from a content URI by reading one sequential
 * InputStream from the ContentResolver. ensureOpened opens the stream lazily and sets size from
 * the provider's SIZE column, falling back to available(). readAt serves random reads by skipping
 * forward, or by reopening from offset 0 to go back. It tracks the stream offset in position.
 */
package app.player.page;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class UriMediaDataSource implements IMediaDataSource {
    public ContentResolver resolver;
    public Uri uri;
    public long size;
    public InputStream inputStream;
    /**
     * Offset of the next byte the stream will return; resetStream drops the stream and sets this
     * to 0.
     */
    public long position;

    public UriMediaDataSource(ContentResolver resolver, Uri uri) {
        this.uri = uri;
        this.resolver = resolver;
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        inputStream = null;
        resolver = null;
        uri = null;
    }

    @Override
    public long getSize() {
        ensureOpened();
        return size;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        ensureOpened();
        // A URI that could not be opened reads as 0 bytes rather than end of stream.
        if (inputStream == null) {
            return 0;
        }

        // A stream cannot seek backwards, so it is reopened at 0 and skipped forward; for example,
        // a read at 100 after position 500 skips 100 bytes on a fresh stream.
        if (position < this.position) { //reopen
            resetStream();
            ensureOpened();
        }

        if (position > this.position) { //skip
            try {
                while (this.position < position) {
                    long skipped = inputStream.skip(position - this.position);
                    // skip() may return 0 before the end, so a single read() tells a real end
                    // (return -1) from a stall and advances one byte.
                    if (skipped <= 0) {
                        if (inputStream.read() < 0) {
                            return -1;
                        }
                        skipped = 1;
                    }
                    this.position += skipped;
                }
            } catch (IOException e) {
                e.printStackTrace();
                resetStream();
                return -1;
            }
        }

        int read = 0;
        try {
            read = inputStream.read(buffer, offset, size);
        } catch (IOException e) {
            e.printStackTrace();
            resetStream();
            return -1;
        }

        // For example, reading 4096 bytes at 1000 leaves position at 5096, so the next sequential
        // read needs no skip.
        this.position = position + read;
        return read;
    }

    private void resetStream() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        inputStream = null;
        this.position = 0;
    }

    public final void ensureOpened() {
        if (inputStream == null) {
            try {
                inputStream = resolver.openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                long available = 0;
                try {
                    // available() may count only the bytes readable without blocking, so the
                    // provider's SIZE column below is preferred and available() is the fallback.
                    available = inputStream.available();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                    } else {
                        size = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    size = 0;
                } catch (Throwable ignored) {
                    size = 0;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // If the provider reports 0 or less, or the query fails, size falls back to
                // available(); a missing SIZE row with 2048 available bytes gives 2048.
                if (size <= 0) {
                    size = available;
                }
            }
        }
    }
}
