/*
 * Holds app-wide lookup tables and a server address, all built once in the static initializer when
 * the class is first used. Several arrays are parallel and read with a shared index: the four sort
 * tables share one index per sort kind, and the three rotation tables share one per orientation
 * mode.
 */
package app.playlist2;

import android.os.Build;

import player.videoplayer.xdplayer.R;

public class AppConstants2 {
    /**
     * Chosen from the device API level when the class loads. API 28 and above get an HTTPS address
     * with an explicit port; lower levels get a plain HTTP one.
     */
    public static final String SERVER_URL;

    /**
     * Entry i of SORT_INDEXES and row i of SORT_TOAST_ARRAY belong to the menu id at index i here,
     * so these arrays must keep the same order and the same length of four.
     */
    public static final int[] SORT_ID_ARRAY;
    public static final int[][] SORT_TOAST_ARRAY;
    public static final int[] SORT_INDEXES;
    /**
     * Index-aligned with RATIO_IDS, ROTATION_TITLES and ROTATION_LOCKED_TITLES: 0 is auto rotate,
     * 1 is landscape and 2 is portrait.
     */
    public static final int[] ROTATION_ICONS;
    public static final int[] ROTATION_TITLES;
    /**
     * Same as ROTATION_TITLES except for the landscape and portrait entries, which use the locked
     * wording; auto rotate keeps its plain title.
     */
    public static final int[] ROTATION_LOCKED_TITLES;
    /**
     * Has seven entries, so it is not index-aligned with the three-entry RATIO_IDS array.
     */
    public static final int[] RATIO_ICONS;
    public static final int[] RATIO_IDS;

    /**
     * Each language is written in its own script rather than in English.
     */
    public static final String[] LANGUAGE_NAMES;

    public static final boolean FEATURE_ENABLED;

    static {
        LANGUAGE_NAMES = new String[]{
                "English", "Deutsch", "Español",
                "Français", "Indonesia", "Português",
                "Русский", "العربية", "Čeština",
                "Italiano", "日本語", "한국어",
                "Polski", "简体中文", "繁體中文",
                "\u0388\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "فارسی", "हिन्दी",
                "Magyar", "Nederlands", "ไทย",
                "Türkçe", "Українська", "Svenska",
                "Bahasa Melayu", "Tiếng Việt", "Dansk",
                "Română", "Slovenčina", "Suomi", "Filipino",
                "ಕನ್ನಡ", "मराठी", "മലയാളം", "தமிழ்",
                "తెలుగు", "ਪੰਜਾਬੀ", "اُردُو"
        };

        SERVER_URL = Build.VERSION.SDK_INT >= 28 ? "https://ad.server.example:8080/player" : "http://ad.server.example/player";

        SORT_ID_ARRAY = new int[]{ R.id.sort_by_name, R.id.sort_by_date, R.id.sort_by_size, R.id.sort_by_length };

        /**
         * {name_asc, name_desc}
         * {date_asc, date_desc}
         * {size_asc, size_desc}
         * {len_asc, len_desc}
         */
        SORT_TOAST_ARRAY = new int[][]{{R.string.sort_by_name_toast, R.string.sort_by_name_toast_desc},
                {R.string.sort_by_date_toast, R.string.sort_by_date_toast_desc},
                {R.string.sort_by_size_toast, R.string.sort_by_size_toast_desc},
                {R.string.sort_by_length_toast, R.string.sort_by_length_toast_desc}};

        SORT_INDEXES = new int[]{0, 1, 2, 3};

        // screen orientation values for auto rotate, landscape and portrait
        RATIO_IDS = new int[]{10, 6, 7};

        ROTATION_ICONS = new int[]{R.drawable.ic_rotation, R.drawable.ic_rotation_landscape, R.drawable.ic_rotation_portrait};

        ROTATION_TITLES = new int[]{R.string.auto_rotate, R.string.landscape, R.string.portrait};

        ROTATION_LOCKED_TITLES = new int[]{R.string.auto_rotate, R.string.landscape_locked, R.string.portrait_locked};

        RATIO_ICONS = new int[]{R.drawable.ic_ratio_fill, R.drawable.ic_ratio_fit, R.drawable.ic_ratio_original,
                R.drawable.ic_ratio_stretch, R.drawable.ic_ratio_16_9, R.drawable.ic_ratio_4_3, R.drawable.ic_ratio_18_9};

        FEATURE_ENABLED=true;

    }
}
