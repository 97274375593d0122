package com.bridania.xdplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.MusicPlayActivity;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.audio.player.PlaybackManager;
import app.playlist.MusicLibrary;
import app.playlist2.CountdownEvent;
import app.playlist2.NotificationImageTarget;
import player.videoplayer.xdplayer.R;

/**
 * Keeps background playback alive as a foreground service and shows the playback notification:
 * cover, title and artist of PlaybackManager's current item, with previous, play/pause, next and
 * close buttons that come back here as actions. It follows the player as one of PlaybackManager's
 * state listeners, stops playback when the sleep timer runs out, and stops itself when playback
 * stops. Started by PlaybackManager.play and,
 * without extras, by its restart alarm, so everything is rebuilt from PlaybackManager's state.
 */
public class PlayerService extends Service implements NotificationImageTarget.Callback, PlaybackManager.StateListener {
    public static final int NOTIFICATION_ID = 2131;
    public static final String CHANNEL_ID = "playback";
    public static final String ACTION_TOGGLE = "player.videoplayer.xdplayer.action.TOGGLE";
    public static final String ACTION_PREVIOUS = "player.videoplayer.xdplayer.action.PREVIOUS";
    public static final String ACTION_NEXT = "player.videoplayer.xdplayer.action.NEXT";
    public static final String ACTION_STOP = "player.videoplayer.xdplayer.action.STOP";

    /**
     * The item the notification shows; NotificationImageTarget checks it is still set before
     * putting a cover in.
     */
    public VideoPlayListBean currentMedia;
    /**
     * The cover the notification asked for last; a cover that loads late for an earlier item is
     * dropped by NotificationImageTarget.
     */
    public String coverUrl;
    public boolean foreground;

    /**
     * Starts the service for the playing list; without a player there is nothing to keep alive.
     */
    public static void start(Context context) {
        if (!PlaybackManager.getInstance().hasPlayer())
            return;
        ContextCompat.startForegroundService(context, new Intent(context, PlayerService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, PlayerService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        PlaybackManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlaybackManager manager = PlaybackManager.getInstance();
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_TOGGLE.equals(action)) {
            manager.togglePlayPause();
        } else if (ACTION_PREVIOUS.equals(action)) {
            manager.playPrevious();
        } else if (ACTION_NEXT.equals(action)) {
            manager.playNext();
        } else if (ACTION_STOP.equals(action)) {
            // Stopping the manager stops this service too, through stop(Context).
            manager.stop(this, true);
        }
        if (!manager.hasPlayer()) {
            // The notification must still be shown once, as the service was started in the
            // foreground; it goes away with the service.
            showNotification();
            stopForegroundCompat();
            stopSelf();
            return START_NOT_STICKY;
        }
        showNotification();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        PlaybackManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        stopForegroundCompat();
        currentMedia = null;
        coverUrl = null;
        super.onDestroy();
    }

    public void stopForegroundCompat() {
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    /**
     * Builds the notification from PlaybackManager's current item and play state, shows it in
     * the foreground, and asks for the item's cover, which arrives later through
     * NotificationImageTarget.
     */
    public void showNotification() {
        PlaybackManager manager = PlaybackManager.getInstance();
        VideoPlayListBean bean = manager.getCurrentBean();
        currentMedia = bean;
        String title = manager.title != null ? manager.title : (bean != null ? bean.name : null);
        if (title == null)
            title = getString(R.string.app_name);
        String artist = bean != null && !TextUtils.isEmpty(bean.artist) ? bean.artist : getString(R.string.unknown);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_player);
        views.setTextViewText(R.id.notify_title, title);
        views.setTextViewText(R.id.notify_artist, artist);
        views.setImageViewResource(R.id.notify_cover, R.mipmap.default_music_bg);
        views.setImageViewResource(R.id.notify_play, manager.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        views.setOnClickPendingIntent(R.id.notify_previous, actionIntent(ACTION_PREVIOUS, 1));
        views.setOnClickPendingIntent(R.id.notify_play, actionIntent(ACTION_TOGGLE, 2));
        views.setOnClickPendingIntent(R.id.notify_next, actionIntent(ACTION_NEXT, 3));
        views.setOnClickPendingIntent(R.id.notify_close, actionIntent(ACTION_STOP, 4));

        // Songs open the now-playing screen; videos go back to the video player.
        Intent content;
        if (bean != null && !bean.isAudio)
            content = manager.createNotificationIntent(this, true);
        else
            content = new Intent(this, MusicPlayActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, content,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification)
                .setCustomContentView(views)
                .setContentTitle(title)
                .setContentText(artist)
                .setContentIntent(contentIntent)
                .setOngoing(manager.isPlaying())
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        else
            startForeground(NOTIFICATION_ID, notification);
        foreground = true;

        // Songs show their album art; videos keep the placeholder.
        if (bean != null && bean.isAudio) {
            String url = bean.path != null && bean.path.startsWith("content://") ? bean.path : MusicLibrary.albumArtUri(bean.albumId);
            coverUrl = url;
            int size = getResources().getDimensionPixelSize(R.dimen.notification_cover_size);
            Glide.with(getApplicationContext()).load(url).asBitmap()
                    .into(new NotificationImageTarget(this, url, R.id.notify_cover, size, size, notification, NOTIFICATION_ID, this, views));
        } else {
            coverUrl = null;
        }
    }

    public PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, PlayerService.class).setAction(action);
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onPlaying() {
        if (PlaybackManager.getInstance().hasPlayer())
            showNotification();
    }

    @Override
    public void onPaused() {
        if (PlaybackManager.getInstance().hasPlayer())
            showNotification();
    }

    @Override
    public void onStopped() {
        stopForegroundCompat();
        stopSelf();
    }

    /**
     * The sleep timer ran out: playback stops also when no screen is open to do it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountdown(CountdownEvent event) {
        if (event.finished && PlaybackManager.getInstance().hasPlayer())
            PlaybackManager.getInstance().stop(this, true);
    }

    @Override
    public void onTick2(long time) {
    }

    /**
     * The notification changes only with the item and the play state, not every second.
     */
    @Override
    public boolean wantsUpdates() {
        return false;
    }
}
