/*
 * Handles a tap in the decoder choice dialog. While the fragment is alive, a different choice is
 * stored on the fragment, saved under "DefaultDecoder", and shown in the description line as the
 * matching decoder_items entry. The dialog is dismissed whenever the fragment is alive, even if
 * the choice is unchanged.
 */
package app.music.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.context.AppContext;
import app.utils.PreferenceUtils;

import player.videoplayer.xdplayer.R;

public class DecoderChoiceListener implements DialogInterface.OnClickListener {
    public final SettingFragment decoderFragment;

    public DecoderChoiceListener(SettingFragment fragment) {
        decoderFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (decoderFragment.isAlive()) {
            if (decoderFragment.decoderIndex != which) {
                decoderFragment.decoderIndex = which;
                // The description below reads the updated decoderIndex, so it matches the saved
                // value without waiting for apply() to finish writing.
                PreferenceUtils.getPreferences(AppContext.application).edit().putInt("DefaultDecoder", decoderFragment.decoderIndex).apply();
                View rootView = decoderFragment.rootView;
                if (rootView != null) {
                    ((TextView) rootView.findViewById(R.id.decoder_tv_desc)).
                            setText(decoderFragment.getString(R.string.setting_decoder_desc, decoderFragment.getResources().getStringArray(R.array.decoder_items)[decoderFragment.decoderIndex]));
                }
            }
            dialog.dismiss();
        }
    }
}
