/*
 * Plain holder pairing a current cast media item with a cast media list; it has no behaviour of
 * its own.
 */
package app.cast;

import com.bridania.xdplayer.cast.CastMediaBean;
import com.bridania.xdplayer.cast.CastMediaBeanList;

public class CastMediaState {
    public CastMediaBean currentMedia;
    public CastMediaBeanList castMediaList;
}
