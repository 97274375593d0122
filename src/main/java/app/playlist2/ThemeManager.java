/*
 * Keeps the app's theme choice as an index into three parallel nine-entry tables: theme options,
 * activity styles and player styles. The choice is loaded lazily on first request from the saved
 * theme name, with a legacy boolean dark preference migrated, and is then cached in currentTheme.
 * Saving updates both the cache and the stored name. A cached -2 means follow the system, and each
 * request then maps the current night mode to the Light or Dark index.
 */
package app.playlist2;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import app.context.AppContext;
import app.utils.PreferenceUtils;

import player.videoplayer.xdplayer.R;

public class ThemeManager {
    public static final FontEntry[] themeOptions;
    public static final int[] themeStyles = new int[]{R.style.NormalTheme, R.style.DarkTheme, R.style.BlackTheme, R.style.Theme4, R.style.Theme5, R.style.Theme6, R.style.Theme7, R.style.Theme8, R.style.Theme9};
    public static final int[] playerThemeStyles;
    public static final FontEntry systemThemeOption;
    public static final boolean supportsSystemDark;
    // -1: not loaded yet, -2: follow the system night mode
    public static int currentTheme = -1;

    static {
        int sdk = Build.VERSION.SDK_INT;
        // System dark mode counts as available on API 29 and later, and on API 28 only for Samsung
        // devices.
        supportsSystemDark = sdk >= 29 || sdk >= 28 && "samsung".equalsIgnoreCase(Build.MANUFACTURER);
        int[] iArr = new int[9];
        // Light and Dark share the same player style, while the other seven themes each have their
        // own.
        iArr[0] = R.style.PlayerTheme;
        iArr[1] = R.style.PlayerTheme;
        iArr[2] = R.style.PlayerTheme_Black;
        iArr[3] = R.style.PlayerTheme_Theme4;
        iArr[4] = R.style.PlayerTheme_Theme5;
        iArr[5] = R.style.PlayerTheme_Theme6;
        iArr[6] = R.style.PlayerTheme_Theme7;
        iArr[7] = R.style.PlayerTheme_Theme8;
        iArr[8] = R.style.PlayerTheme_Theme9;
        playerThemeStyles = iArr;
        Log.e("item_theme", "eeeeee");
        // This option is not in themeOptions, so indexOfTheme cannot find it; following the system
        // is represented only by -2.
        systemThemeOption = new FontEntry(R.string.follow_system, 0, 0, "System", false);
        themeOptions = new FontEntry[]{new FontEntry(R.string.theme_name_1, R.color.themeMainColor1, R.mipmap.theme_thumb_thumb_1, "Light", false), new FontEntry(R.string.theme_name_2, R.color.themeMainColor2, R.mipmap.theme_thumb_thumb_2, "Dark", false), new FontEntry(R.string.theme_name_3, R.color.themeMainColor3, R.mipmap.theme_thumb_thumb_3, "Black", true), new FontEntry(R.string.theme_name_4, R.color.themeMainColor4, R.mipmap.theme_thumb_thumb_4, "Purple", true), new FontEntry(R.string.theme_name_5, R.color.themeMainColor5, R.mipmap.theme_thumb_thumb_5, "Green", true), new FontEntry(R.string.theme_name_6, R.color.themeMainColor6, R.mipmap.theme_thumb_thumb_6, "Red", true), new FontEntry(R.string.theme_name_7, R.color.themeMainColor7, R.mipmap.theme_thumb_thumb_7, "DarkPurple", true), new FontEntry(R.string.theme_name_8, R.color.themeMainColor8, R.mipmap.theme_thumb_thumb_8, "Blue", true), new FontEntry(R.string.theme_name_9, R.color.themeMainColor9, R.mipmap.theme_thumb_thumb_9, "BrightBlue", true)};
    }

    public static int getThemeMode() {
        if (currentTheme == -1) {
            // A missing or unknown saved name gives -1 from indexOfTheme, which falls through to
            // migration and the defaults.
            currentTheme = indexOfTheme(FileUtils.getPrefString("T4QHZvAU", null));
            if (currentTheme == -1) {
                SharedPreferences sharedPre = PreferenceUtils.getPreferences(AppContext.application);
                // Migrate the old boolean dark theme preference
                if (sharedPre.contains("darkTheme")) {
                    boolean dark2 = sharedPre.getBoolean("darkTheme", false);
                    // The legacy key is removed whether it held true or false, so migration runs
                    // only once; only true becomes a saved Dark choice.
                    sharedPre.edit().remove("darkTheme").apply();
                    if (dark2) {
                        currentTheme = indexOfTheme("Dark");
                        saveTheme(currentTheme);
                        return currentTheme;
                    }
                }
                // With no saved choice, devices that support system dark follow the system, and
                // others default to index 0, Light.
                if (supportsSystemDark) {
                    currentTheme = -2;
                } else {
                    currentTheme = 0;
                }
            }
        }
        int i = 0;
        if (currentTheme != -2) {
            return currentTheme;
        }
        // 48 masks the night bits of uiMode: 32 (night) gives Dark, while 16 (not night) and 0
        // (undefined) give index 0.
        int mode = AppContext.application.getResources().getConfiguration().uiMode & 48;
        if (!(mode == 0 || mode == 16)) {
            if (mode == 32) {
                i = indexOfTheme("Dark");
            }
        }
        return i;
    }

    public static void saveTheme(int newTheme) {
        currentTheme = newTheme;
        // newTheme must be a valid index into themeOptions, so -2 cannot be passed here.
        PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putString("T4QHZvAU", themeOptions[newTheme].fileName).apply();
    }

    public static void markThemeSeen(FontEntry entry) {
        entry.available = false;
        AppContext.application.getSharedPreferences("ThemeSP", 0).edit().putInt(entry.fileName, 1).apply();
    }

    public static boolean hasThemePref(String themeName) {
        return AppContext.application.getSharedPreferences("ThemeSP", 0).contains(themeName);
    }

    public static int indexOfTheme(String themeName) {
        FontEntry[] fontEntryArr = themeOptions;
        int length = fontEntryArr.length;
        for (int i = 0; i < length; i++) {
            if (fontEntryArr[i].fileName.equals(themeName)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isFollowingSystem() {
        return currentTheme == -2;
    }

    public static boolean isDarkMode() {
        // Any index other than Light counts as dark, so Purple (3) or Blue (7) also return true.
        return getThemeMode() != 0;
    }
}
