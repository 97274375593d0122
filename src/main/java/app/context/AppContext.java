/*
 * Process-wide context wrapper created once by init from the Application. init also starts
 * Firebase, records the first-open time and loads ad and server settings into AdConfig and
 * AppConstants. The instance then offers main-thread dispatch, holds the countdown timer state
 * that AppCountDownTimer updates, and caches whether the Play Store app is enabled.
 */
package app.context;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.ads.AdConfig;
import app.ads.AdHelper;
import com.google.firebase.FirebaseApp;

import app.playlist2.Analytics;
import app.playlist2.AppConstants;
import app.playlist2.AppUtils;
import app.playlist2.FileUtils;

public class AppContext extends ContextWrapper {
    public static AppContext instance;
    public static Application application;
    public Handler mainHandler;
    public boolean initialized;

    public CountDownTimer timer;
    public boolean timerRunning = false;

    public Boolean playStoreResult;
    public Boolean playStoreCheck;

    public static void init(Application application) {
        // Later calls do nothing, so the settings below are read only once per process.
        if(instance == null) {
            AppContext.application = application;
            instance = new AppContext(application);
            instance.mainHandler = new Handler(Looper.getMainLooper());
            if(AppContext.application!= null) {
                try {
                    FirebaseApp.initializeApp(AppContext.application);
                    // Analytics stays off whenever Firebase initialisation throws.
                    Analytics.disabled = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Analytics.disabled = true;
                }
            }
            AdConfig adConfig = AdConfig.INSTANCE;
            adConfig.firstOpenTime = FileUtils.getPrefLong("FirstOpenTime", -1L);
            // -1 marks a value never stored, so this branch runs only on the first launch after
            // install or data clearing.
            if (adConfig.firstOpenTime == -1L) {
                // First launch: remember when the app was first opened
                adConfig.firstOpenTime = System.currentTimeMillis();
                PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putLong("FirstOpenTime", adConfig.firstOpenTime).apply();
                adConfig.firstOpen = true;
            }
            adConfig.fullAdEnabled = adConfig.readFlag("fullAdEnable", false);
            // Config values are in minutes and are converted to milliseconds; the default 5 gives
            // 300000 ms.
            adConfig.fullAdInterval = FileUtils.getConfigInt("fullAdSpace", 5) * 60000L;
            adConfig.fullAdMinWatchTime = FileUtils.getConfigInt("fullAdMinWatchTime", 4) * 60000L;
            // AdHelper.init runs after the full-ad fields are set and before the card and list
            // flags are read.
            AdHelper.init();
            adConfig.playerCardAdEnabled = adConfig.readFlag("playerUseCardAd2", true);
            adConfig.videoListAdEnabled = adConfig.readFlag("videoListAd", true);
            adConfig.splashAdInterval = FileUtils.getConfigInt("splashAdSpace", 10) * 60000L;
            // The current domain is the fallback, so a missing config entry leaves it unchanged.
            AppConstants.domain = FileUtils.getConfigString("serverDomain", AppConstants.domain);
        }
    }

    public AppContext(Context context) {
        super(context);
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once. From other threads it is posted, which
        // needs init to have created mainHandler.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void cancelTimer() {
        if(timer!=null)
            timer.cancel();
        // Nulling after cancel lets callers test timer to know whether a countdown exists.
        timer = null;
    }

    /**
     * The first call queries the package state; later calls return the cached answer even if the
     * Play Store is later enabled or disabled.
     */
    public boolean isPlayStoreInstalled() {
        if(playStoreResult == null) {
            if (playStoreCheck == null) {
                playStoreCheck = AppUtils.isAppEnabled(this,"com.android.vending");
            }
            playStoreResult = playStoreCheck;
        }
        return playStoreResult;
    }
}
