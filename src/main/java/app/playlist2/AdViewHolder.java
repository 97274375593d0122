/*
 * Holds a list row that shows one native ad view inside its ad container and restyles the ad's
 * title, description, panel and button for the light or dark theme. The theme is read once, when
 * the holder is built. Each ad view keeps a boolean tag naming the style it last received, so an
 * ad moved between holders is restyled only when the mode differs.
 */
package app.playlist2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.MusicListAd;

import com.mopub.common.util.Views;

import player.videoplayer.xdplayer.R;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public final boolean nightMode = ThemeManager.isDarkMode();
    public final ViewGroup container;

    public AdViewHolder(View itemView) {
        super(itemView);
        this.container = (ViewGroup) itemView.findViewById(R.id.ad_container);
    }

    public void bindAdView(View newAd) {
        boolean added = true;
        // A container that already holds a child is left alone, so each holder keeps the first ad
        // bound to it.
        if (this.container != null && this.container.getChildCount() == 0) {
            Views.removeFromParent(newAd);
            if (newAd != null) {
                this.container.addView(newAd);
                int style = this.nightMode ? 1 : 0;
                Boolean boldNight = (Boolean) newAd.getTag(R.id.tagID_boolean);
                // An untagged ad counts as light-styled, so in light mode it is added without
                // restyling.
                if (boldNight == null) {
                    boldNight = Boolean.valueOf(false);
                }
                // Already styled for the current mode
                if (style == (boldNight.booleanValue() ? 1 : 0)) {
                    return;
                }
                ((TextView) newAd.findViewById(R.id.admob_native_title)).setTextColor(newAd.getResources().getColor(MusicListAd.textColors[style]));
                ((TextView) newAd.findViewById(R.id.admob_native_desc)).setTextColor(newAd.getResources().getColor(MusicListAd.subTextColors[style]));
                newAd.findViewById(R.id.ad_view).setBackgroundResource(MusicListAd.panelBackgrounds[style]);
                TextView button = (TextView) newAd.findViewById(R.id.admob_native_btn);
                button.setTextColor(newAd.getResources().getColorStateList(MusicListAd.textSelectors[style]));
                button.setBackgroundResource(MusicListAd.lineSelectors[style]);
                if (style == 0) {
                    added = false;
                }
                // Night styling writes true and day styling writes false, so a later bind in the
                // same mode returns early.
                newAd.setTag(R.id.tagID_boolean, Boolean.valueOf(added));
            }
        }
    }
}
