/*
 * Routes clicks and touches from a floating action menu. The two promo items either start the
 * launch intent of an installed package or show a full-screen popup. Before the popup opens, the
 * activity's requested orientation is saved and then pinned to the current one, and a dismiss
 * listener receives the saved value. Any other click goes to clickDelegate, and every click path
 * ends by collapsing actionsMenu if it is expanded. The fields are public and set by the caller;
 * actionsMenu and clickDelegate may be null and are checked before each use, and adEnabled is
 * computed once in the constructor and gates a().
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import app.playlist2.Analytics;
import app.playlist2.AppUtils;
import app.playlist2.FileUtils;
import app.context.AppContext;

import player.videoplayer.xdplayer.R;

/**
 * Handles the floating menu. The downloader and pro-hider items either open the installed hider
 * app or show a full-screen promo popup. Every other view goes to clickDelegate. a(boolean,
 * boolean) implemented the forked menu's listener FloatingActionsMenu.b, which the served
 * com.getbase library does not have.
 */
public class FabMenuListener implements View.OnClickListener, View.OnTouchListener {
  public ViewGroup container;
  /**
   * Set in the constructor. It is false only when the "adRemoved" preference is true and the
   * package is not enabled; in every other case it is true.
   */
  public boolean adEnabled;
  public int mode = 0;
  /**
   * Receives every click whose id matches neither promo item. If it is null, such a click only
   * collapses the menu.
   */
  public View.OnClickListener clickDelegate;
  public FloatingActionsMenu actionsMenu;
  public FloatingActionButton[] fabs;
  /**
   * May be null. a() raises it together with the menu.
   */
  public View anchorView;

  /**
   * Branches on the clicked view's id. The downloader and pro-hider branches follow the same steps
   * and differ only in cover images, name and description strings, listener classes and analytics
   * labels.
   */
  @Override public void onClick(View v) {
    if (v.getId() == R.id.action_downloader) {
      Analytics.logEvent("PrivateList", "AdDownloader");
      // If the package is enabled, its launch intent is started. A null intent does nothing, and
      // any exception from startActivity is printed rather than thrown.
      if (AppUtils.isAppEnabled(AppContext.application, "hidepictures.videolocker.filehider")) {
        PackageManager packageManager = AppContext.application.getPackageManager();
        Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage("hidepictures.videolocker.filehider");
        if (launchIntentForPackage != null) {
          try {
            v.getContext().startActivity(launchIntentForPackage);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        // The cast requires the clicked view's context to be an Activity; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) v.getContext();
        // Saved before the override below, so the dismiss listener can put it back.
        int requestedOrientation = activity.getRequestedOrientation();
        // Pins the current orientation: a landscape configuration gives USER_LANDSCAPE, and
        // anything else gives USER_PORTRAIT.
        activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        boolean isLandscape;
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        defaultDisplay.getSize(pt);
        // Uses the display size, not the configuration. For example, 1920x1080 gives true and the
        // horizontal cover, while equal sides give false.
        isLandscape = pt.x > pt.y;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ad_video_hider, null);
        ImageView adImageView = (ImageView) view.findViewById(R.id.ad_cover);
        AppUtils.setImageResourceSafe(adImageView, isLandscape ?
              R.mipmap.cover_ad_hider_downloader_h :
              R.mipmap.cover_ad_hider_downloader_v);
        AppUtils.setImageResourceSafe((ImageView) view.findViewById(R.id.appLogoImageView), R.mipmap.ad_filehider);
        TextView appDescTextView = (TextView) view.findViewById(R.id.appDescTextView);
        ((TextView) view.findViewById(R.id.freeDownload)).setText(R.string.free_download );
        ((TextView) view.findViewById(R.id.appNameTextView)).setText(R.string.video_downloader);
        appDescTextView.setText(R.string.video_hider_downloader_ad);
        // A focusable popup that fills the screen in both directions.
        PopupWindow pw = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        // The same listener instance, built with the activity and the popup, is attached to the
        // close view, the download view, the description and the root view.
        AdHiderInstallClickListener clickListener = new AdHiderInstallClickListener(activity, pw);
        view.findViewById(R.id.ad_close).setOnClickListener(clickListener);
        // The download button is the one view that opens the store.
        view.findViewById(R.id.freeDownload).setOnClickListener(clickListener);
        appDescTextView.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        pw.setContentView(view);
        // On older Android versions, a PopupWindow is dismissed by outside touches only if it has
        // a background, so a drawable is set next to setOutsideTouchable.
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(true);
        pw.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        // Set after showAtLocation. The popup can only be dismissed later, so the listener is in
        // place before that happens.
        pw.setOnDismissListener(new OrientationRestoreListener2(activity, requestedOrientation));
        Analytics.logEvent("AdHider2", "Show");
      }
      // Runs after either branch, whether the app was launched or the popup was shown.
      if (actionsMenu != null && actionsMenu.isExpanded()) {
        actionsMenu.collapse();
      }
    } else if (v.getId() == R.id.action_pro_hider) {
      Analytics.logEvent("PrivateList", "AdHider");
      if (AppUtils.isAppEnabled(AppContext.application, "hidepictures.videolocker.filehider")) {
        PackageManager packageManager = AppContext.application.getPackageManager();
        Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage("hidepictures.videolocker.filehider");
        if (launchIntentForPackage != null) {
          try {
            v.getContext().startActivity(launchIntentForPackage);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        Activity activity = (Activity) v.getContext();
        int requestedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        boolean isLandscape;
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        defaultDisplay.getSize(pt);
        isLandscape = pt.x > pt.y;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ad_video_hider, null);
        ImageView adImageView = (ImageView) view.findViewById(R.id.ad_cover);
        AppUtils.setImageResourceSafe(adImageView, isLandscape ?
                                         R.mipmap.cover_ad_hider_h :
                                         R.mipmap.cover_ad_hider_v);
        AppUtils.setImageResourceSafe((ImageView) view.findViewById(R.id.appLogoImageView), R.mipmap.ad_filehider);
        TextView appDescTextView = (TextView) view.findViewById(R.id.appDescTextView);
        ((TextView) view.findViewById(R.id.freeDownload)).setText(R.string.free_download );
        ((TextView) view.findViewById(R.id.appNameTextView)).setText(R.string.video_hider_pro);
        appDescTextView.setText(R.string.video_hider_ad);
        PopupWindow pw = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        HiderInstallClickListener clickListener = new HiderInstallClickListener(activity, pw);
        view.findViewById(R.id.ad_close).setOnClickListener(clickListener);
        // The download button is the one view that opens the store.
        view.findViewById(R.id.freeDownload).setOnClickListener(clickListener);
        appDescTextView.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        pw.setContentView(view);
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(true);
        pw.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        pw.setOnDismissListener(new OrientationRestoreListener(activity, requestedOrientation));
        Analytics.logEvent("AdHider", "Show");
      }
      if (actionsMenu != null && actionsMenu.isExpanded()) {
        actionsMenu.collapse();
      }
    } else {
      // The delegate runs first, and the menu is collapsed afterwards.
      if (clickDelegate != null) clickDelegate.onClick(v);
      if (actionsMenu != null && actionsMenu.isExpanded()) {
        actionsMenu.collapse();
      }
    }
  }

  /**
   * Returns false so the touch is never consumed. Only ACTION_DOWN collapses the menu, and only
   * while it is expanded.
   */
  @Override public boolean onTouch(View v, MotionEvent event) {
    if (actionsMenu != null && actionsMenu.isExpanded()) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        actionsMenu.collapse();
      }
    }
    return false;
  }

  /**
   * Does nothing unless adEnabled, visible and isHiderItem are all true. bringToFront moves a view
   * to the end of its parent's child order. The menu is raised last, so it ends on top if both
   * views share a parent.
   */
  public void a(boolean visible, boolean isHiderItem) {
    if (adEnabled) {
      if (visible && isHiderItem) {
        if (anchorView != null) {
          anchorView.bringToFront();
        }
        if (actionsMenu != null) {
          actionsMenu.bringToFront();
        }
      }
    }
  }

  /**
   * Reads the preference and checks the package each time an instance is built. A later change to
   * either does not update adEnabled.
   */
  public FabMenuListener() {
    adEnabled = !FileUtils.getPrefBoolean("adRemoved", false) ||
                AppUtils.isAppEnabled(AppContext.application, "hidepictures.videolocker.filehider");
  }
}
