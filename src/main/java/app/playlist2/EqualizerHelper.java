/*
 * Keeps one process-wide Android Equalizer and its settings in static state, so levels and the
 * chosen preset carry over when the effect is rebuilt for a new audio session. init creates the
 * effect, sizes the shared arrays to the band count and reapplies either the current preset or the
 * custom levels. setEnabled switches the effect on or off, and usePreset picks a preset or custom
 * mode. Levels persist in shared preferences as a "preset:level,level" string; calling
 * loadSettings before init lets init apply what it restored.
 */
package app.playlist2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;

import app.context.AppContext;

import java.util.Arrays;

public final class EqualizerHelper {

    /**
     * Null before init succeeds and again after release.
     */
    public static EqualizerHolder equalizer;

    /**
     * Band center frequencies, converted from getCenterFreq's milliHertz to Hz. They are read only
     * when the array is created or resized.
     */
    public static int[] centerFreqs;

    /**
     * Band level bounds taken from getBandLevelRange; applyBandLevels clamps every level into this
     * range.
     */
    public static int minLevel;
    public static int maxLevel;

    /**
     * Set by loadSettings from restored preferences. usePreset refuses to act unless its length
     * matches presetLevels.
     */
    public static int[] bandLevels;
    /**
     * Band levels read back from the effect after a preset is used. applyBandLevels sends them
     * whenever currentPreset is not -1.
     */
    public static int[] presetLevels;
    /**
     * Levels for custom mode (currentPreset -1). Replaced by loadSettings or saveSettings, and
     * sent by applyBandLevels.
     */
    public static int[] customLevels;

    public static String[] presetNames;

    public static int presetCount;

    /**
     * -1 means custom levels; any other value is the index of the last preset used.
     */
    public static int currentPreset = -1;

    /**
     * Updated only while the effect is enabled; getActivePreset returns it when enabled.
     */
    public static int savedPreset = -1;

    public static boolean enabled;
    /**
     * Set true once usePreset succeeds; nothing in this class clears it.
     */
    public static boolean presetApplied;

    public static void init(int audioSessionId) {
        // Releases any earlier effect first, so only one instance is ever held.
        if (equalizer != null) {
            release();
        }
        try {
            equalizer = new EqualizerHolder(audioSessionId);
            int bandCount = equalizer.getBandCount();
            // The arrays persist across sessions. Arrays.copyOf keeps existing values up to the
            // new band count and pads added bands with 0; for example, 5 stored levels on a 3-band
            // effect keep the first 3.
            if (bandLevels == null) {
                bandLevels = new int[bandCount];
            } else if (bandLevels.length != bandCount) {
                bandLevels = Arrays.copyOf(bandLevels, bandCount);
            }
            if (presetLevels == null) {
                presetLevels = new int[bandCount];
            } else if (presetLevels.length != bandCount) {
                presetLevels = Arrays.copyOf(presetLevels, bandCount);
            }
            if (customLevels == null) {
                customLevels = new int[bandCount];
            } else if (customLevels.length != bandCount) {
                customLevels = Arrays.copyOf(customLevels, bandCount);
            }

            boolean newBandSize = false;
            if (centerFreqs == null) {
                centerFreqs = new int[bandCount];
                newBandSize = true;
            } else if (centerFreqs.length != bandCount) {
                centerFreqs = Arrays.copyOf(centerFreqs, bandCount);
                newBandSize = true;
            }
            // Center frequencies are re-read only when the array is new or its size has changed.
            if (newBandSize) {
                for (int i = centerFreqs.length - 1; i >= 0; i--) {
                    centerFreqs[i] = equalizer.equalizer.getCenterFreq((short) i) / 1000;
                }
            }

            short[] minMaxLevels = equalizer.equalizer.getBandLevelRange();
            // Falls back to -1500..1500 when the platform returns no usable pair of bounds.
            if (minMaxLevels == null || minMaxLevels.length != 2) {
                minLevel = -1500;
                maxLevel = 1500;
            } else {
                minLevel = minMaxLevels[0];
                maxLevel = minMaxLevels[1];
            }

            presetCount = equalizer.equalizer.getNumberOfPresets();
            boolean newPresetCount = false;
            if (presetNames == null) {
                presetNames = new String[presetCount];
                newPresetCount = true;
            } else if (presetNames.length != presetCount) {
                presetNames = Arrays.copyOf(presetNames, presetCount);
                newPresetCount = true;
            }
            // Preset names, like center frequencies, are re-read only when the preset count
            // changes.
            if (newPresetCount) {
                for (int i = 0; i < presetCount; i++) {
                    presetNames[i] = equalizer.equalizer.getPresetName((short) i);
                }
            }
            // An in-range preset is reapplied, and its levels read back for setEnabled to push;
            // otherwise the stored band levels are.
            if (currentPreset >= 0 && currentPreset < presetCount) {
                usePreset(currentPreset);
            } else {
                applyBandLevels();
            }
        } catch (Throwable t) {
            release();
            bandLevels = null;
            centerFreqs = null;
            presetNames = null;
        }
    }

    /**
     * Stores the requested state; if an effect exists, switches it and then reads the real state
     * back. When enabling with a preset selected, the preset levels are pushed first; custom
     * levels are not pushed here.
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        if (equalizer != null) {
            if (!enabled) {
                try {
                    equalizer.equalizer.setEnabled(false);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                if (currentPreset != -1) {
                    applyBandLevels();
                }
                equalizer.equalizer.setEnabled(true);
            }

            // Reading the state back means enabled reflects what the effect accepted, not what was
            // requested.
            enabled = equalizer.equalizer.getEnabled();
        }
    }

    /**
     * While enabled, returns the preset recorded during enabled use; otherwise returns the last
     * preset used.
     */
    public static int getActivePreset() {
        return enabled ? savedPreset : currentPreset;
    }

    /**
     * A non-negative index selects that preset, and an index at or past presetCount becomes 0 (for
     * example, 7 with 5 presets uses preset 0). The chosen preset's levels are read back into
     * presetLevels. A negative index switches to custom mode and applies customLevels. Nothing
     * happens without an effect or when presetLevels and bandLevels differ in length.
     */
    public static void usePreset(int preset) {
        if (equalizer == null || presetLevels == null || bandLevels == null || presetLevels.length != bandLevels.length) {
            return;
        }
        if (preset >= 0) {
            if (preset >= presetCount) {
                preset = 0;
            }
            try {
                equalizer.equalizer.usePreset((short) preset);
                // savedPreset only changes while enabled, so a preset chosen while disabled does
                // not change what getActivePreset reports after enabling.
                if (enabled) {
                    savedPreset = preset;
                }
                currentPreset = preset;
                for (int i = 0; i < presetLevels.length; i++) {
                    presetLevels[i] = equalizer.equalizer.getBandLevel((short) i);
                }
                presetApplied = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            if (enabled) {
                savedPreset = -1;
            }
            currentPreset = -1;
            applyBandLevels();
        }
    }

    /**
     * Releases the native effect and clears the reference; later calls do nothing. Stored levels
     * and presets are kept.
     */
    public static void release() {
        if (equalizer != null) {
            try {
                equalizer.equalizer.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            equalizer = null;
        }

    }

    /**
     * Reads the value under "equalizer_effect_" plus the preset; for example, key
     * equalizer_effect_-1 holding "-1:300,-150" yields [300, -150]. The value takes effect only if
     * at least one level is parsed. Custom levels are replaced only for preset -1, while
     * bandLevels, currentPreset and savedPreset are set for any preset. A missing key or a value
     * without a colon changes nothing.
     */
    public static void loadSettings(int restorePreset) {

        SharedPreferences prefs = AppContext.application.getSharedPreferences("instashot", 0);
        String prefKey = "equalizer_effect_" + restorePreset;
        int[] restoreBandLevels = null;
        String settings = prefs.getString(prefKey, null);
        if (settings != null) {
            // stored as "<preset>:<level>,<level>,..."
            String[] arr = settings.split(":");
            // Only the part after the first colon is parsed; the preset written before the colon
            // is not compared with restorePreset.
            if (arr.length >= 2) {
                String[] arr1 = arr[1].split(",");

                restoreBandLevels = new int[arr1.length];
                for (int i = 0; i < arr1.length; i++) {
                    restoreBandLevels[i] = Integer.valueOf(arr1[i]);
                }
            }
        }

        if (restoreBandLevels != null && restoreBandLevels.length != 0) {
            if (restorePreset == -1) {
                customLevels = restoreBandLevels;
            }
            bandLevels = restoreBandLevels;
            currentPreset = restorePreset;
            savedPreset = restorePreset;
        }
    }

    /**
     * Writes the preset, a colon, then comma-separated levels; for example, preset 2 with [300,
     * -150, 0] stores "2:300,-150,0" under equalizer_effect_2, the format loadSettings parses. In
     * custom mode the array also becomes customLevels, even when it is null or empty. Only a
     * non-empty array is written to preferences.
     */
    public static void saveSettings(int savePreset, int[] saveBandLevels) {
        if (currentPreset == -1) {
            customLevels = saveBandLevels;
        }
        Context mApp = AppContext.application;
        if (saveBandLevels != null && saveBandLevels.length != 0) {
            String perfKey = "equalizer_effect_" + savePreset;
            String value = savePreset + ":";

            for (int i = 0; i < saveBandLevels.length; i++) {
                int end = saveBandLevels.length - 1;
                StringBuilder sb = new StringBuilder(value);
                // No comma follows the last level, so split(",") yields exactly one entry per
                // band.
                if (i == end) {
                    sb.append(saveBandLevels[i]);
                } else {
                    sb.append(saveBandLevels[i]).append(",");
                }
                value = sb.toString();
            }
            mApp.getSharedPreferences("instashot", 0)
                .edit().putString(perfKey, value).apply();
        }
    }

    /**
     * Stores the preset index under its own key; nothing in this class reads it back.
     */
    public static void saveCurrentPreset(int currentPreset) {
        AppContext.application.getSharedPreferences("instashot", 0)
            .edit().putInt("equalizer_effect_current", currentPreset).apply();
    }

    /**
     * Sends the custom or preset levels to the effect. Each level is clamped into [minLevel,
     * maxLevel], and the clamped value is written back into the source array; for example, 1800
     * with a maximum of 1500 becomes 1500. Errors, including a null effect, are printed and
     * ignored.
     */
    public static void applyBandLevels() {
        int[] levels;
        if (currentPreset == -1) {
            levels = customLevels;
        } else {
            levels = presetLevels;
        }
        if (levels == null || levels.length <= 0) {
            return;
        }
        try {
            // Sends only as many bands as both the array and the effect have; for example, 10
            // stored levels on a 5-band effect send 5.
            short[] applyLevels = new short[levels.length > equalizer.getBandCount() ? equalizer.getBandCount() : levels.length];
            for (int i = applyLevels.length - 1; i >= 0; i--) {
                int level = levels[i];
                if (level > maxLevel) {
                    levels[i] = level = maxLevel;
                } else if (level < minLevel) {
                    levels[i] = level = minLevel;
                }
                applyLevels[i] = (short) level;
            }

            Equalizer.Settings settings = new Equalizer.Settings();
            // curPreset -1 marks the settings as explicit band levels rather than a preset.
            settings.curPreset = -1;
            settings.numBands = (short) applyLevels.length;
            settings.bandLevels = applyLevels;
            equalizer.equalizer.setProperties(settings);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
