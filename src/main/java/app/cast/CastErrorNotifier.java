package app.cast;

import com.bridania.xdplayer.cast.CastService;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class CastErrorNotifier implements ResultCallback {

    public CastErrorNotifier(CastService service) { }

    @Override
    public void onResult(Result result) {
        // The result must be the cast type shown, or ClassCastException is thrown. The toast
        // appears only when getStatus().isSuccess() is false.
        if (!((RemoteMediaClient.MediaChannelResult) result).getStatus().isSuccess()) {
            FileUtils.showToastResource(R.string.cast_failed);
        }
    }
}
