/*
 * Receives a bitmap loaded by Glide, puts it into one image view of each given notification
 * RemoteViews, and re-posts the notification under its id so the new cover shows. When a service
 * callback is given, the bitmap is dropped unless the player service still has media and its cover
 * URL equals the URL this load started for. That check discards late results from earlier tracks.
 * The constructor only stores its arguments and rejects a null notification.
 */
package app.playlist2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bridania.xdplayer.service.PlayerService;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class NotificationImageTarget extends SimpleTarget<Bitmap> {
    public final String url;
    public final Context context;
    public final int viewId;
    public final Notification notification;
    public final int notificationId;
    public final RemoteViews[] remoteViews;
    public final Callback serviceRef;

    public interface Callback {
    }

    @Override
    public void onResourceReady(Bitmap _bitmap, GlideAnimation<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) _bitmap;
        // Null and recycled bitmaps are ignored, since a recycled bitmap cannot be drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            boolean enabled;
            Callback callback = this.serviceRef;
            if (callback != null) {
                // Any non-null callback must be a PlayerService, or this cast throws.
                PlayerService service = (PlayerService) callback;
                // Skip if the service has moved on to another cover
                enabled = service.currentMedia != null && TextUtils.equals(url, service.coverUrl);
            } else {
                // Without a callback there is nothing to compare against, so the image is applied.
                enabled = true;
            }
            if (!enabled) {
                return;
            }
            // With no RemoteViews passed, the varargs array is empty and the notification is still
            // re-posted unchanged.
            if (this.remoteViews != null) {
                for (RemoteViews remoteViews : this.remoteViews) {
                    remoteViews.setImageViewBitmap(this.viewId, bitmap);
                }
            }
            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService("notification");
            try {
                // An OutOfMemoryError from posting is caught only on API 21 and 22; other
                // exceptions on any version reach the outer catch and are only logged.
                if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
                    try {
                        notificationManager.notify(this.notificationId, this.notification);
                        return;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    notificationManager.notify(this.notificationId, this.notification);
                    return;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public NotificationImageTarget(Context context, String url, int viewId, int width, int height, Notification notification, int notificationId, Callback serviceRef, RemoteViews... remoteViews) {
        super(width, height);
        if (notification == null) {
            throw new NullPointerException("Notification object can not be null!");
        }
        this.url = url;
        this.context = context;
        this.viewId = viewId;
        this.notification = notification;
        this.notificationId = notificationId;
        this.remoteViews = remoteViews;
        this.serviceRef = serviceRef;
    }
}
