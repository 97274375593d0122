/*
 * Wraps a BassBoost effect created at priority 0 on the given audio session.
 */
package app.playlist2;

import android.media.audiofx.BassBoost;

public final class BassBoostHolder {
    public final BassBoost bassBoost;

    public BassBoostHolder(int audioSession) {
        this.bassBoost = new BassBoost(0, audioSession);
    }
}
