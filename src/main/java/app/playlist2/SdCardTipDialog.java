/*
 * Deletes a list of paths on a worker thread and reports the result to a PermissionCallback on the
 * main thread. When a path can't be deleted and isn't accessible while paused is true, the path is
 * saved and onPermissionNeeded fires. The caller can then show the SD-card tip through showSdTips
 * or showFragmentPrompt, both backed by one SdCardPermissionHelper. The helper reports back
 * through onGranted, which rechecks with paused false, and through onDenied or onSkipped, which
 * report failure.
 */
package app.playlist2;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.context.AppContext;

import java.io.File;
import java.util.List;

import player.videoplayer.xdplayer.R;

public class SdCardTipDialog implements SdCardPermissionHelper.Callback {
   public PermissionCallback callback;
   public List<String> paths;
   public boolean paused;
   public String pendingPath;
   public SdCardPermissionHelper helper;

   public SdCardTipDialog(List<String> paths, PermissionCallback callback) {
      this.callback = callback;
      this.paths = paths;
   }

   /**
    * onCheckStart runs on the calling thread before the worker starts; the paused field is also
    * set first so the worker reads the new value.
    */
   public void checkFolders(boolean paused) {
      this.paused = paused;
      this.callback.onCheckStart();
      (new Thread() {
         @Override
         public void run() {
            // Stays true unless at least one deletion succeeds; for example, one success out of
            // three paths ends in onAccessible.
            boolean failed = true;
            for (String path : SdCardTipDialog.this.paths) {
               // A deleted path is rescanned so media listings drop it.
               if (FileUtils.deleteFile(AppContext.application, new File(path))) {
                  failed = false;
                  MediaInfoUtils.scanMediaFile(AppContext.application, path);
                  continue;
               }

               // The permission branch needs both an inaccessible path and paused true. It returns
               // at once, leaving later paths untried and skipping onFailed and onAccessible.
               if (!MediaInfoUtils.isAccessible(path)) {
                  if (SdCardTipDialog.this.paused) {
                     SdCardTipDialog.this.pendingPath = path;
                     AppContext.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                           SdCardTipDialog.this.callback.onPermissionNeeded();
                        }
                     });
                     return;
                  }
               }
            }

            if (failed) {
               AppContext.instance.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                     SdCardTipDialog.this.callback.onFailed();
                  }
               });
            } else {
               AppContext.instance.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                     SdCardTipDialog.this.callback.onAccessible();
                  }
               });
            }

         }
      }).start();
   }

   @Override
   public void onDenied() {
      this.callback.onFailed();
   }

   @Override
   public void onGranted() {
      // Rechecks with paused false, so inaccessible paths are passed over instead of prompting
      // again.
      this.checkFolders(false);
   }

   @Override
   public void onSkipped() {
      this.callback.onFailed();
   }

   public void showFragmentPrompt(Fragment fragment, int requestCode) {
      // The helper is built once with pendingPath as it stands then, so a later pendingPath
      // doesn't reach an existing helper.
      if (this.helper == null) {
         this.helper = new SdCardPermissionHelper(this, this.pendingPath);
      }
      // the caller's onActivityResult recognises the picker's result by this code
      this.helper.requestCode = requestCode;

      this.helper.showSdCardTips(fragment);
   }

   public void showSdTips(Activity activity, int requestCode) {
      if (this.helper == null) {
         this.helper = new SdCardPermissionHelper(this, this.pendingPath);
      }

      SdCardPermissionHelper permissionHelper = this.helper;
      permissionHelper.requestCode = requestCode;
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setView(R.layout.layout_sd_tips);
      builder.setPositiveButton(R.string.start, new OpenFolderListener(permissionHelper, activity));
      builder.setNegativeButton(R.string.cancel, new CancelOnClickListener(permissionHelper));
      OwnerCancelListener dialogListener = new OwnerCancelListener(permissionHelper);
      builder.setOnCancelListener(dialogListener);
      // The tip text view is looked up only after show() inflates the layout. Its HTML text has
      // the helper's basePath formatted in.
      AlertDialog dialog = builder.show();
      ((TextView) dialog.findViewById(R.id.sd_tips))
            .setText(Html.fromHtml(dialog.getContext().getString(R.string.sd_tips, permissionHelper.basePath)));
   }

   /**
    * A check run ends by posting onPermissionNeeded, onFailed or onAccessible to the main thread.
    */
   public interface PermissionCallback {
      void onAccessible();

      void onCheckStart();

      void onFailed();

      void onPermissionNeeded();
   }
}
