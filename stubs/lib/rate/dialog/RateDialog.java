/*
 * Stand-in for the rate-us component's RateDialog (lib.rate.dialog, not served by any registry):
 * the five-star rate dialog's views and state. The caller builds the views into these fields;
 * StarClickListener answers a tap on a star.
 */
package lib.rate.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.us.rateus.view.StarCheckView;

import java.util.Locale;

import lib.rate.dialog.anim.StarAnimator;
import lib.rate.dialog.base.RateConfig;
import lib.rate.dialog.base.RateEventListener;
import player.videoplayer.xdplayer.R;

public class RateDialog {
    /** Ratings from this one up count as high: the button leads to the store. */
    public static final int HIGH_RATING = 4;

    public ImageView emojiView;
    public TextView tipView;
    public LinearLayout buttonBackground;
    public TextView buttonView;
    public TextView resultTitleView;
    public TextView resultTipView;
    public StarCheckView star1;
    public StarCheckView star2;
    public StarCheckView star3;
    public StarCheckView star4;
    public StarCheckView star5;
    public AlertDialog dialog;
    public StarAnimator starAnimator;
    /** The stars the user gave, 0 before a tap. */
    public int rating;

    public RateDialog() {
    }

    /**
     * Locales the dialog is not shown in: none, except where the locale has no language at all.
     */
    public boolean isExcludedLocale(Locale locale) {
        return locale == null || locale.getLanguage().isEmpty();
    }

    public StarCheckView[] stars() {
        return new StarCheckView[] {star1, star2, star3, star4, star5};
    }

    public static final int[] EMOJIS = {R.mipmap.lib_rate_emoji_star_0, R.mipmap.lib_rate_emoji_star_1,
            R.mipmap.lib_rate_emoji_star_2, R.mipmap.lib_rate_emoji_star_3, R.mipmap.lib_rate_emoji_star_4,
            R.mipmap.lib_rate_emoji_star_5};

    /**
     * A tap on a star: that star and those before it are checked, the emoji and the result texts
     * follow the rating, and the button becomes usable.
     */
    public class StarClickListener implements View.OnClickListener {
        public final RateConfig config;
        public final RateEventListener listener;

        public StarClickListener(RateConfig config, RateEventListener listener) {
            this.config = config;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            StarCheckView[] all = stars();
            int chosen = 0;
            for (int i = 0; i < all.length; i++) {
                if (all[i] == v) {
                    chosen = i + 1;
                }
            }
            if (chosen == 0) {
                return;
            }
            if (starAnimator != null) {
                starAnimator.stop();
            }
            rating = chosen;
            for (int i = 0; i < all.length; i++) {
                all[i].setChecked(i < chosen);
            }
            emojiView.setImageResource(EMOJIS[chosen]);
            boolean high = chosen >= HIGH_RATING;
            tipView.setVisibility(View.INVISIBLE);
            resultTitleView.setText(high ? R.string.lib_rate_result_title_high : R.string.lib_rate_result_title_low);
            resultTipView.setText(high ? R.string.lib_rate_result_tip_high
                    : config.feedbackEnabled ? R.string.lib_rate_result_tip_feedback : R.string.lib_rate_result_tip_low);
            resultTitleView.setVisibility(View.VISIBLE);
            resultTipView.setVisibility(View.VISIBLE);
            buttonView.setText(v.getContext().getString(high ? R.string.lib_rate_button_store
                    : config.feedbackEnabled ? R.string.lib_rate_button_feedback : R.string.lib_rate_button_done).toUpperCase());
            buttonView.setEnabled(true);
            buttonView.setAlpha(1.0F);
            buttonBackground.setAlpha(1.0F);
            listener.onEvent("AppRate_new", "Star", String.valueOf(chosen));
        }
    }
}
