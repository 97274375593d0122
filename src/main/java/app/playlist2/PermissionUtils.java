/*
 * Checks runtime permissions, treating every permission as granted below API 23, where permissions
 * are granted at install. Also holds the write-storage permission as an array ready for a request.
 */
package app.playlist2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static final String[] WRITE_STORAGE_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasPermission(Context context, String value) {
        return Build.VERSION.SDK_INT < 23 ? true
                : ContextCompat.checkSelfPermission(context, value) == PackageManager.PERMISSION_GRANTED;
    }

}
