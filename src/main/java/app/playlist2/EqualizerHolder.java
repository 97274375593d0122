/*
 * Wraps an Equalizer created at priority 0 on the given audio session and exposes how many bands
 * it has.
 */
package app.playlist2;

import android.media.audiofx.Equalizer;

public final class EqualizerHolder {
    public final Equalizer equalizer;

    public EqualizerHolder(int audioSession) {
        this.equalizer = new Equalizer(0, audioSession);
    }

    public short getBandCount() {
        return equalizer.getNumberOfBands();
    }

}
