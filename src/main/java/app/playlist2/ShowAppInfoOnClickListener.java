/*
 * Dialog button handler that opens this app's page through AppPageLauncher. It first loads the
 * cached package name if that is still unset, and passes null if loading fails.
 */
package app.playlist2;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import app.context.AppContext;

public final class ShowAppInfoOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        Application application = AppContext.application;
        if (AppUtils.packageName == null) {
            AppUtils.loadPackageInfo(application);
        }
        AppPageLauncher.open(activity, AppUtils.packageName, null);
    }

    public ShowAppInfoOnClickListener(Activity activity) {
        this.activity = activity;
    }
}
