package util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bridania.xdplayer.activities.FileExplorerActivity;

import org.json.JSONObject;

/**
 * Answers the update dialog: "update" opens the market page named by the config's url_market.
 */
public class UpdateListener implements DialogInterface.OnClickListener {

    public final FileExplorerActivity activity;
    public final JSONObject config;

    public UpdateListener(FileExplorerActivity activity, JSONObject config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_POSITIVE || activity.isFinishing()) {
            return;
        }
        String url = config.optString("url_market", null);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Without an app that handles the URL, nothing opens.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
