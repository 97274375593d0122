package com.bridania.xdplayer.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Locale;

import app.audio.player.PlaybackManager;
import app.context.AppContext;
import app.context.BaseActivity;
import app.playlist2.Analytics;
import app.playlist2.EqualizerHelper;
import app.playlist2.FileUtils;
import app.playlist2.ThemeUtils;
import app.ui.listeners.EqualizerCloseListener;
import app.ui.listeners.EqualizerRefreshTask;
import app.ui.listeners.EqualizerSwitchListener;
import app.utils.PreferenceUtils;
import player.videoplayer.xdplayer.R;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The equalizer screen, opened from the music tab, the now-playing screen and the video player
 * menu. It shows one slider per equalizer band, the device's presets (plus "Custom"), a
 * virtualizer strength slider and an on/off switch. Changes go to the effects attached to the
 * playing session at once and are saved (EqualizerHelper's "instashot" prefs, the virtualizer
 * strength in the default prefs), and effect_adjusted tells PlaybackManager to attach the saved
 * effects to every later session.
 */
public class EqualizerActivity extends BaseActivity {
    // Covers the controls while the switch is off; EqualizerSwitchListener shows and hides it.
    public View disabledOverlay;
    public SwitchCompat enableSwitch;
    public Spinner presetSpinner;
    public LinearLayout bandContainer;
    public SeekBar virtualizerSeekBar;
    public TextView noSessionHint;
    public final ArrayList<SeekBar> bandSeekBars = new ArrayList<>();
    // Set while the views are filled from the effect state, so their listeners don't write back.
    public boolean refreshing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_equalizer);

        disabledOverlay = findViewById(R.id.disabled_overlay);
        enableSwitch = findViewById(R.id.equalizer_switch);
        presetSpinner = findViewById(R.id.preset_spinner);
        bandContainer = findViewById(R.id.band_container);
        virtualizerSeekBar = findViewById(R.id.virtualizer_seek);
        noSessionHint = findViewById(R.id.no_session_hint);
        findViewById(R.id.close).setOnClickListener(new EqualizerCloseListener(this));

        boolean on = PreferenceUtils.getPreferences(AppContext.application).getBoolean("switch", true);
        attachEffects(on);
        buildControls();

        enableSwitch.setChecked(on);
        disabledOverlay.setVisibility(on ? View.GONE : View.VISIBLE);
        // Attached after the initial state, so setting it logs and saves nothing.
        enableSwitch.setOnCheckedChangeListener(new EqualizerSwitchListener(this));
        // The sliders are filled once the layout has run.
        bandContainer.post(new EqualizerRefreshTask(this));
    }

    /**
     * Attaches the equalizer and virtualizer to the playing session when none is attached yet,
     * with the saved preset and levels. Without a player the band layout is read from an
     * equalizer on the output mix, which is released again at once, so levels can be set and
     * saved for the next song.
     */
    public void attachEffects(boolean on) {
        IMediaPlayer player = PlaybackManager.getInstance().player;
        int session = player != null ? player.getAudioSessionId() : 0;
        if (EqualizerHelper.equalizer == null) {
            EqualizerHelper.loadSettings(PreferenceUtils.getSavedPreset(AppContext.application));
            EqualizerHelper.init(session);
            if (session != 0) {
                EqualizerHelper.setEnabled(on);
            } else {
                EqualizerHelper.release();
            }
        }
        if (FileUtils.virtualizer == null) {
            FileUtils.loadVirtualizerStrength(AppContext.application);
            if (session != 0) {
                FileUtils.initVirtualizer(session);
                FileUtils.setVirtualizerEnabled(on);
            }
        }
        noSessionHint.setVisibility(session != 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * One row per band (its centre frequency and a slider over the band's level range), the
     * preset list and the virtualizer slider.
     */
    public void buildControls() {
        bandContainer.removeAllViews();
        bandSeekBars.clear();
        int[] freqs = EqualizerHelper.centerFreqs;
        int range = EqualizerHelper.maxLevel - EqualizerHelper.minLevel;
        if (freqs != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < freqs.length; i++) {
                View row = inflater.inflate(R.layout.item_equalizer_band, bandContainer, false);
                ((TextView) row.findViewById(R.id.band_freq)).setText(formatFrequency(freqs[i]));
                SeekBar seekBar = row.findViewById(R.id.band_level);
                seekBar.setMax(range);
                seekBar.setOnSeekBarChangeListener(new BandListener(i));
                bandSeekBars.add(seekBar);
                bandContainer.addView(row);
            }
        }

        ArrayList<String> presets = new ArrayList<>();
        presets.add(getString(R.string.equalizer_custom));
        if (EqualizerHelper.presetNames != null) {
            for (String name : EqualizerHelper.presetNames)
                presets.add(name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, presets);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(adapter);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!refreshing)
                    selectPreset(position - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        virtualizerSeekBar.setMax(1000);
        virtualizerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser || refreshing)
                    return;
                FileUtils.virtualizerStrength = progress;
                FileUtils.applyVirtualizerStrength();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit()
                        .putInt("aux_virtualizer_strength", FileUtils.virtualizerStrength).apply();
                markAdjusted();
                Analytics.logEvent("Equalizer", "Virtualizer");
            }
        });
    }

    /**
     * "60 Hz", "910 Hz", "3.6 kHz", "14 kHz".
     */
    public static String formatFrequency(int hz) {
        if (hz < 1000)
            return hz + " Hz";
        float khz = hz / 1000f;
        return khz < 10 ? String.format(Locale.ENGLISH, "%.1f kHz", khz) : String.format(Locale.ENGLISH, "%d kHz", Math.round(khz));
    }

    /**
     * Shows the current preset, each band's level (the preset's levels, or the custom ones) and
     * the virtualizer strength.
     */
    public void refreshEqualizer() {
        if (isFinishing())
            return;
        refreshing = true;
        int preset = EqualizerHelper.getActivePreset();
        presetSpinner.setSelection(preset >= 0 && preset < EqualizerHelper.presetCount ? preset + 1 : 0);
        int[] levels = currentLevels();
        for (int i = 0; i < bandSeekBars.size(); i++) {
            int level = levels != null && i < levels.length ? levels[i] : 0;
            bandSeekBars.get(i).setProgress(level - EqualizerHelper.minLevel);
        }
        virtualizerSeekBar.setProgress(FileUtils.virtualizerStrength);
        refreshing = false;
    }

    public int[] currentLevels() {
        if (EqualizerHelper.currentPreset >= 0 && EqualizerHelper.presetApplied)
            return EqualizerHelper.presetLevels;
        return EqualizerHelper.currentPreset == -1 && EqualizerHelper.customLevels != null ? EqualizerHelper.customLevels : EqualizerHelper.bandLevels;
    }

    /**
     * -1 is "Custom". A device preset is applied to the effect, and its levels are saved under
     * its number so that PlaybackManager's loadSettings finds it for the next session.
     */
    public void selectPreset(int preset) {
        // The spinner reports its selection after each layout too; the shown preset is no change.
        if (preset == EqualizerHelper.getActivePreset())
            return;
        EqualizerHelper.usePreset(preset);
        if (EqualizerHelper.equalizer == null)
            EqualizerHelper.currentPreset = preset;
        int[] levels = preset >= 0 ? EqualizerHelper.presetLevels : EqualizerHelper.customLevels;
        EqualizerHelper.saveSettings(preset, levels != null ? levels.clone() : null);
        EqualizerHelper.saveCurrentPreset(preset);
        markAdjusted();
        Analytics.logEvent("Equalizer", "Preset/" + preset);
        bandContainer.post(new EqualizerRefreshTask(this));
    }

    /**
     * Moving a band switches to "Custom", starting from the levels shown, so the other bands keep
     * their place.
     */
    public void setBandLevel(int band, int level) {
        int[] shown = currentLevels();
        int count = bandSeekBars.size();
        int[] custom = new int[count];
        for (int i = 0; i < count; i++)
            custom[i] = shown != null && i < shown.length ? shown[i] : 0;
        custom[band] = level;
        EqualizerHelper.customLevels = custom;
        EqualizerHelper.bandLevels = custom.clone();
        EqualizerHelper.currentPreset = -1;
        EqualizerHelper.usePreset(-1);
        refreshing = true;
        presetSpinner.setSelection(0);
        refreshing = false;
    }

    /**
     * Turns both effects on or off on the playing session, and records it as PlaybackManager
     * does when it attaches them.
     */
    public void setEqualizerEnabled(boolean enabled) {
        IMediaPlayer player = PlaybackManager.getInstance().player;
        int session = player != null ? player.getAudioSessionId() : 0;
        if (enabled && session != 0 && EqualizerHelper.equalizer == null)
            attachEffects(true);
        EqualizerHelper.setEnabled(enabled);
        FileUtils.setVirtualizerEnabled(enabled);
        if (enabled && session != 0) {
            PreferenceUtils.resetEqualizerPrefs(AppContext.application);
            PreferenceUtils.saveSessionId(session);
            PreferenceUtils.setEqualizerPrefEnabled(true);
            PreferenceUtils.resetVirtualizerPrefs(AppContext.application);
            PreferenceUtils.saveVirtualizerSession(session);
            PreferenceUtils.setVirtualizerPrefEnabled(true);
        } else if (!enabled) {
            PreferenceUtils.setEqualizerPrefEnabled(false);
            PreferenceUtils.clearEqualizerPrefs();
            PreferenceUtils.setVirtualizerPrefEnabled(false);
            PreferenceUtils.clearVirtualizerPrefs();
        }
        markAdjusted();
    }

    /**
     * From now on PlaybackManager attaches the saved effects to each song it prepares.
     */
    public void markAdjusted() {
        SharedPreferences prefs = PreferenceUtils.getPreferences(AppContext.application);
        if (!prefs.getBoolean("effect_adjusted", false))
            prefs.edit().putBoolean("effect_adjusted", true).apply();
    }

    public class BandListener implements SeekBar.OnSeekBarChangeListener {
        public final int band;

        public BandListener(int band) {
            this.band = band;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && !refreshing)
                setBandLevel(band, progress + EqualizerHelper.minLevel);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            EqualizerHelper.saveSettings(-1, EqualizerHelper.customLevels != null ? EqualizerHelper.customLevels.clone() : null);
            EqualizerHelper.saveCurrentPreset(-1);
            markAdjusted();
            Analytics.logEvent("Equalizer", "Band");
        }
    }
}
