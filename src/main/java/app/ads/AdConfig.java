package app.ads;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.playlist2.FileUtils;

public class AdConfig {

    public static final AdConfig INSTANCE = new AdConfig();

    public boolean enabled;
    public boolean scheduled;
  public long interval;
    public boolean checked;

    public long firstRunTime;
    public long lastRunTime;
    public long loadTime;
    public boolean shownOnce;

    // Read at start by AppContext.init: when the app was first opened (and whether this run is
    // that first open), the full-screen ad switches and spacing (ms), the player card and video
    // list ad switches, and the spacing of splash ads (ms).
    public long firstOpenTime;
    public boolean firstOpen;
    public boolean fullAdEnabled;
    public long fullAdInterval;
    public long fullAdMinWatchTime;
    public boolean playerCardAdEnabled;
    public boolean videoListAdEnabled;
    public long splashAdInterval;

    public AdConfig() {
        // The config is read when the app starts; mode 2 of readFlag compares this time.
        loadTime = System.currentTimeMillis();
    }


    // 0: off, 1: on, 2: on once loadTime reaches the configured "yyyy-MM-dd HH:mm" date
    public final boolean readFlag(String key, boolean defVal){
        // A missing key reads as -1 and returns defVal.
        int type = FileUtils.getConfigInt(key, -1);
        switch(type){
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                // The per-key date, e.g. key "X" reads "XAfter", is tried first and then the
                // shared "ShowAdAfter". If both are empty, defVal is returned.
                String after = FileUtils.getConfigString(key + "After", null);
                if(TextUtils.isEmpty(after)){
                    after = FileUtils.getConfigString("ShowAdAfter", null);
                    if(TextUtils.isEmpty(after)){
                        return defVal;
                    }
                }
                long then = this.loadTime;
                try {
                    // The date is parsed in the device's default time zone. Locale.US keeps digit
                    // parsing fixed.
                    return then >= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                        .parse(after).getTime();
                } catch(Exception e){
                    e.printStackTrace();
                }
            // A failed date parse falls through to here and returns defVal.
            default:
                return defVal;
        }
    }

}
