/*
 * Watches the system video media tables and batches their change notifications. Each change URI
 * goes into a shared set and restarts a delayed message. When the delay passes with no further
 * change, the handler passes the whole set to the listener and empties it. The observer and the
 * handler both run on the main looper, so the set is touched only from that thread.
 */
package app.playlist2;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.util.HashSet;
import java.util.Set;

public class MediaObserver {
    public Set<Uri> pendingUris = new HashSet<>();
    public Context context;
    public MediaChangeListener listener;
    public Handler handler;
    public ContentObserver observer;

    public interface MediaChangeListener {
        void onMediaChanged(Set<Uri> set);
    }

    public MediaObserver(Context c, MediaChangeListener listener, int delay) {
        this.context = c;
        this.listener = listener;
        this.handler = new Handler(c.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 801) {
                    // The listener gets the live set, which is cleared as soon as it returns, so
                    // it must copy anything it keeps.
                    MediaObserver.this.listener.onMediaChanged(MediaObserver.this.pendingUris);
                    MediaObserver.this.pendingUris.clear();
                }
            }
        };
        this.observer = new ContentObserver(this.handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                if (!selfChange) {
                    // Collect changes and report them once after the delay
                    MediaObserver.this.pendingUris.add(uri);
                    // Removing the pending message first makes a burst of changes report once, and
                    // a steady stream keeps pushing delivery back.
                    MediaObserver.this.handler.removeMessages(801);
                    MediaObserver.this.handler.sendEmptyMessageDelayed(801, (long) delay);
                }
            }
        };
    }

    public void registerObservers() {
        this.context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, this.observer);
        this.context.getContentResolver().registerContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, true, this.observer);
    }
}
