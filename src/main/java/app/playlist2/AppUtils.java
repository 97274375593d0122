/*
 * Static helpers for an Android app. They keep a lazy cache of this app's version name, version
 * code and package name, filled by one PackageManager lookup. They also check whether another
 * package is enabled, load images and drawables with an out-of-memory fallback, format file sizes,
 * and build small drawables and arrays. The getters and other callers share the static fields, so
 * any getter may trigger the lookup on first use.
 */
package app.playlist2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.util.List;

public class AppUtils {
    public static Boolean enabledCache;
    public static String cachedLabel;
    public static String packageName;
    public static String versionName;
    /**
     * -1 means not loaded yet, and getVersionCode reloads while the field still holds it.
     */
    public static int versionCode = -1;

    public static class Box<T> {
        public T value;

        public Box(T t) {
            this.value = t;
        }
    }

    public static String getVersionName(Context context) {
        // If the lookup failed, the field stays null, so every later call retries and may still
        // return null.
        if (AppUtils.versionName == null) {
            loadPackageInfo(context);
        }
        return AppUtils.versionName;
    }

    public static int getVersionCode(Context context) {
        if (AppUtils.versionCode == -1) {
            loadPackageInfo(context);
        }
        return AppUtils.versionCode;
    }

    public static boolean isAppEnabled(Context context, String pkgName) {
        if (context == null || pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        boolean enabled = false;
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(pkgName);
            // Only the default and the enabled settings count as enabled.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                enabled = true;
            }
            return enabled;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Reads this app's own PackageInfo with no extra flags and sets all three cached fields
     * together; on NameNotFoundException nothing changes.
     */
    public static void loadPackageInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static void setImageResourceSafe(ImageView view, int res) {
        try {
            if (view != null) {
                view.setImageResource(res);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            view.setImageResource(0);
            view.setImageBitmap(null);
        }
    }

    public static String formatFileSize(long fileS) {
        if (fileS <= 0) {
            return "0";
        }
        String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // digitGroups is the largest power of 1024 not above the size: log10(1536)/log10(1024) ≈
        // 1.06 truncates to 1, and 1536/1024 = 1.5 prints as "1.5 kB", while 500 gives group 0 and
        // "500 B".
        int digitGroups = (int) (Math.log10(fileS) / Math.log10(1024.0d));
        DecimalFormat format = new DecimalFormat("#,##0.#");
        double pow = Math.pow(1024.0d, digitGroups);
        return format.format(fileS / pow) + " " + units[digitGroups];
    }

    public static Drawable getDrawableSafe(Resources resource, int id, int defaultColor) {
        try {
            return resource.getDrawable(id);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            // A flat ColorDrawable in defaultColor stands in when decoding runs out of memory.
            return new ColorDrawable(defaultColor);
        }
    }

    public static Drawable createCircleDrawable(int color, int border, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(1);
        // An outline is drawn only for a positive strokeWidth; otherwise the shape is just filled.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, border);
        }
        return drawable;
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i).intValue();
        }
        return ret;
    }
}
