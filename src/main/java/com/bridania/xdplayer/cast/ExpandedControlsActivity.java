package com.bridania.xdplayer.cast;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import app.context.AppContext;
import app.playlist2.FileUtils;

import f.e.b.b.d.c.c;
import f.e.b.b.d.c.n_2;
import f.e.b.b.d.c.q.d_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import player.videoplayer.xdplayer.R;

/**
 * Expanded cast controller. It tracks the current queue item id through a weakly held status
 * listener.
 */
public class ExpandedControlsActivity extends f.e.b.b.d.c.q.h.a implements View.OnClickListener {
    public boolean isPortrait;
    public c castSession;
    public int currentItemId;
    public SessionListener sessionListener;
    public int posterHeight;
    public int posterWidth;
    public List<MediaQueueItem> queueItems;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.isPortrait = FileUtils.isLandscape(this);
        // The poster side is 45% of the shorter screen side, but never below 400dp wide or 300dp
        // high. For example, 1080x2400 gives 486 px; at density 3 the floors are 1200 and 900 px,
        // so 1200x900 is used.
        double min = (double) Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        Double.isNaN(min);
        int i = (int) (min * 0.45d);
        this.posterWidth = Math.max(FileUtils.dpToPx(AppContext.application, 400.0f), i);
        this.posterHeight = Math.max(FileUtils.dpToPx(AppContext.application, 300.0f), i);
    }

    public void onResume() {
        super.onResume();
        f.e.b.b.d.c.b castContext = f.e.b.b.d.c.b.e(AppContext.application);
        if (castContext != null) {
            n_2 sessionManager = castContext.c();
            if (sessionManager != null) {
                this.castSession = sessionManager.c();
            }
        }
        // Reset on every resume. It keeps a shallow copy only when the status has queue items. The
        // listener is registered once per instance.
        this.queueItems = null;
        if (this.castSession != null) {
            d_2 client = this.castSession.e();
            if (client != null) {
                MediaStatus status = client.i();
                if (status != null && (this.queueItems = status.z) != null && status.v() > 0) {
                    this.queueItems = new ArrayList<>(this.queueItems);
                    this.currentItemId = status.l;
                    if (this.sessionListener == null) {
                        this.sessionListener = new SessionListener(this);
                        client.b(this.sessionListener);
                    }
                }
            }
        }
        throw null;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        view.getId();
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean z = true;
        // 1 is Configuration.ORIENTATION_PORTRAIT; any other orientation counts as not portrait.
        if (configuration.orientation != 1) {
            z = false;
        }
        if (z != this.isPortrait) {
            this.isPortrait = z;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        f.e.b.b.d.c.a.a(this, menu, R.id.media_route_menu_item);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        // Removes the listener from the current session's client. A listener left elsewhere no-ops
        // once the activity is gone or finishing.
        if (!(this.sessionListener == null || this.castSession == null)) {
            d_2 client = this.castSession.e();
            if (client != null) {
                client.u(this.sessionListener);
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

    public static class SessionListener implements d_2.b {
        public WeakReference<ExpandedControlsActivity> activityRef;

        private SessionListener(ExpandedControlsActivity expandedControlsActivity) {
            this.activityRef = new WeakReference<>(expandedControlsActivity);
        }

        @Override // f.e.b.b.d.c.q.d_2.b
        public void k() {
        }

        @Override // f.e.b.b.d.c.q.d_2.b
        public void b() {
        }

        @Override // f.e.b.b.d.c.q.d_2.b
        public void d() {
        }

        @Override // f.e.b.b.d.c.q.d_2.b
        public void e() {
        }

        @Override // f.e.b.b.d.c.q.d_2.b
        public void o() {
        }

        @Override // f.e.b.b.d.c.q.d_2.b
        public void a() {
            ExpandedControlsActivity expandedControlsActivity = this.activityRef.get();
            if (expandedControlsActivity != null && !expandedControlsActivity.isFinishing() && expandedControlsActivity.castSession != null) {
                d_2 client = expandedControlsActivity.castSession.e();
                if (client != null) {
                    MediaStatus status = client.i();
                    if (status != null) {
                        expandedControlsActivity.currentItemId = status.l;
                    }
                }
            }
        }
    }
}
