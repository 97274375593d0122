/*
 * Handles taps in a single file's action menu by running the chosen action for that one file and
 * then dismissing the menu. Most actions reuse the fragment's selection-based operations by first
 * replacing its selected paths with this file's path; rename, share and edit work from the path
 * directly. Each tap logs an analytics event under the fragment's screen name. Edit sends the file
 * to an external editor app and falls back to a promotional ad when that app is not enabled or
 * cannot be started.
 */
package app.music.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bridania.xdplayer.ShareProvider;
import com.bridania.xdplayer.content.MediaFileInfo;

import java.io.File;
import java.util.Collections;
import java.util.TreeMap;

import app.ads.PromoAds;
import app.dialog.ActionDialog;
import app.playlist2.Analytics;
import app.playlist2.AppUtils;
import app.playlist2.RenameDialog;

import player.videoplayer.xdplayer.R;

public class FileMenuClickListener implements View.OnClickListener {
   public final FileListFragment fragment;
   public final MediaFileInfo fileInfo;
   public final ActionDialog menu;

   public FileMenuClickListener(FileListFragment fragment, MediaFileInfo fileInfo, ActionDialog menu) {
      this.fragment = fragment;
      this.fileInfo = fileInfo;
      this.menu = menu;
   }

   @Override
   public void onClick(View view) {
      // If the fragment is no longer alive nothing runs and the menu stays open.
      if (this.fragment.isAlive()) {
         TreeMap<String, String> params = new TreeMap<>();
         params.put("fileCount", String.valueOf(1));
         boolean launched = true;
         switch (view.getId()) {
            case R.id.add_to_playlist:
               Analytics.logEvent(this.fragment.getScreenName(), "AddToPlayList");
               // Clearing first makes the fragment's bulk operation act on exactly this one file,
               // whatever was selected before.
               this.fragment.selectedPaths.clear();
               this.fragment.selectedPaths.add(this.fileInfo.path);
               this.fragment.addToPlaylist();
               break;
            case R.id.delete:
               Analytics.logEvent(this.fragment.getScreenName(), "Delete");
               this.fragment.selectedPaths.clear();
               this.fragment.selectedPaths.add(this.fileInfo.path);
               this.fragment.showDeleteDialog();
               break;
            case R.id.edit:
               Analytics.logEvent(this.fragment.getScreenName(), "Edit");
               Activity activity = this.fragment.getActivity();
               String path = this.fileInfo.path;
               // When the editor app is not enabled this block is skipped and control falls
               // straight through to the ad below.
               if (AppUtils.isAppEnabled(activity, PromoAds.packageNames[2])) {
                  String packageName = PromoAds.packageNames[2];
                  // A missing path or activity marks the launch as failed, so no intent is sent
                  // and the ad is shown instead.
                  if (path == null || activity == null) {
                     launched = false;
                  }

                  if (launched) {
                     Intent intent = new Intent("android.intent.action.SEND");
                     intent.putExtra("android.intent.extra.STREAM", ShareProvider.getUriForFile(new File(path)));
                     intent.setType("video/*");
                     // setFlags replaces all flags, so it has to come before the addFlags call
                     // below or the read grant would be wiped.
                     intent.setFlags(4194304);
                     // lets the receiving app read the shared file
                     intent.addFlags(1);
                     if (packageName != null) {
                        intent.setPackage(packageName);
                     }

                     // Any failure to start, such as no matching activity, counts as not launched.
                     try {
                        activity.startActivity(intent);
                     } catch (Exception e) {
                        e.printStackTrace();
                        launched = false;
                     }
                  }

                  // Only a successful launch leaves the case here; every other path reaches the
                  // ad.
                  if (launched) {
                     break;
                  }
               }

               // the editor could not be opened, so promote it instead
               PromoAds.showHiderAd(activity, 2);
               break;
            case R.id.info:
               Analytics.logEvent(this.fragment.getScreenName(), "Info");
               this.fragment.selectedPaths.clear();
               this.fragment.selectedPaths.add(this.fileInfo.path);
               this.fragment.showInfoDialog();
               break;
            case R.id.lock:
               Analytics.logEvent(this.fragment.getScreenName(), "Lock");
               this.fragment.selectedPaths.clear();
               this.fragment.selectedPaths.add(this.fileInfo.path);
               this.fragment.lockSelected();
               break;
            case R.id.rename:
               Analytics.logEvent(this.fragment.getScreenName(), "Rename");
               (this.fragment.renameDialog = new RenameDialog(this.fileInfo.path, this.fileInfo, new RenameCallback(this.fragment))).show(this.fragment);
               break;
            case R.id.share:
               Analytics.logEvent(this.fragment.getScreenName(), "Share");
               PromoAds.shareFiles(this.fragment.getActivity(), Collections.singleton(this.fileInfo.path), null, "video/*");
               break;
            case R.id.unlock:
               Analytics.logEvent(this.fragment.getScreenName(), "Unlock");
               this.fragment.selectedPaths.clear();
               this.fragment.selectedPaths.add(this.fileInfo.path);
               this.fragment.unlockSelected();
         }

         // Dismissal runs after every id, including ones no case matches.
         this.menu.dismiss();
      }

   }
}
