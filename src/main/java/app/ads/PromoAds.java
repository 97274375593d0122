/*
 * Promotes three companion apps and routes two features through them. The five arrays are
 * parallel: index 0, 1 and 2 pick the same app's package, icon, title, detail text and analytics
 * name, so any pkgIndex must be 0 to 2. openAudioCutter and shareFiles try to hand work to an
 * installed companion app by intent and fall back to showHiderAd, a full-screen promo popup, when
 * that cannot happen; shareFiles can also use the system share path. showHiderAd locks orientation
 * while shown and restores it on dismiss.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collection;

import app.context.AppContext;
import app.dialog.ActionDialog;
import app.playlist2.AppUtils;
import app.playlist2.Analytics;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class PromoAds {
  public static final String[] packageNames = {
      "com.security.protector.applocker", "copy.paste.copytools.professionalcopy",
      "com.downloaders.videodownloader"
  };

  public static final int[] iconResIds = { R.mipmap.ad_applocker, R.mipmap.ad_professionalcopy,
      R.mipmap.ad_videodownloader
  };

  public static final int[] titleResIds = { R.string.ad_applocker_title,
      R.string.ad_professionalcopy_title, R.string.video_downloader
  };

  public static final int[] detailResIds =
      { R.string.applocker_detail, R.string.professionalcopy_detail, R.string.videodownloader_detail };

  public static final String[] logEventNames =
      { "AD_AppLocker", "AD_ProfessionalCopy", "AD_VideoDownloader" };

  /**
   * Starts the audio-cut action in the app at packageNames[0], passing the video's path and name.
   * A null bean, a disabled or missing app, or a failed start all fall through to the promo for
   * index 0.
   */
  public static void openAudioCutter(Activity activity, VideoPlayListBean videoBean) {
    if (videoBean != null
        && AppUtils.isAppEnabled(AppContext.application, packageNames[0])) {

      Intent intent = new Intent("inshot.xplayer.convert.audiocut");
      intent.putExtra("inshot.xplayer.convert.path", videoBean.path);
      intent.putExtra("inshot.xplayer.convert.name", videoBean.name);
      intent.setPackage(packageNames[0]);
      intent.setFlags(4194304);
      try {
        activity.startActivity(intent);
        // Returning here skips the promo once the activity starts.
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    PromoAds.showHiderAd(activity, 0);
  }

  /**
   * With the "xshareAd" analytics switch off, goes straight to the system share. With it on, a
   * user who removed ads and lacks the transfer app also gets the system share; everyone else
   * picks between the transfer app and other apps, by list dialog in PlayerActivity and by bottom
   * sheet elsewhere.
   */
  public static void shareFiles(final Activity activity, final Collection<String> filePathList,
                                final Collection<String> dirPathList, final String fileMime) {
    if (Analytics.isEnabled("xshareAd")) {
      boolean installedFlag = AppUtils.isAppEnabled(activity, packageNames[1]);
      if (FileUtils.getPrefBoolean("adRemoved", false) && !installedFlag) {
        FileFormatter.shareWithOthers(activity, filePathList, fileMime);
        return;
      }

      // A final copy captured by the Runnable below.
      final boolean installedFlag0 = installedFlag;
      final Runnable shareTask = new Runnable() {
        @Override
        public void run() {
          // Missing transfer app: show its promo (index 1) instead of sharing.
          if (!installedFlag0) {
            PromoAds.showHiderAd(activity, 1);
          }  else {
            Intent intent = new Intent("inshot.filetransfer.xplayer");
            if (filePathList != null) {
              // Copies into an ArrayList, which the Intent extra overloads accept as a
              // Serializable; a null list is simply left out.
              intent.putExtra("FromXPlayer.filePathList", new ArrayList<>(filePathList));
            }
            if (dirPathList != null) {
              intent.putExtra("FromXPlayer.dirPathList", new ArrayList<>(dirPathList));
            }
            intent.putExtra("FromXPlayer.fileMime", fileMime);
            intent.setFlags(4194304);
            try {
              activity.startActivity(intent);
              return;
            } catch (Exception e) {
              e.printStackTrace();
              // If the share action cannot start, opens the transfer app's launcher screen
              // instead, with no files, and logs an Open event only when that start succeeds.
              Intent openIntent = AppContext.application.getPackageManager().getLaunchIntentForPackage(packageNames[1]);
              if (openIntent != null) {
                try {
                  activity.startActivity(openIntent);
                  Analytics.logEvent(logEventNames[1], "Open");
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
              }
            }
          }
        }
      };

      if (activity instanceof PlayerActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] items = new String[] {
            activity.getString(R.string.share_with_file_transfer),
            activity.getString(R.string.share_with_others)
        };
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Item 0 is the transfer app and item 1 the system share, matching the order of the
            // items array.
            if (which == 0) {
              shareTask.run();
            } else if (which == 1) {
              FileFormatter.shareWithOthers(activity, filePathList, fileMime);
            }
          }
        };
        builder.setItems(items, itemListener);
        builder.show();
      } else {
        final ActionDialog dialog = new ActionDialog(activity);
          View contentView = View.inflate(activity, R.layout.dialog_ad_file_transfer_bottom_sheet, null);
        contentView.findViewById(R.id.share_to_transfer)
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
                shareTask.run();
              }
            });
        contentView.findViewById(R.id.share_other).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            FileFormatter.shareWithOthers(activity, filePathList, fileMime);
          }
        });
        dialog.setContentView(contentView);
        // getParent is read after setContentView, which places the view in the dialog's container;
        // before that call it has no parent.
        View sheet = (View) contentView.getParent();
        BottomSheetBehavior<View> behavior =
            BottomSheetBehavior.from(sheet);
        // Measuring with UNSPECIFIED gives the content's full natural height, so the peek height
        // shows the whole sheet without dragging.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        behavior.setPeekHeight(contentView.getMeasuredHeight());
        // Pin the sheet to the top, centered horizontally
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sheet.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        sheet.setLayoutParams(params);
        dialog.show();
      }
      // The chosen path runs later from the dialog, so the system share below is skipped here.
      return;
    }

    // Share others
    FileFormatter.shareWithOthers(activity, filePathList, fileMime);
  }

  /**
   * Shows a full-screen promo for the app at pkgIndex (0 to 2). The orientation saved first is put
   * back by the dismiss listener.
   */
  public static void showHiderAd(final Activity activity, final int pkgIndex) {
    final int oldOrientation = activity.getRequestedOrientation();
    // Locks to user landscape or user portrait to match the current configuration, so rotating the
    // device cannot switch between portrait and landscape while the popup is up.
    int hiderOrientation = (activity.getResources()
        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    activity.setRequestedOrientation(hiderOrientation);

    WindowManager windowManager = activity.getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    Point point = new Point();
    display.getSize(point);
    int width = point.x;
    int height = point.y;

    // Full window
    LayoutInflater inflater = LayoutInflater.from(activity);
    View parent = inflater.inflate(R.layout.dialog_ad_video_hider, null);
    AppUtils.setImageResourceSafe(((ImageView) parent.findViewById(R.id.appLogoImageView)), iconResIds[pkgIndex]);

    TextView detail = parent.findViewById(R.id.appDescTextView);
    parent.<TextView>findViewById(R.id.freeDownload).setText(R.string.free_download);
    parent.<TextView>findViewById(R.id.appNameTextView).setText(titleResIds[pkgIndex]);
    detail.setText(detailResIds[pkgIndex]);

    // Full-screen and focusable, so the popup takes touches and the back key.
    final PopupWindow window = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (v.getId() == R.id.freeDownload) {
          FileFormatter.openMarket(activity, packageNames[pkgIndex], "&referrer=utm_source%3DXPlayer");
          Analytics.logEvent(logEventNames[pkgIndex], "Install");
        }
        // Every click on the close button, detail text, download button or background dismisses
        // the popup, which in turn restores the orientation.
        window.dismiss();
      }
    };
    parent.findViewById(R.id.ad_close).setOnClickListener(listener);
    // The download button is the one view that opens the store.
    parent.findViewById(R.id.freeDownload).setOnClickListener(listener);
    detail.setOnClickListener(listener);
    parent.setOnClickListener(listener);

    window.setContentView(parent);
    // An empty ColorDrawable gives the popup a transparent background.
    window.setBackgroundDrawable(new ColorDrawable());
    window.setOutsideTouchable(true);
    window.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        activity.setRequestedOrientation(oldOrientation);
      }
    });
    // Logs a Show event for the app each time the popup opens.
    Analytics.logEvent(logEventNames[pkgIndex], "Show");
  }
}
