package com.bridania.xdplayer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Iterator;

import app.context.AppContext;
import app.utils.PreferenceUtils;
import player.videoplayer.xdplayer.R;

/**
 * Watches the media store while the "notify new media" setting (pref notifyNew, on by default)
 * is on, and posts a notification for each video or song added after the service started.
 * Tapping it opens the app. Settings starts and stops the service with the switch.
 */
public class NotifyService extends Service {
    public static final String CHANNEL_ID = "new_media";
    // Notification ids for new files start here, one per file, so several can stand at once.
    public static final int FIRST_ID = 3000;

    /**
     * Seconds since the epoch (the unit of DATE_ADDED) of the newest file already seen.
     */
    public long lastSeen;
    // Files already notified whose DATE_ADDED is lastSeen, keyed by uri and id, with their DATE_ADDED.
    private final HashMap<String, Long> seenAtLast = new HashMap<>();
    public int nextId = FIRST_ID;
    public ContentObserver observer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lastSeen = System.currentTimeMillis() / 1000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_new_media), NotificationManager.IMPORTANCE_DEFAULT));
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                checkNewMedia();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The switch may have been turned off while the service was down.
        if (!PreferenceUtils.getPreferences(AppContext.application).getBoolean("notifyNew", true)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (observer != null)
            getContentResolver().unregisterContentObserver(observer);
        observer = null;
        super.onDestroy();
    }

    /**
     * Posts one notification per video and song added since the last check, oldest first.
     */
    public void checkNewMedia() {
        if (!PreferenceUtils.getPreferences(AppContext.application).getBoolean("notifyNew", true))
            return;
        long since = lastSeen;
        long newest = since;
        newest = Math.max(newest, notifyAdded(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, since, R.string.new_video_added));
        newest = Math.max(newest, notifyAdded(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, since, R.string.new_song_added));
        lastSeen = newest;
        Iterator<Long> it = seenAtLast.values().iterator();
        while (it.hasNext()) {
            if (it.next() < newest)
                it.remove();
        }
    }

    /**
     * Returns the DATE_ADDED of the newest file it found, or since when there was none.
     */
    public long notifyAdded(Uri uri, long since, int titleRes) {
        long newest = since;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATE_ADDED + " >= ?", new String[]{String.valueOf(since)},
                    MediaStore.MediaColumns.DATE_ADDED + " ASC");
            if (cursor == null)
                return newest;
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String key = uri + "/" + cursor.getLong(2);
                if (seenAtLast.containsKey(key))
                    continue;
                seenAtLast.put(key, cursor.getLong(1));
                newest = Math.max(newest, cursor.getLong(1));
                post(getString(titleRes), name);
            }
        } catch (RuntimeException e) {
            // Without read access to the media store there is nothing to report.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return newest;
    }

    public void post(String title, String name) {
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = open == null ? null
                : PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(nextId++, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(name)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
