/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * The pretend receiver's media player. It keeps what it is given to play (a load or a queue load)
 * in its MediaStatus and reports status changes to the listeners and callbacks, on the main thread.
 * Like a real receiver it fetches media over the network, so it plays only http(s) URLs: any other
 * address (a file path, a content: URI) fails to load, with a failed result and an IDLE/ERROR
 * status.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteMediaClient {
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }
    }

    public interface MediaChannelResult extends Result {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaStatus mediaStatus;
    /** Uptime at which the status's stream position was taken. */
    private long positionTakenAt;

    public RemoteMediaClient() {
    }

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        notifySending();
        MediaInfo info = request.getMediaInfo();
        MediaQueueItem item = new MediaQueueItem.Builder(info).setItemId(1).build();
        boolean autoplay = request.getAutoplay() == null || request.getAutoplay();
        return play(Arrays.asList(item), item, autoplay, request.getCurrentTime(), request.getActiveTrackIds());
    }

    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode,
                                                       long playPosition, JSONObject customData) {
        if (items == null || items.length == 0) {
            throw new IllegalArgumentException("items must not be null or empty.");
        }
        if (startIndex < 0 || startIndex >= items.length) {
            throw new IllegalArgumentException("Invalid startIndex: " + startIndex);
        }
        notifySending();
        List<MediaQueueItem> queue = new ArrayList<>(items.length);
        for (int i = 0; i < items.length; i++) {
            // The receiver numbers the queue items it is given.
            queue.add(new MediaQueueItem.Builder(items[i]).setItemId(i + 1).build());
        }
        MediaQueueItem start = queue.get(startIndex);
        PendingResult<MediaChannelResult> result = play(queue, start, start.getAutoplay(), playPosition, start.getActiveTrackIds());
        mediaStatus.setQueueRepeatMode(repeatMode);
        return result;
    }

    /**
     * Takes the queue and starts current; reports the outcome.
     */
    private PendingResult<MediaChannelResult> play(List<MediaQueueItem> queue, MediaQueueItem current, boolean autoplay,
                                                   long position, long[] activeTrackIds) {
        MediaInfo info = current.getMedia();
        MediaStatus status = new MediaStatus(null, 0L, 0, 0.0, 0, 0, 0L, 0L, 0.0, false, null, 0, 0, null, 0, null,
                false, null, null, null, null);
        status.setQueueItems(queue);
        status.setCurrentItemId(current.getItemId());
        status.setMediaInfo(info);
        status.setPlaybackRate(1.0);
        status.setStreamVolume(1.0);
        status.setActiveTrackIds(activeTrackIds);
        Status result;
        if (isFetchable(info)) {
            status.setPlayerState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
            status.setStreamPosition(Math.max(0L, position));
            result = new Status(CommonStatusCodes.SUCCESS);
        } else {
            status.setPlayerState(MediaStatus.PLAYER_STATE_IDLE);
            status.setIdleReason(MediaStatus.IDLE_REASON_ERROR);
            result = new Status(CommonStatusCodes.ERROR, "The receiver could not fetch the media");
        }
        mediaStatus = status;
        positionTakenAt = SystemClock.uptimeMillis();
        notifyStatus(true);
        return PendingResults.immediatePendingResult((MediaChannelResult) new ChannelResult(result));
    }

    private static boolean isFetchable(MediaInfo info) {
        if (info == null) {
            return false;
        }
        String url = info.getContentUrl() != null ? info.getContentUrl() : info.getContentId();
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public MediaInfo getMediaInfo() {
        return mediaStatus != null ? mediaStatus.getMediaInfo() : null;
    }

    public int getPlayerState() {
        return mediaStatus != null ? mediaStatus.getPlayerState() : MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    public int getIdleReason() {
        return mediaStatus != null ? mediaStatus.getIdleReason() : MediaStatus.IDLE_REASON_NONE;
    }

    public boolean isPlaying() {
        return getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    /**
     * Whether the status names an item being loaded after the current one (this receiver loads an
     * item only when it starts it, so its status names none).
     */
    public boolean isLoadingNextItem() {
        return mediaStatus != null && mediaStatus.getLoadingItemId() != MediaQueueItem.INVALID_ITEM_ID;
    }

    /**
     * The position now: the last reported one, plus the time since while playing.
     */
    public long getApproximateStreamPosition() {
        if (mediaStatus == null) {
            return 0L;
        }
        long position = mediaStatus.getStreamPosition();
        if (isPlaying()) {
            position += (long) ((SystemClock.uptimeMillis() - positionTakenAt) * mediaStatus.getPlaybackRate());
        }
        MediaInfo info = mediaStatus.getMediaInfo();
        long duration = info != null ? info.getStreamDuration() : -1L;
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public PendingResult<MediaChannelResult> play() {
        return changeState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public PendingResult<MediaChannelResult> pause() {
        return changeState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else if (isPaused()) {
            play();
        }
    }

    /**
     * Ends playback: the receiver goes idle, cancelled.
     */
    public PendingResult<MediaChannelResult> stop() {
        if (mediaStatus == null || mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
            return failed();
        }
        takePosition();
        mediaStatus.setPlayerState(MediaStatus.PLAYER_STATE_IDLE);
        mediaStatus.setIdleReason(MediaStatus.IDLE_REASON_CANCELED);
        notifyStatus(false);
        return succeeded();
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        if (mediaStatus == null) {
            return failed();
        }
        mediaStatus.setActiveTrackIds(trackIds);
        notifyStatus(false);
        return succeeded();
    }

    private PendingResult<MediaChannelResult> changeState(int playerState) {
        int current = getPlayerState();
        if (current != MediaStatus.PLAYER_STATE_PLAYING && current != MediaStatus.PLAYER_STATE_PAUSED) {
            // Nothing loaded, or the receiver is idle: there is nothing to play or pause.
            return failed();
        }
        takePosition();
        mediaStatus.setPlayerState(playerState);
        notifyStatus(false);
        return succeeded();
    }

    private void takePosition() {
        mediaStatus.setStreamPosition(getApproximateStreamPosition());
        positionTakenAt = SystemClock.uptimeMillis();
    }

    private PendingResult<MediaChannelResult> succeeded() {
        return PendingResults.immediatePendingResult((MediaChannelResult) new ChannelResult(new Status(CommonStatusCodes.SUCCESS)));
    }

    private PendingResult<MediaChannelResult> failed() {
        return PendingResults.immediatePendingResult((MediaChannelResult) new ChannelResult(
                new Status(CommonStatusCodes.ERROR, "No media session")));
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void notifySending() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSendingRemoteMediaRequest();
        }
    }

    /**
     * The receiver's status message arrives after the request, so the report is posted.
     */
    private void notifyStatus(final boolean newMedia) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onStatusUpdated();
                    if (newMedia) {
                        listener.onMetadataUpdated();
                        listener.onQueueStatusUpdated();
                    }
                }
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onStatusUpdated();
                    if (newMedia) {
                        callback.onMetadataUpdated();
                        callback.onQueueStatusUpdated();
                    }
                }
            }
        });
    }

    private static final class ChannelResult implements MediaChannelResult {
        private final Status status;

        ChannelResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
