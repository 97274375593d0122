/*
 * Media route action provider whose route dialogs come from CastDialogFactory.INSTANCE, which it
 * installs as the dialog factory in its constructor.
 */
package com.bridania.xdplayer.cast;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import app.cast.CastDialogFactory;

public class MyMediaRouteActionProvider extends MediaRouteActionProvider  {


    public MyMediaRouteActionProvider(Context context)
    {
        super(context);

        MediaRouteDialogFactory factory = CastDialogFactory.INSTANCE;
        setDialogFactory(factory);
    }


}
