package com.bridania.xdplayer.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import app.ads.ToggleClickListener;
import app.cast.CastButtonController;
import app.context.BaseActivity;
import app.player.page.DialogHost;
import app.playlist2.SystemUiController;
import app.playlist2.ThemeUtils;
import app.ui.listeners.CastSessionListener;

import player.videoplayer.xdplayer.R;

/**
 * The video player screen. It opens what its intent names (a file with its folder's list or a
 * play list, a network URL, a video shared by another app, or the way back from background play)
 * and hands everything shown and played to its page, dialogHost. It also keeps the cast session
 * of the screen and forwards the SD-card permission result of a delete (request code 163).
 */
public class PlayerActivity extends BaseActivity implements CastButtonController.CastButtonHost {
    public static final int REQUEST_SD_CARD = 0xa3;

    /**
     * File extensions played as video (lower case, without the dot).
     */
    public static final HashSet<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "3g2", "3gp", "3gpp", "asf", "avi", "divx", "f4v", "flv", "m2t", "m2ts", "m4v", "mkv", "mov", "mp4",
            "mpe", "mpeg", "mpg", "mts", "ogm", "ogv", "rm", "rmvb", "ts", "vob", "webm", "wmv"));

    public DialogHost dialogHost;
    public SystemUiController systemUiController;
    /**
     * The current cast session, or null.
     */
    public CastSession castSession;
    public RemoteClientCallback remoteCallback;
    public CastSessionListener castSessionListener;
    public CastButtonController castButtonController;
    /**
     * Shows the decoder label and opens the decoder choice; the label makes room while the cast
     * button shows (CastButtonController turns it off).
     */
    public ToggleClickListener toggleClickListener;
    /**
     * Set when playback failed, until another media is opened.
     */
    public boolean playFailed;
    /**
     * Where the media came from: 3 a network stream, 2 another app, 0 the app's own lists
     * (FileUtils.getSourceName).
     */
    public byte sourceType;

    /**
     * Whether the file is a video the player lists, by its extension.
     */
    public static boolean isVideoFile(File file) {
        if (file == null || !file.isFile())
            return false;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1)
            return false;
        return VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The player's own dark theme of the chosen theme mode, for its views, dialogs and popups.
        ThemeUtils.applyPlayerTheme(this);
        setContentView(R.layout.activity_player);
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

        final View decoderView = findViewById(R.id.decoder);
        toggleClickListener = new ToggleClickListener() {
            @Override
            public void onStateChanged(boolean on) {
                decoderView.setVisibility(on ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View v) {
                if (dialogHost != null)
                    dialogHost.showDecoderChoice();
            }
        };

        dialogHost = new DialogHost(this);
        dialogHost.setUp();
        setUpCast();
        if (!dialogHost.open(getIntent()))
            finish();
    }

    /**
     * The cast button and session listener; skipped where Google Play services can't give a cast
     * context.
     */
    public void setUpCast() {
        MediaRouteButton button = findViewById(R.id.media_route_button);
        try {
            castButtonController = new CastButtonController(button, this);
            castButtonController.setUp(this);
            castSessionListener = new CastSessionListener(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
            castButtonController = null;
            castSessionListener = null;
            button.setVisibility(View.GONE);
        }
    }

    public SessionManager getSessionManager() {
        try {
            return CastContext.getSharedInstance(this).getSessionManager();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        dialogHost.open(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialogHost.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        dialogHost.onResume();
        SessionManager manager = castSessionListener != null ? getSessionManager() : null;
        if (manager != null) {
            manager.addSessionManagerListener(castSessionListener);
            castSession = manager.getCurrentCastSession();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dialogHost.onPause();
        SessionManager manager = castSessionListener != null ? getSessionManager() : null;
        if (manager != null)
            manager.removeSessionManagerListener(castSessionListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        dialogHost.onStop();
    }

    @Override
    public void onDestroy() {
        if (remoteCallback != null) {
            RemoteMediaClient client = remoteCallback.clientRef.get();
            if (client != null)
                client.unregisterCallback(remoteCallback);
            remoteCallback.activityRef.clear();
        }
        dialogHost.onDestroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (dialogHost != null) {
            dialogHost.exiting = true;
            dialogHost.saveState();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (dialogHost != null && dialogHost.onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                dialogHost.togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                dialogHost.seekTo(dialogHost.getCurrentPosition() - DialogHost.SEEK_STEP);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                dialogHost.seekTo(dialogHost.getCurrentPosition() + DialogHost.SEEK_STEP);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                dialogHost.playNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                dialogHost.playPrevious();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 163 is the SD-card write permission asked for while deleting the playing video.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SD_CARD && dialogHost.sdCardTipDialog != null
                && dialogHost.sdCardTipDialog.helper != null) {
            dialogHost.sdCardTipDialog.helper.onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        dialogHost.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving with the home key while playing goes on in a small window, where offered and
        // unless background play takes over.
        if (dialogHost != null && !dialogHost.audioMode && dialogHost.videoView.isPlaying()
                && app.playlist2.AppConstants2.FEATURE_ENABLED && dialogHost.canEnterPip()) {
            dialogHost.enterPip();
        }
    }

    /**
     * Follows the cast device's player: once it plays, the video here pauses so the two don't
     * play at once. Holds the screen and the client weakly, as the client outlives the screen.
     */
    public static class RemoteClientCallback extends RemoteMediaClient.Callback {
        public final WeakReference<PlayerActivity> activityRef;
        public final WeakReference<RemoteMediaClient> clientRef;
        /**
         * Run once when the cast device starts playing; null only pauses the video here.
         */
        public final Runnable onRemotePlaying;

        public RemoteClientCallback(PlayerActivity activity, RemoteMediaClient client, Runnable onRemotePlaying) {
            this.activityRef = new WeakReference<>(activity);
            this.clientRef = new WeakReference<>(client);
            this.onRemotePlaying = onRemotePlaying;
        }

        @Override
        public void onStatusUpdated() {
            PlayerActivity activity = activityRef.get();
            RemoteMediaClient client = clientRef.get();
            if (activity == null || client == null || activity.isFinishing() || activity.dialogHost == null)
                return;
            if (client.isPlaying() && activity.dialogHost.videoView.isPlaying()) {
                activity.dialogHost.videoView.pause();
                activity.dialogHost.menuHelper.updatePausePlay();
                if (onRemotePlaying != null)
                    onRemotePlaying.run();
            }
        }
    }
}
