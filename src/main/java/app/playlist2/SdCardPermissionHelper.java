/*
 * Handles write access to a removable storage tree. It derives a storage root from a sample path
 * and shows a tips dialog naming that root. When the folder picker returns, it saves the chosen
 * tree URI and the storage root in default shared preferences and takes a persistable grant. It
 * then reports the result through the callback as granted or denied.
 */
package app.playlist2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.context.AppContext;
import player.videoplayer.xdplayer.R;

public class SdCardPermissionHelper {
    public String basePath;
    public Callback callback;
    /** Request code the folder picker's result comes back with (see OpenFolderListener). */
    public int requestCode;

    public interface Callback {
        void onDenied();

        void onGranted();

        void onSkipped();
    }

    public SdCardPermissionHelper(Callback callback, String path) {
        String root;
        this.basePath = "";
        this.callback = callback;
        if (path != null) {
            // Keep the path up to (not including) its third '/'
            int seen = 0;
            int index = 0;
            char[] chars = path.toCharArray();
            int length = chars.length;
            int i = 0;
            // seen counts slashes and index moves with i, so at the third slash index is that
            // slash's position: "/storage/ABCD-1234/Movies" stops at 18 and gives
            // "/storage/ABCD-1234".
            while (true) {
                if (i >= length) {
                    break;
                } else if (chars[i] == '/') {
                    seen++;
                    if (seen == 3) {
                        break;
                    }
                    index++;
                    i++;
                } else {
                    index++;
                    i++;
                }
            }
            // A path with fewer than three slashes, such as "/sdcard/a", falls back to the fixed
            // default root, as does a null path.
            if (seen == 3) {
                root = path.substring(0, index);
            } else {
                root = "/mnt/extSdCard";
            }
        } else {
            root = "/mnt/extSdCard";
        }
        this.basePath = root;
    }

    /**
     * Only RESULT_OK counts as granted; any other code reports denial.
     */
    public void onActivityResult(int resultCode, Intent data) {
        // A success code that comes with no data or no URI is also treated as denial.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            Application app = AppContext.application;
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
            e.putString("sdTreeUri", uri == null ? null : uri.toString());
            e.putString("sdCardPath", FileUtils.getSecondaryStorageRoot(app));
            e.apply();
            // The grant for mode flag 2 is taken before onGranted, so the callback can already use
            // the tree.
            AppContext.application.getContentResolver().takePersistableUriPermission(uri, 2);
            this.callback.onGranted();
            return;
        }
        this.callback.onDenied();
    }

    public void showSdCardTips(Fragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setView(R.layout.layout_sd_tips);
        builder.setPositiveButton(R.string.start, new OpenFolderListener(this, fragment));
        builder.setNegativeButton(R.string.cancel, new CancelOnClickListener(this));
        builder.setOnCancelListener(new OwnerCancelListener(this));
        // The message view exists only after show() inflates the layout, so the HTML text, with
        // basePath formatted in, is set afterwards.
        AlertDialog dialog = builder.show();
        ((TextView) dialog.findViewById(R.id.sd_tips)).setText(Html.fromHtml(dialog.getContext().getString(R.string.sd_tips, new Object[]{this.basePath})));
    }
}
