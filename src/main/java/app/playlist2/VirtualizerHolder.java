/*
 * Wraps a Virtualizer at priority 0 on the given audio session; the constructor can throw.
 */
package app.playlist2;

import android.media.audiofx.Virtualizer;

public final class VirtualizerHolder {

    public final Virtualizer virtualizer;

    public VirtualizerHolder(int audioSession) {
        virtualizer = new Virtualizer(0, audioSession);
    }
}
