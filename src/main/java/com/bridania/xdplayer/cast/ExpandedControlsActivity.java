/*
 * Cast expanded-controller screen that keeps a copy of the remote queue and the current item id
 * while it is shown. onResume takes the current Cast session, copies the queue items and registers
 * one SessionListener on the remote client. That listener updates currentItemId on each metadata
 * change, and onDestroy removes it. onCreate also sizes a poster from the screen size, and the
 * activity tracks orientation and adds a route button to its menu.
 */
package com.bridania.xdplayer.cast;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import app.context.AppContext;
import app.playlist2.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import player.videoplayer.xdplayer.R;

public class ExpandedControlsActivity extends ExpandedControllerActivity implements View.OnClickListener {
    public boolean isPortrait;
    public CastSession castSession;
    public int currentItemId;
    public SessionListener sessionListener;
    public int posterHeight;
    public int posterWidth;
    public List<MediaQueueItem> queueItems;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.isPortrait = !FileUtils.isLandscape(this);
        // The poster side is 45% of the shorter screen edge, with at least 400dp width and 300dp
        // height; for example a 1080-pixel edge gives 486, and at density 3 the width becomes 1200
        // and the height 900.
        double min = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int side = (int) (min * 0.45d);
        this.posterWidth = Math.max(FileUtils.dpToPx(AppContext.application, 400.0f), side);
        this.posterHeight = Math.max(FileUtils.dpToPx(AppContext.application, 300.0f), side);
    }

    public void onResume() {
        super.onResume();
        CastContext castContext = CastContext.getSharedInstance(AppContext.application);
        if (castContext != null) {
            SessionManager sessionManager = castContext.getSessionManager();
            if (sessionManager != null) {
                this.castSession = sessionManager.getCurrentCastSession();
            }
        }
        // Reset each time, so a queue from an earlier resume is not kept when there is no session
        // or status now.
        this.queueItems = null;
        if (this.castSession != null) {
            RemoteMediaClient client = this.castSession.getRemoteMediaClient();
            if (client != null) {
                MediaStatus status = client.getMediaStatus();
                // The assignment inside the condition stores the status list first; it is copied
                // only when the list is non-null and the count is above zero, so with zero items
                // the returned list itself stays in queueItems.
                if (status != null && (this.queueItems = status.getQueueItems()) != null && status.getQueueItemCount() > 0) {
                    this.queueItems = new ArrayList<>(this.queueItems);
                    this.currentItemId = status.getCurrentItemId();
                    // Registered once per activity instance; later resumes keep the existing
                    // listener instead of adding another.
                    if (this.sessionListener == null) {
                        this.sessionListener = new SessionListener(this);
                        client.addListener(this.sessionListener);
                    }
                }
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        view.getId();
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean portrait = true;
        // Only ORIENTATION_PORTRAIT counts as portrait; landscape and undefined both set the flag
        // to false.
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            portrait = false;
        }
        if (portrait != this.isPortrait) {
            this.isPortrait = portrait;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        // Binds the Cast route button to the menu item inflated just above, so the inflate must
        // come first.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        // Removes the listener from the session's current client before the references are set to
        // null.
        if (!(this.sessionListener == null || this.castSession == null)) {
            RemoteMediaClient client = this.castSession.getRemoteMediaClient();
            if (client != null) {
                client.removeListener(this.sessionListener);
            }
        }
        this.sessionListener = null;
        this.castSession = null;
    }

    public void onPause() {
        super.onPause();
    }

    public void onStart() {
        super.onStart();
        FileUtils.logEvent("CastPage");
    }

    /**
     * Keeps the activity in a weak reference so the remote client's listener list does not hold a
     * destroyed activity.
     */
    public static class SessionListener implements RemoteMediaClient.Listener {
        public WeakReference<ExpandedControlsActivity> activityRef;

        private SessionListener(ExpandedControlsActivity expandedControlsActivity) {
            this.activityRef = new WeakReference<>(expandedControlsActivity);
        }

        @Override // RemoteMediaClient.Listener
        public void onSendingRemoteMediaRequest() {
        }

        @Override // RemoteMediaClient.Listener
        public void onQueueStatusUpdated() {
        }

        @Override // RemoteMediaClient.Listener
        public void onStatusUpdated() {
        }

        @Override // RemoteMediaClient.Listener
        public void onPreloadStatusUpdated() {
        }

        @Override // RemoteMediaClient.Listener
        public void onAdBreakStatusUpdated() {
        }

        @Override // RemoteMediaClient.Listener
        public void onMetadataUpdated() {
            ExpandedControlsActivity expandedControlsActivity = this.activityRef.get();
            // Skips updates once the activity is finishing or has dropped its session in
            // onDestroy.
            if (expandedControlsActivity != null && !expandedControlsActivity.isFinishing() && expandedControlsActivity.castSession != null) {
                RemoteMediaClient client = expandedControlsActivity.castSession.getRemoteMediaClient();
                if (client != null) {
                    MediaStatus status = client.getMediaStatus();
                    if (status != null) {
                        expandedControlsActivity.currentItemId = status.getCurrentItemId();
                    }
                }
            }
        }
    }
}
