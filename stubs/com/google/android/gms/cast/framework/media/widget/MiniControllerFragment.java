/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * The mini controller (layout fragment_cast_mini): while a cast session plays something, a bar
 * with its title and play/pause; a tap on the title opens the expanded controller. Hidden without
 * a session.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import player.videoplayer.xdplayer.R;

/**
 * This stub shows only the title and a play/pause toggle. The Cast framework's mini controller
 * also shows album art, a subtitle and a progress bar, which this stub does not draw.
 */
public class MiniControllerFragment extends Fragment {
    private View root;
    private TextView titleView;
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

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            attach(session);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            attach(null);
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            attach(null);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            attach(session);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            attach(null);
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.cast_mini_controller_view, container, false);
        titleView = (TextView) root.findViewById(R.id.cast_mini_title);
        toggleView = (TextView) root.findViewById(R.id.cast_mini_toggle);
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (client != null) {
                    client.togglePlayback();
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpandedController();
            }
        });
        root.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        CastContext context = CastContext.getSharedInstance(requireContext());
        context.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        attach(context.getSessionManager().getCurrentCastSession());
    }

    @Override
    public void onPause() {
        CastContext.getSharedInstance(requireContext()).getSessionManager()
                .removeSessionManagerListener(sessionListener, CastSession.class);
        attach(null);
        super.onPause();
    }

    private void attach(CastSession session) {
        if (client != null) {
            client.unregisterCallback(statusCallback);
        }
        client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null) {
            client.registerCallback(statusCallback);
        }
        updateViews();
    }

    private void updateViews() {
        if (root == null) {
            return;
        }
        MediaInfo info = client != null ? client.getMediaInfo() : null;
        if (info == null) {
            root.setVisibility(View.GONE);
            return;
        }
        root.setVisibility(View.VISIBLE);
        MediaMetadata metadata = info.getMetadata();
        String title = metadata != null ? metadata.getString(MediaMetadata.KEY_TITLE) : null;
        titleView.setText(title != null ? title : "");
        toggleView.setText(client.isPlaying() ? R.string.cast_expanded_pause : R.string.cast_expanded_play);
    }

    private void openExpandedController() {
        CastMediaOptions options = CastContext.getSharedInstance(requireContext()).getCastOptions().getCastMediaOptions();
        String className = options != null ? options.getExpandedControllerActivityClassName() : null;
        if (className != null) {
            startActivity(new Intent().setClassName(requireContext(), className));
        }
    }
}
