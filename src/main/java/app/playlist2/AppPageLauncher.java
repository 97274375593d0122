package app.playlist2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Opens the system's app-details screen of a package (where the user grants permissions or clears
 * data), falling back to the list of all apps.
 */
public class AppPageLauncher {

    /**
     * options are the activity options of the launch (may be null). With no package name the list
     * of apps opens.
     */
    public static void open(Activity activity, String packageName, Bundle options) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if (packageName != null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        } else {
            intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        }
        try {
            activity.startActivity(intent, options);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), options);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
