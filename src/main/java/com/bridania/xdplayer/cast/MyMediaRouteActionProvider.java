package com.bridania.xdplayer.cast;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

import e.w.m.j_2;

import app.cast.CastDialogFactory;

public class MyMediaRouteActionProvider extends MediaRouteActionProvider  {


    public MyMediaRouteActionProvider(Context context)
    {
        super(context);

        j_2 factory = CastDialogFactory.INSTANCE;
        // Installs the shared dialog factory only when it differs, and passes it straight to a
        // button that already exists.
        if (f_4 != factory) {
            f_4 = factory;
            MediaRouteButton mediaRouteButton = this.g;
            if (mediaRouteButton != null) {
                mediaRouteButton.setDialogFactory(factory);
            }
        }
    }


}
