/*
 * Reacts to cast session lifecycle events for the video player screen. When a session starts or
 * resumes, it attaches a remote-media callback to the session's client and hands the cast service
 * a snapshot of what the player is showing. That snapshot is either the playlist, filtered and
 * indexed so the current item can be found, or a single media entry carrying the current playback
 * position. A starting session shows a connecting toast, a failed start shows a failure toast, and
 * the other callbacks take no action. The activity's castSession, remoteCallback and dialogHost
 * fields are read and written here, so this listener shares that state with the activity.
 */
package app.ui.listeners;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.bridania.xdplayer.cast.CastMediaBean;
import com.bridania.xdplayer.cast.CastMediaBeanList;
import com.bridania.xdplayer.cast.CastService;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;

import app.cast.CastMediaState;
import app.context.AppContext;
import app.player.page.DialogHost;
import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class CastSessionListener implements SessionManagerListener<Session> {

    /**
     * Activity whose cast fields this listener reads and replaces; it is held strongly for the
     * listener's whole life.
     */
    public final PlayerActivity activity;

    public CastSessionListener(PlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * The session is stored on the activity first, even when null. Casting then proceeds only if
     * there is a session, a dialog host and a remote media client; if any one is missing, the call
     * ends without casting.
     */
    public final void startCasting(CastSession castSession) {
        activity.castSession = castSession;
        if (castSession != null) {
            if (activity.dialogHost != null) {
                RemoteMediaClient remoteClient = castSession.getRemoteMediaClient();
                if (remoteClient != null) {
                    // A new callback is created when none exists, when its activity reference was
                    // cleared, or when it is bound to a different remote client than this
                    // session's. Otherwise the existing registration is reused, so the same client
                    // is not registered a second time.
                    if (activity.remoteCallback == null || activity.remoteCallback.activityRef.get() == null || remoteClient != activity.remoteCallback.clientRef.get()) {
                        if (activity.remoteCallback != null) {
                            // Clearing the old callback's activity reference detaches it from the
                            // activity before it is replaced.
                            activity.remoteCallback.activityRef.clear();
                        }
                        activity.remoteCallback = new PlayerActivity.RemoteClientCallback(activity, remoteClient, null);
                        remoteClient.registerCallback(activity.remoteCallback);
                    }
                    final DialogHost host = activity.dialogHost;
                    CastMediaState state = null;
                    // With no path on the host, state stays null and no cast is started.
                    if (host.path != null) {
                        CastMediaState mediaState = new CastMediaState();
                        if (host.playlist != null && !host.playlist.isEmpty()) {
                            ArrayList<CastMediaBean> list = new ArrayList<>(host.playlist.size());
                            // position counts only the entries that are kept, so it indexes into
                            // the built list rather than the host playlist. Example: a playlist of
                            // [A, null, B with duration -1, C] with C current gives the list [A,
                            // C] and position 1.
                            int position = 0;
                            int index = 0;
                            for (VideoPlayListBean playListBean : host.playlist) {
                                if (playListBean != null) {
                                    // Entries with a negative duration are left out of the cast
                                    // list.
                                    if (playListBean.duration >= 0) {
                                        CastMediaBean mediaBean = new CastMediaBean();
                                        mediaBean.title = playListBean.path;
                                        mediaBean.url = playListBean.url;
                                        mediaBean.duration = playListBean.duration;
                                        mediaBean.imageUrl = playListBean.imageUrl;
                                        // The current item is matched by comparing the bean's
                                        // path, stored here as title, with the host path; if
                                        // several entries match, the last one wins. Its MIME type
                                        // comes from the host's live media info rather than from
                                        // the entry's stored extra info.
                                        if (mediaBean.title.equals(host.path)) {
                                            position = index;
                                            if (host.mediaInfo != null) {
                                                if (host.mediaInfo.getMimeType() != null) {
                                                    mediaBean.mimeType = host.mediaInfo.getMimeType();
                                                }
                                            }
                                        } else if (playListBean.exInfo != null) {
                                            mediaBean.mimeType = playListBean.exInfo.mimeType;
                                        }
                                        list.add(mediaBean);
                                        index++;
                                    }
                                }
                            }
                            // The list carries the host's current playback position and the index
                            // of the current item. In private mode the list title is the localized
                            // private videos string instead of the playlist title.
                            mediaState.castMediaList = new CastMediaBeanList(host.getCurrentPosition(), position, list, host.isPrivateMode() ? AppContext.application.getString(R.string.private_videos) : host.playlistTitle);
                        } else {
                            // Without a playlist, a single entry is built from the host's current
                            // fields and carries its own playback position.
                            CastMediaBean mediaBean = new CastMediaBean();
                            mediaBean.title = host.path;
                            mediaBean.url = host.currentUrl;
                            mediaBean.duration = host.getDuration();
                            mediaBean.imageUrl = host.currentImageUrl;
                            mediaBean.position = host.getCurrentPosition();
                            if (host.mediaInfo != null) {
                                if (host.mediaInfo.getMimeType() != null) {
                                    mediaBean.mimeType = host.mediaInfo.getMimeType();
                                }
                            }
                            mediaState.currentMedia = mediaBean;
                        }
                        state = mediaState;
                    }
                    if (state != null) {
                        CastService.startCast(activity, state);
                    }
                }
            }
        }
    }

    @Override
    public void onSessionEnding(Session session) {
        CastSession castSession = (CastSession) session;
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        // A fresh start and a resume both lead to startCasting, so a reconnected session also gets
        // a new media snapshot.
        startCasting((CastSession) session);
    }

    @Override
    public void onSessionEnded(Session session, int code) {
        CastSession castSession = (CastSession) session;
    }

    @Override
    public void onSessionResumeFailed(Session session, int code) {
        CastSession castSession = (CastSession) session;
    }

    @Override
    public void onSessionStarting(Session session) {
        CastSession castSession = (CastSession) session;
        // The device's friendly name goes into the toast when it is available; otherwise a generic
        // connecting message is shown.
        if (castSession != null && castSession.getCastDevice() != null) {
            String text = activity.getString(R.string.cast_connecting_to, castSession.getCastDevice().getFriendlyName());
            FileUtils.showToastMessage(AppContext.application, text);
        } else {
            FileUtils.showToastResource(R.string.cast_connecting);
        }
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
        CastSession castSession = (CastSession) session;
    }

    @Override
    public void onSessionSuspended(Session session, int code) {
        CastSession castSession = (CastSession) session;
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
        CastSession castSession = (CastSession) session;
        // Only a failure toast is shown; no state on the activity is touched.
        FileUtils.showToastResource(R.string.cast_failed);
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        startCasting((CastSession) session);
    }
}
