/*
 * Wraps a PresetReverb effect created at priority 0 on the given audio session.
 */
package app.playlist2;

import android.media.audiofx.PresetReverb;

public class ReverbHolder {
    public final PresetReverb presetReverb;

    public ReverbHolder(int audioSession) {
        presetReverb=new PresetReverb(0,audioSession);
    }
}
