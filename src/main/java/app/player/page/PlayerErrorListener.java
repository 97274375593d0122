/*
 * Handles playback errors from the IJK player. For a network stream it first tries headers parsed
 * from the URI. If merging them with the current headers raises the header count, it reopens the
 * remaining URI with those headers and reports the error as handled without showing anything.
 * Otherwise it stops audio playback, resets the player and shows the system UI. It then shows an
 * error dialog offering help and feedback, whose cancellation finishes the activity, and logs
 * failure events.
 */
package app.player.page;

import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.bridania.xdplayer.activities.PlayerActivity;

import java.util.HashMap;

import app.audio.player.PlaybackManager;
import app.playlist2.Analytics;
import app.playlist2.FileUtils;
import app.playlist2.MediaInfoUtils;
import app.playlist2.SystemUiController;

import player.videoplayer.xdplayer.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerErrorListener implements IMediaPlayer.OnErrorListener {
    public final DialogHost host;
    public final PlayerActivity activity;
    public final SystemUiController systemUiController;

    public PlayerErrorListener(DialogHost host, PlayerActivity activity, SystemUiController systemUiController) {
        this.host = host;
        this.activity = activity;
        this.systemUiController = systemUiController;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int frameworkErr, int implErr) {
        // Errors that arrive after the host or activity began finishing are swallowed, and
        // returning true marks them handled.
        if (host.finished || activity.isFinishing()) {
            return true;
        }
        activity.playFailed = true;
        if (host.isNetworkStream) {
            // The count is taken before merging, so a retry happens only when the URI adds a key
            // not already set; existing headers win on equal keys because they are put last. For
            // example, 2 existing headers and 3 parsed keys sharing one give 4 > 2, which triggers
            // a retry.
            int oldCount = (host.headers != null ? host.headers.size() : 0);
            Pair<String, HashMap<String, String>> result = MediaInfoUtils.parseUriHeaders(host.uri);
            HashMap<String, String> subs = result.second;
            if (subs != null) {
                if (host.headers != null) {
                    subs.putAll(host.headers);
                }
                int newCount = subs.size();
                if (newCount > oldCount) {
                    host.headers = subs;
                    host.stopPlayback();
                    host.openUri(result.first);
                    host.handler.sendEmptyMessage(5);
                    return true;
                }
            }
        }

        host.audioMode = false;
        PlaybackManager.getInstance().stop(host.activity, true);
        host.resetPlayer();
        if (systemUiController != null) {
            systemUiController.showSystemUi();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.VideoView_error_text_unknown);
        builder.setPositiveButton(R.string.help, new HelpListener(this));
        builder.setNegativeButton(R.string.feedback, new FeedbackListener(this));
        CancelExitListener cancelListener = new CancelExitListener(this);
        builder.setOnCancelListener(cancelListener);
        builder.show();

        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("uri", host.uri);
        extras.put("audioMode", String.valueOf(host.audioMode));

        Analytics.logEvent("PlayFailed", FileUtils.getSourceName(host.activity.sourceType));
        Analytics.logEvent("PlayVideoFailed", FileUtils.getSourceName(host.activity.sourceType));
        // Source type 3 logs one more event carrying the URI description.
        if (host.activity.sourceType == 3) {
            String source = MediaInfoUtils.describeUri(host.uri);
            Analytics.logEvent("PlayNSFailed", source);
        }

        return true;
    }
}
