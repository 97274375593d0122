/*
 * Media format tied to one stream's IJK metadata; getInteger always returns 0 and getString always
 * returns null for any name, without consulting that metadata.
 */
package player.meta;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;

public class IjkMediaFormat implements IMediaFormat {
    public IjkMediaMeta.IjkStreamMeta streamMeta;

    static {
        new HashMap<>();
    }

    /**
     * The player's track info builds one per track, around that stream's description.
     */
    public IjkMediaFormat(IjkMediaMeta.IjkStreamMeta streamMeta) {
        this.streamMeta = streamMeta;
    }

    @Override
    public int getInteger(String name) {
        return 0;
    }

    @Override
    public String getString(String name) {
        return null;
    }
}
