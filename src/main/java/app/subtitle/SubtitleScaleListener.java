/*
 * Seek bar listener for subtitle font scale in 5% steps from 50%, e.g. progress 10 gives 100%
 * (scale 1.0). Only user moves change the video view's ASS font scale; every change updates the
 * label.
 */
package app.subtitle;

import android.widget.SeekBar;
import android.widget.TextView;

import app.player.page.DialogHost;

public final class SubtitleScaleListener implements SeekBar.OnSeekBarChangeListener {
    public final SubtitleCallback owner;
    public final TextView label;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if (fromUser) {
            ((DialogHost) owner).videoView.setAssFontScale((5 * value + 50) / 100.0F);
        }

        label.setText(5 * value + 50 + "%");
    }

    public SubtitleScaleListener(SubtitleCallback owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }
}
