/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * The expanded controller screen: what the receiver plays, its state, play/pause and stop
 * casting. The app's ExpandedControlsActivity extends it.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import player.videoplayer.xdplayer.R;

/**
 * This stub shows only the receiver's title, a status line and a play/pause toggle, plus a button
 * that ends the session. The Cast framework's expanded controller also shows album art, a seek bar
 * and more control buttons, which this stub does not have.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
    private TextView titleView;
    private TextView statusView;
    private TextView toggleView;
    private RemoteMediaClient client;

    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            updateViews();
        }

        @Override
        public void onMetadataUpdated() {
            updateViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_expanded_controller);
        titleView = (TextView) findViewById(R.id.cast_expanded_title);
        statusView = (TextView) findViewById(R.id.cast_expanded_status);
        toggleView = (TextView) findViewById(R.id.cast_expanded_toggle);
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (client != null) {
                    client.togglePlayback();
                }
            }
        });
        findViewById(R.id.cast_expanded_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastContext.getSharedInstance(ExpandedControllerActivity.this).getSessionManager().endCurrentSession(true);
                finish();
            }
        });
        // The toolbar carries the up arrow and the subclass's menu (its cast button).
        setSupportActionBar((Toolbar) findViewById(R.id.cast_expanded_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        client = session != null ? session.getRemoteMediaClient() : null;
        if (client == null) {
            // No session any more: nothing to control.
            finish();
            return;
        }
        client.registerCallback(statusCallback);
        updateViews();
    }

    @Override
    protected void onPause() {
        if (client != null) {
            client.unregisterCallback(statusCallback);
            client = null;
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateViews() {
        if (client == null) {
            return;
        }
        MediaInfo info = client.getMediaInfo();
        MediaMetadata metadata = info != null ? info.getMetadata() : null;
        String title = metadata != null ? metadata.getString(MediaMetadata.KEY_TITLE) : null;
        titleView.setText(title != null ? title : "");
        if (client.isPlaying()) {
            statusView.setText(R.string.cast_expanded_playing);
            toggleView.setText(R.string.cast_expanded_pause);
            toggleView.setEnabled(true);
        } else if (client.isPaused()) {
            statusView.setText(R.string.cast_expanded_paused);
            toggleView.setText(R.string.cast_expanded_play);
            toggleView.setEnabled(true);
        } else {
            statusView.setText(R.string.cast_expanded_idle);
            toggleView.setText(R.string.cast_expanded_play);
            toggleView.setEnabled(false);
        }
    }
}
