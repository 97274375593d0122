package app.cast;

import com.bridania.xdplayer.cast.CastService;

import f.e.b.b.e.k.h_2;
import f.e.b.b.e.k.i_2;

import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class CastErrorNotifier implements i_2 {

    public CastErrorNotifier(CastService service) { }

    @Override
    public void a(h_2 result) {
        // The result must be the cast type shown, or ClassCastException is thrown. The toast
        // appears only when e().k() is false.
        if (!((f.e.b.b.d.c.q.d_2.c) result).e().k()) {
            FileUtils.showToastResource(R.string.cast_failed);
        }
    }
}
