/*
 * Handles clicks in the file-hider promo popup. A click on the free-download view opens the store
 * page for the hider package with a private-source referrer and logs an "AdHider2" install event.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import app.playlist2.Analytics;
import app.playlist2.FileFormatter;

import player.videoplayer.xdplayer.R;

public final class AdHiderInstallClickListener implements View.OnClickListener {
  public final Activity activity;
  public final PopupWindow window;

  public AdHiderInstallClickListener(Activity activity, PopupWindow window) {
    this.activity = activity;
    this.window = window;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.freeDownload) {
      FileFormatter.openMarket(activity, "hidepictures.videolocker.filehider",
          "&referrer=utm_source%3DXPlayer%26utm_medium%3DPrivate");
      Analytics.logEvent("AdHider2", "Install");
    }
    // Any click, including one on the download view, closes the popup.
    window.dismiss();
  } // AdHiderInstallClickListener.onClick() ends.
} // class AdHiderInstallClickListener ends.
