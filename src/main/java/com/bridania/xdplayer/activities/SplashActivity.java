/*
 * Opens FileExplorerActivity once two shared flags are false: loadingData, set while
 * PlaylistLoader fills MediaStore2.folders, and showAd, set while a splash interstitial may still
 * show. Each finishing event clears its flag and calls proceedIfReady. A delayed handler message
 * acts as a timeout that opens the explorer regardless. Listeners and pending messages are
 * detached when the splash finishes.
 */
package com.bridania.xdplayer.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.ads.AdHelper;
import app.ads.AdInstance;
import app.ads.AdHelper.AdListener;
import app.playlist.FolderItem;
import app.playlist.PathCollator;
import app.common.core.media.PlaylistLoader;
import app.playlist2.Analytics;
import app.playlist2.FileUtils;
import app.playlist2.PermissionUtils;
import androidx.appcompat.app.AppCompatActivity;

import app.context.ActivityHelper;

import java.util.List;

public class SplashActivity extends AppCompatActivity implements AdListener {

    public boolean showAd;
    public boolean loadingData;
    public final Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            // 294 carries the loaded media list
            if (msg.what == 294){
                app.storage.MediaStore2.folders = (List<FolderItem>)msg.obj;
                loadingData = false;
                proceedIfReady();
            }else {
                openFileExplorer();
            }

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published through PathCollator so the load result can be posted to this screen's
        // main-thread handler.
        PathCollator.handler = handler;
        if (getIntent()!=null && getIntent().getBooleanExtra("fromNotification",false)){
            Analytics.logEvent("Notification", "click");
        }
        ActivityHelper.applyLanguage(this);
        // Without storage permission nothing loads and no ad shows, so proceedIfReady is never
        // called here and only the 500 ms timeout opens the explorer.
        boolean grantedPermission = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean loadData = false;
        if (grantedPermission){
            List<FolderItem> mediaList = app.storage.MediaStore2.folders;
            // Folders already held in MediaStore2 are reused; loading starts only when the list is
            // null or empty.
            if (mediaList == null || mediaList.isEmpty()){
                loadData = true;
            }
        }
        loadingData = loadData;
        // The "qaU9l5Yt" preference must be explicitly false, since it defaults to true when
        // unset.
        showAd = grantedPermission && !FileUtils.getPrefBoolean("adRemoved", false) && !FileUtils.getPrefBoolean("qaU9l5Yt", true)
                && Analytics.isEnabled("splashAd");
        if (loadingData){
            PathCollator.executor.execute(new PlaylistLoader());
        }
        // For example, loading data with no ad waits at most 1500 ms, after which the explorer
        // opens even if the load has not returned.
        long timeRemaining = loadingData || showAd ? 1500 : 500;
        handler.sendEmptyMessageDelayed(0, timeRemaining);
        Log.e("abhishek_interstitial", "zero");
        if (showAd){
            Log.e("abhishek_interstitial", "one");
            AdHelper.getInstance().adListener = this;
            // With no ad ready the ad flag drops at once; if data is still loading, proceedIfReady
            // does nothing and the 294 result or the timeout decides.
            if (!AdHelper.getInstance().isAdAvailable()){
                Log.e("abhishek_interstitial", "two");
                showAd = false;
                proceedIfReady();
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdHelper adHelper = AdHelper.getInstance();
        if (adHelper.adListener == this){
            adHelper.adListener = null;
        }
        handler.removeMessages(0);
        // Cleared so a late load result is not delivered to this finished splash; a handler set
        // since by another screen is kept.
        if (PathCollator.handler == handler) PathCollator.handler = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing at finish time stops the timeout and ad callbacks from reaching a splash that
        // is already leaving.
        if (isFinishing()){
            AdHelper adHelper = AdHelper.getInstance();
            if (adHelper.adListener == this){
                adHelper.adListener = null;
            }
            handler.removeMessages(0);
        }
    }

    public void proceedIfReady(){
        if (!loadingData && !showAd){
            openFileExplorer();
        }
    }
    @Override
    public void onAdFailed(AdInstance ad) {
        onAdFailed();
    }

    @Override
    public void onAdClosed(AdInstance ad) {
        onAdClosed();
    }

    public void onAdFailed(){
        showAd = false;
        proceedIfReady();
    }

    public void onAdClosed(){
        showAd = false;
        proceedIfReady();
    }

    public void openFileExplorer() {
        // The ready path and the timeout can both reach here; after finish() this guard keeps the
        // explorer from starting twice.
        if (!isFinishing()){
            startActivity(new Intent(this, FileExplorerActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }
    }

}
