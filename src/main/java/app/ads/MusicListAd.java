package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.NativeErrorCode;

import app.playlist2.Analytics;
import util.NativeAdHelper;

import player.videoplayer.xdplayer.R;

/**
 * Native ad row of the music lists (songs, folders, playlists), loaded by HiderAdManager and put
 * into a list by AdViewHolder, which restyles it for day or night with the tables below.
 */
public class MusicListAd implements AdInstance, NativeAdHelper.Listener {
    /**
     * Index 0 is the normal (day) theme, index 1 the dark ones.
     */
    public static final int[] textColors = {R.color.normal_theme_text_color,
                                            R.color.dark_theme_text_color};
    public static final int[] subTextColors = {R.color.normal_theme_sub_text_color,
                                               R.color.dark_theme_sub_text_color};
    public static final int[] panelBackgrounds = {R.drawable.bg_white_round_rect,
                                                  R.drawable.bg_black_round_rect};
    public static final int[] textSelectors = {R.color.black_text_selector,
                                               R.color.white_text_selector};
    public static final int[] lineSelectors = {R.drawable.bg_black_line_selector,
                                               R.drawable.bg_white_line_selector};

    public final Context context;
    public final HiderAdManager manager;
    public AdListener<MusicListAd> listener;
    public NativeAdLoader2 adHolder;
    /**
     * The rendered ad, set once the load succeeded.
     */
    public ViewGroup adContainer;
    /**
     * 0 before loading, -1 once spent (clicked, failed or destroyed), else the load time in ms.
     */
    public long loadedTime = 0;

    public MusicListAd(Context context, HiderAdManager manager) {
        this.context = context;
        this.manager = manager;
        adHolder = new NativeAdLoader2("YOUR_MOPUB_AD_UNIT_ID", false, R.layout.music_list_ad, 2);
        adHolder.listener = this;
    }

    @Override
    public void load() {
        adHolder.load(context);
    }

    @Override
    public boolean isLoaded() {
        return loadedTime > 0 && adHolder != null;
    }

    @Override
    public boolean isExpired() {
        // Same 30 minute life as the folder and video list ads.
        return loadedTime == -1 || loadedTime > 0 && System.currentTimeMillis() - loadedTime > 30 * 60 * 1000L;
    }

    @Override
    public boolean destroy() {
        loadedTime = -1;
        if (manager.ad == this) {
            manager.ad = null;
        }
        listener = null;
        return false;
    }

    @Override
    public void onAdClicked() {
        Analytics.logEvent("MusicList", "Click");
        // A clicked ad is spent; the manager loads the next one.
        loadedTime = -1;
        manager.loadAd();
    }

    @Override
    public void onLoadFailed(NativeErrorCode errorCode) {
        if (listener != null) {
            listener.onAdFailedToLoad(this);
        }
        loadedTime = -1;
    }

    @Override
    public void onLoadSucceeded(View adView) {
        if (adView == null) {
            onLoadFailed(null);
            return;
        }
        adContainer = (ViewGroup) adView;
        loadedTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }
}
