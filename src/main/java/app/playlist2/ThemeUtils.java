/*
 * Applies the selected theme to activities and resolves theme color attributes.
 */
package app.playlist2;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class ThemeUtils {
    public static final TypedValue typedValue = new TypedValue();

    public static int resolveThemeColor(Context context, int res) {
        TypedArray array = context.obtainStyledAttributes(typedValue.data, new int[]{res});
        // Returns 0 when the attribute holds no color; the array is recycled right after reading.
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    public static void applyTheme(Activity activity) {
        // Both apply methods must run before the activity inflates its views to take effect.
        activity.setTheme(ThemeManager.themeStyles[ThemeManager.getThemeMode()]);
    }

    public static void applyPlayerTheme(Activity activity) {
        activity.setTheme(ThemeManager.playerThemeStyles[ThemeManager.getThemeMode()]);
    }
}
