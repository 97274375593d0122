/*
 * Stands in for the device's equalizer by answering the Equalizer's parameter reads and writes
 * from a current preset and band levels held in this object. Writes select a preset, set one band
 * or set everything at once, and reads report the band count, level range, band levels, centre
 * frequencies, presets and combined settings. Both paths share that state, so each write shows up
 * in the next read. Keys not handled here go to ShadowEqualizer.
 */
package player.videoplayer.xdplayer;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The device's equalizer effect, as a phone offers it: five bands, a level range of ±15 dB and a
 * few presets, each with its band levels. Robolectric's own equalizer has no presets and cannot
 * read a band level. Use with {@code @Config(shadows = DeviceEqualizer.class)}.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    public static final String[] PRESETS = {"Normal", "Classical", "Dance", "Rock"};
    /**
     * One row per entry of PRESETS, matched by index, each holding five band levels in millibels.
     */
    public static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {500, 300, -100, 300, 500}};
    /** Equalizer's own (private) key for all settings at once. */
    private static final int PARAM_PROPERTIES = 9;
    private static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};

    private short preset = 0;
    /**
     * A copy, so band writes never change the preset table; preset 0 and its levels start out
     * together.
     */
    private short[] levels = PRESET_LEVELS[0].clone();

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer in = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder());
        // The first int of param is the key; for a band level, the second int is the band index.
        switch (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0)) {
            case Equalizer.PARAM_CURRENT_PRESET:
                preset = in.getShort(0);
                levels = PRESET_LEVELS[preset].clone();
                return 0;
            case Equalizer.PARAM_BAND_LEVEL:
                levels[ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(4)] = in.getShort(0);
                // Setting a single band leaves no preset in force, so -1 is reported from then on.
                preset = -1;
                return 0;
            case PARAM_PROPERTIES:
                preset = in.getShort(0);
                // The value holds the preset, a band count that is skipped, then one short per
                // band from byte 4; a vsize of 10 fills only bands 0 to 2.
                for (int i = 0; i < levels.length && 4 + 2 * i < vsize; i++) {
                    levels[i] = in.getShort(4 + 2 * i);
                }
                return 0;
            default:
                return super.native_setParameter(psize, param, vsize, value);
        }
    }

    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        // Keys sent without a second int (psize under 8) read index 0.
        int index = psize >= 8 ? key.getInt(4) : 0;
        ByteBuffer out = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                out.putShort((short) levels.length);
                return 2;
            case Equalizer.PARAM_LEVEL_RANGE:
                out.putShort((short) -1500).putShort((short) 1500);
                return 4;
            case Equalizer.PARAM_BAND_LEVEL:
                out.putShort(levels[index]);
                return 2;
            case Equalizer.PARAM_CENTER_FREQ:
                out.putInt(CENTER_MILLIHERTZ[index]);
                return 4;
            case Equalizer.PARAM_CURRENT_PRESET:
                out.putShort(preset);
                return 2;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                out.putShort((short) PRESETS.length);
                return 2;
            case Equalizer.PARAM_GET_PRESET_NAME:
                byte[] name = PRESETS[index].getBytes(StandardCharsets.ISO_8859_1);
                java.util.Arrays.fill(value, (byte) 0);
                System.arraycopy(name, 0, value, 0, name.length);
                // The returned size counts a terminating zero byte, which the fill above supplies:
                // "Dance" gives 6.
                return name.length + 1;
            case PARAM_PROPERTIES:
                out.putShort(preset).putShort((short) levels.length);
                for (short level : levels) {
                    out.putShort(level);
                }
                // Five bands give 4 + 10 = 14 bytes.
                return 4 + 2 * levels.length;
            default:
                return super.native_getParameter(psize, param, vsize, value);
        }
    }
}
