/*
 * Starts a foreground service that sends a single media item or a playlist to the current Cast
 * session. startCast puts the media into the start intent. onStartCommand hands it to a worker
 * thread, where a CastRegistry turns each bean into a MediaInfo. The result goes to a main-thread
 * handler, which loads it on the session's RemoteMediaClient and attaches a RemoteListener. The
 * worker must handle message 1, which creates the registry, before any media message. onDestroy
 * sends message 3, which closes the registry and ends the worker thread.
 */
package com.bridania.xdplayer.cast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.mediarouter.media.MediaRouter;

import com.bridania.xdplayer.receiver.SelfReceiver;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import app.cast.CastMediaState;
import app.cast.CastRegistry;
import app.cast.CastErrorListener;
import app.cast.CastErrorNotifier;
import app.cast.CastSessionCallback;
import app.context.AppContext;
import app.playlist2.FileUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import player.videoplayer.xdplayer.R;

public class CastService extends Service {
    /**
     * Created by worker message 1 and closed and set to null by message 3, both on the worker
     * thread; while it is null, media requests unselect the route instead of casting.
     */
    public CastRegistry castHelper;
    /**
     * workerHandler runs on the "Http" HandlerThread and uiHandler on the main looper; media moves
     * from the first to the second through messages 101, 102 and 103.
     */
    public volatile Handler workerHandler;
    public volatile Handler uiHandler;
    public volatile Looper workerLooper;

    public CastContext castContext;
    public CastSession castSession;
    public SessionManagerListener<CastSession> sessionListener;
    /**
     * The listener attached to the session's current RemoteMediaClient; it is replaced when the
     * client it holds differs from the session's client or its service reference was cleared.
     */
    public RemoteListener remoteListener;
    public String channelId;

    /**
     * A playlist goes under extra "b" and a single item under "a"; when both exist, only the list
     * is sent, and onStartCommand reads "a" first.
     */
    public static void startCast(Context context, CastMediaState castMediaState) {
        Intent intent = new Intent(context, CastService.class);
        CastMediaBeanList castMediaBeanList = castMediaState.castMediaList;
        if (castMediaBeanList != null) {
            intent.putExtra("b", castMediaBeanList);
        } else {
            intent.putExtra("a", castMediaState.currentMedia);
        }
        // From API 26 the service must call startForeground soon after this call; onCreate does
        // that on the same API levels.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "";
            if (Build.VERSION.SDK_INT >= 26) {
                if (this.channelId != null) {
                    channelId = this.channelId;
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        this.channelId = "cast";
                        NotificationChannel notificationChannel = new NotificationChannel(this.channelId, "Cast", NotificationManager.IMPORTANCE_LOW);
                        notificationChannel.setDescription("Cast Service.");
                        notificationChannel.enableVibration(false);
                        notificationChannel.enableLights(false);
                        notificationManager.createNotificationChannel(notificationChannel);
                        channelId = this.channelId;
                    }
                }
            }
            // Ongoing notification with a stop action that broadcasts to SelfReceiver; the random
            // request code gives each service start its own PendingIntent.
            startForeground(625, new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.casting_app))
                    .addAction(0, getString(R.string.cast_stop), PendingIntent.getBroadcast(this, (int) (Math.random() * 9999.0d),
                            new Intent(this, SelfReceiver.class).setAction("wdle2dfw"),
                            PendingIntent.FLAG_UPDATE_CURRENT)).build());
        }
        getString(R.string.casting_app);
        getString(R.string.subtitle);
        // Worker thread for registry and media conversion work, which stays off the main thread.
        HandlerThread handlerThread = new HandlerThread("Http");
        handlerThread.start();
        this.sessionListener = new CastSessionCallback(this);
        this.castContext = CastContext.getSharedInstance(this);
        this.castContext.getSessionManager().addSessionManagerListener(this.sessionListener, CastSession.class);
        // May be null when nothing is connected; messages 101 and 102 then do nothing.
        this.castSession = this.castContext.getSessionManager().getCurrentCastSession();
        // Handles load requests on the main thread, as RemoteMediaClient needs: 101 loads a queue,
        // 102 loads one item, and 103 stops casting.
        this.uiHandler = new Handler(getMainLooper()) {

            public void handleMessage(Message message) {
                int i = message.what;
                if (i != 101) {
                    if (i != 102) {
                        if (i == 103) {
                            // Sent when media arrives after the registry is gone; the route is
                            // unselected only if it is still selected.
                            MediaRouter router = MediaRouter.getInstance(AppContext.application);
                            if (router.getSelectedRoute().isSelected()) {
                                router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (message.obj instanceof MediaInfo) {
                        CastService castService = CastService.this;
                        MediaInfo mediaInfo = (MediaInfo) message.obj;
                        int position = message.arg1;
                        if (castService.castSession != null) {
                            RemoteMediaClient client = castService.castSession.getRemoteMediaClient();
                            RemoteListener remoteListener = castService.remoteListener;
                            // Reuses the listener only if it still points at this service and at
                            // the same client; otherwise the old one loses its service reference,
                            // so its callbacks do nothing.
                            if (remoteListener == null || remoteListener.serviceRef.get() == null || client != castService.remoteListener.mediaClientRef.get()) {
                                if (castService.remoteListener != null) {
                                    castService.remoteListener.serviceRef.clear();
                                }
                                castService.remoteListener = new RemoteListener(castService, client);
                                client.addListener(castService.remoteListener);
                            }
                            // arg1 carries the start position in milliseconds, widened to long for
                            // setCurrentTime.
                            long positionMs = position;
                            Boolean autoplay = Boolean.TRUE;
                            MediaLoadRequestData loadRequestData = new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(autoplay).setCurrentTime(positionMs).setPlaybackRate(1.0d).build();
                            // Must run on the main thread. Without a connected channel the client
                            // returns a failed result instead of sending a request. The error
                            // listener is attached in both cases.
                            PendingResult<RemoteMediaClient.MediaChannelResult> result = client.load(loadRequestData);
                            result.setResultCallback(new CastErrorListener(castService));
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else if (message.obj instanceof MediaQueueItem[]) {
                    CastService castService = CastService.this;
                    MediaQueueItem[] mediaQueueItems = (MediaQueueItem[]) message.obj;
                    int position = message.arg1;
                    // arg2 is the start index that the worker already clamped to the queue's
                    // bounds.
                    int startIndex = message.arg2;
                    if (castService.castSession != null) {
                        RemoteMediaClient client = castService.castSession.getRemoteMediaClient();
                        RemoteListener remoteListener = castService.remoteListener;
                        if (remoteListener == null || remoteListener.serviceRef.get() == null || client != castService.remoteListener.mediaClientRef.get()) {
                            castService.remoteListener = new RemoteListener(castService, client);
                            client.addListener(castService.remoteListener);
                        }
                        long positionMs = position;
                        // Loads the whole queue at startIndex, starting at positionMs, with repeat
                        // mode 0 and no custom data; errors go to CastErrorNotifier.
                        PendingResult<RemoteMediaClient.MediaChannelResult> result = client.queueLoad(mediaQueueItems, startIndex, 0, positionMs, null);
                        result.setResultCallback(new CastErrorNotifier(castService));
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
        };
        this.workerLooper = handlerThread.getLooper();
        this.workerHandler = new WorkerHandler(handlerThread.getLooper());
        // Sent before any onStartCommand message, and the looper handles messages in order, so the
        // registry exists before the first media message is read.
        this.workerHandler.sendEmptyMessage(1);
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener from the session's client so the session keeps no callback into
        // this service after it is destroyed.
        if (!(this.castSession == null || this.remoteListener == null)) {
            RemoteMediaClient client = this.castSession.getRemoteMediaClient();
            if (client != null) {
                client.removeListener(this.remoteListener);
            }
        }
        CastContext castContext = this.castContext;
        if (castContext != null) {
            castContext.getSessionManager().removeSessionManagerListener(this.sessionListener, CastSession.class);
        }
        this.castSession = null;
        this.castContext = null;
        // Cleanup runs on the worker thread after any media messages already queued; message 3
        // closes the registry and quits that looper.
        this.workerHandler.sendEmptyMessage(3);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent's "a" extra (one CastMediaBean) is used if present, otherwise "b" (a
        // CastMediaBeanList); the parcelable is sent as message 2.
        this.workerHandler.obtainMessage(2, intent.getParcelableExtra(!intent.hasExtra("a") ? "b" : "a")).sendToTarget();
        // Returns START_NOT_STICKY, so a killed service is not restarted without a new start
        // intent.
        return 2;
    }

    public class WorkerHandler extends Handler {

        private WorkerHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            int i = message.what;
            // Message 1 runs with a null obj, so after creating the registry it returns at the
            // null check; message 2 carries the media.
            if (i == 1 || i == 2) {
                if (i == 1) {
                    castHelper = new CastRegistry();
                }
                if (message.obj == null) {
                    return;
                }
                if (castHelper == null) {
                    uiHandler.sendEmptyMessage(103);
                } else if (message.obj instanceof CastMediaBeanList) {
                    // A playlist goes as a queue: page holds the playback position (ms) and
                    // pageSize the index of the item to start with.
                    CastMediaBeanList list = (CastMediaBeanList) message.obj;
                    if (list.items == null || list.items.isEmpty()) {
                        return;
                    }
                    MediaQueueItem[] items = new MediaQueueItem[list.items.size()];
                    for (int k = 0; k < items.length; k++) {
                        items[k] = new MediaQueueItem.Builder(castHelper.toMediaInfo(CastService.this, list.items.get(k))).setAutoplay(true).build();
                    }
                    // pageSize is clamped to a valid index; for example pageSize 5 with 3 items
                    // gives min(5, 2) = 2, and pageSize -1 gives max(0, -1) = 0.
                    int startIndex = Math.max(0, Math.min(list.pageSize, items.length - 1));
                    uiHandler.obtainMessage(101, list.page, startIndex, items).sendToTarget();
                } else {
                    if (message.obj instanceof CastMediaBean) {
                        CastMediaBean bean = (CastMediaBean) message.obj;
                        // The bean's position is cast to int to fit arg1, so values beyond the int
                        // range do not survive this cast.
                        uiHandler.obtainMessage(102, (int) bean.position, 0, castHelper.toMediaInfo(CastService.this, bean)).sendToTarget();
                    }
                }
            } else if (i == 3) {
                CastRegistry registry = castHelper;
                castHelper = null;
                // The media server stops with the service.
                if (registry != null) {
                    registry.close();
                }
                // Ends the "Http" thread; messages sent after this are not handled.
                workerLooper.quit();
            }
        }
    }

    /**
     * Holds the service and client only through weak references, so the Cast client's listener
     * list does not keep a destroyed service alive.
     */
    public static class RemoteListener implements RemoteMediaClient.Listener {
        public WeakReference<RemoteMediaClient> mediaClientRef;
        public WeakReference<CastService> serviceRef;

        private RemoteListener(CastService castService, RemoteMediaClient client) {
            this.serviceRef = new WeakReference<>(castService);
            this.mediaClientRef = new WeakReference<>(client);
        }

        @Override // RemoteMediaClient.Listener
        public void onSendingRemoteMediaRequest() {
        }

        @Override // RemoteMediaClient.Listener
        public void onQueueStatusUpdated() {
        }

        @Override // RemoteMediaClient.Listener
        public void onPreloadStatusUpdated() {
        }

        @Override // RemoteMediaClient.Listener
        public void onAdBreakStatusUpdated() {
        }

        @Override // RemoteMediaClient.Listener
        public void onMetadataUpdated() {
            CastService castService = this.serviceRef.get();
            RemoteMediaClient client = this.mediaClientRef.get();
            if (castService != null) {
                CastSession session = castService.castSession;
                // Ignores callbacks from a client that is no longer the session's current one.
                if (session != null && client != null && session.getRemoteMediaClient() == client) {
                    MediaStatus status = client.getMediaStatus();
                    JSONObject customData = null;
                    MediaQueueItem item = status != null ? status.getQueueItemById(status.getCurrentItemId()) : null;
                    MediaInfo mediaInfo = item != null ? item.getMedia() : null;
                    if (mediaInfo != null) {
                        customData = mediaInfo.getCustomData();
                    }
                    // When the current queue item's custom data has "B" set to true, track id 1 is
                    // made the active track.
                    if (customData != null && customData.optBoolean("B", false)) {
                        client.setActiveMediaTracks(new long[]{1});
                    }
                }
            }
        }

        @Override // RemoteMediaClient.Listener
        public void onStatusUpdated() {
            CastService castService = this.serviceRef.get();
            RemoteMediaClient client = this.mediaClientRef.get();
            if (castService != null) {
                CastSession session = castService.castSession;
                if (session != null && client != null && session.getRemoteMediaClient() == client) {
                    // Player state 1 with idle reason 4, while no next item is loading, is treated
                    // as a failed cast: a toast is shown, the route is unselected and the service
                    // stops.
                    if (1 == client.getPlayerState() && 4 == client.getIdleReason() && !client.isLoadingNextItem()) {
                        FileUtils.showToastResource(R.string.cast_failed);
                        MediaRouter.getInstance(AppContext.application).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                        castService.stopSelf();
                        // Clearing both references makes any later callback to this listener do
                        // nothing.
                        this.serviceRef.clear();
                        this.mediaClientRef.clear();
                    }
                }
            }
        }
    }
}
