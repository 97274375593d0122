/*
 * The main screen of the player: it swaps fragments into the body container for the video, music
 * and playlist tabs, and starts playback of chosen files. onCreate registers a media observer, a
 * billing controller and an EventBus subscription, then either shows a permission screen or calls
 * initViews, which builds the tabs, may start a playlist migration and may show an update prompt.
 * playFile builds the PlayerActivity intent and hands it to startPlayerIntent, which can play the
 * list in the background instead of opening the player. onResume and onPause attach and detach
 * playbackListener, which shows or hides the mini player. onDestroy undoes the registrations made
 * in onCreate.
 */
package com.bridania.xdplayer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.android.billingclient.api.BillingClient;
import com.bridania.xdplayer.content.RecentMediaStorage;
import com.mopub.common.privacy.ConsentStatus;


import app.audio.player.PlaybackManager;
import app.context.AppContext;
import app.context.SingleFragmentActivity;
import app.billing.PurchaseController;
import app.billing.PurchaseManager;
import app.playlist.FolderItem;
import app.core.player.playlist.PlaylistHelper;
import app.playlist.PlaylistMigrationThread;
import app.playlist.PlaylistSync;
import app.music.ui.FileListFragment;
import app.music.ui.MusicTabsFragment;
import app.music.ui.PermissionFragment;
import app.music.ui.PlaylistFragment;
import app.music.ui.SettingFragment;
import app.music.ui.VideoFolderFragment;
import app.playlist2.AppUtils;
import app.playlist2.Analytics;
import app.playlist2.ConsentManager;
import app.playlist2.DismissDialogClickListener;
import app.playlist2.FileUtils;
import app.playlist2.Flag;
import app.playlist2.GdprConsentTask;
import app.playlist2.MediaInfoUtils;
import app.playlist2.MediaObserver;
import app.playlist2.event.ErrorEvent;
import app.playlist2.PermissionUtils;
import app.playlist2.RateDialogTask;
import app.playlist2.RunOnCancelListener;
import util.UpdateChecker;
import util.UpdateListener;
import app.utils.SettingsHelper;
import app.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import player.videoplayer.xdplayer.R;

/**
 * Serves as the click listener for the three bottom tabs and as the MediaObserver callback, so
 * both kinds of event arrive at this activity.
 */
public class FileExplorerActivity extends SingleFragmentActivity implements View.OnClickListener, MediaObserver.MediaChangeListener {

    /**
     * The consent callback type GdprConsentTask expects from this screen's consent dialog.
     */
    public interface ConsentListener extends ConsentManager.ConsentCallback {
    }

    public static String lastTitle;
    public LinearLayout bottomTab;
    public View miniPlayer;
    /**
     * The tab view currently marked selected; onClick swaps it, and setBottomTabHidden reads it to
     * decide whether to switch back to the video tab.
     */
    public View selectedTab;
    public View divider;
    /**
     * The last hidden state that was applied, so repeated calls to setBottomTabHidden with the
     * same value return before touching the layout.
     */
    public boolean bottomTabHidden;
    public PurchaseController billingManager;
    public MediaObserver mediaObserver;
    /**
     * Added to PlaybackManager in onResume and removed in onPause, so it only reacts while this
     * screen is in the foreground; the isFinishing checks keep it from changing views while the
     * activity is closing.
     */
    public PlaybackManager.StateListener playbackListener = new PlaybackManager.StateListener() {
        @Override
        public void onStopped() {
            if (!FileExplorerActivity.this.isFinishing()) {
                hideMiniPlayer();
            }
        }

        @Override
        public void onPlaying() {
            if (!FileExplorerActivity.this.isFinishing()) {
                showMiniPlayer();
            }
        }

        @Override
        public void onPaused() {
        }
        @Override
        public boolean wantsUpdates() {
            return false;
        }
        @Override
        public void onTick2(long position) {
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_app;
    }
    /**
     * Opens the player for a fragment. When both preference flags are true and the intent carries
     * a non-empty playList plus listName and path, it plays the whole list in the background from
     * the entry whose path matches, shows a toast and returns without starting any activity.
     */
    public static void startPlayerIntent(final Fragment fragment, final Intent intent, final int requestCode) {
        final SharedPreferences prefs = PreferenceUtils.getPreferences(AppContext.application);
        if (prefs.getBoolean("Ha0o3OYi", false) && FileUtils.getPrefBoolean("vonQUdg4", false)) {
            final ArrayList<VideoPlayListBean> list = intent.getParcelableArrayListExtra("playList");
            final String listName = intent.getStringExtra("listName");
            final String path = intent.getStringExtra("path");
            if (list != null && !list.isEmpty() && listName != null && path != null) {
                // A linear scan where the first matching path wins; if no entry matches, control
                // falls through to opening the player normally.
                for (int i = 0; i < list.size(); i++) {
                    final VideoPlayListBean playListBean = list.get(i);
                    if (path.equals(playListBean.path)) {
                        final PlaybackManager manager = PlaybackManager.getInstance();
                        manager.play(fragment.getActivity(), list, listName, i);
                        FileUtils.showToastResource(R.string.background_play_on);
                        return;
                    }
                }
            }
        }
        // A requestCode of 0 or below starts the activity without expecting a result, so
        // onActivityResult is not called for it.
        if (requestCode > 0) {
            fragment.startActivityForResult(intent, requestCode);
        }
        else {
            fragment.startActivity(intent);
        }
    }

    /**
     * Pushes a FileListFragment for the given path; sendPageView travels as the "sendPV" argument,
     * and addToBackStack decides whether Back returns to the previous screen.
     */
    public final void openFolder(final String path, final boolean sendPageView, final boolean addToBackStack) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = new FileListFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("path", path);
        arguments.putBoolean("sendPV", sendPageView);
        fragment.setArguments(arguments);
        SingleFragmentActivity.addFragment(fragmentManager, fragment, addToBackStack);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The observer, billing controller and EventBus registration are set up before the
        // permission check because onDestroy uses them without null checks, even when onCreate
        // returns early.
        super.onCreate(savedInstanceState);
        Analytics.init();
        mediaObserver = new MediaObserver(this, this, 500);
        mediaObserver.registerObservers();
        billingManager = new PurchaseController();
        EventBus.getDefault().register(this);
        final PermissionFragment permissionFragment;
        // Without storage write permission the body shows only a PermissionFragment, and both
        // initViews and the consent dialog are skipped.
        if (!PermissionUtils.hasPermission(AppContext.application, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            permissionFragment = new PermissionFragment();
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager == null) {
                throw null;
            }
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.body, permissionFragment);
            transaction.commit();
            return;
        }
        initViews();
        // The consent dialog appears only when consentRequired returns 1 and the stored
        // "gdpr_status" parses to UNKNOWN; once a status is stored, later launches skip it.
        if (SettingsHelper.consentRequired(this) == 1) {
            final ConsentManager instance = ConsentManager.InstanceHolder.instance;
            final int color = this.getResources().getColor(R.color.colorAccent);
            final ConsentManager.ConsentCallback callback = new ConsentListener() {
            };
            try {
                if (SettingsHelper.consentRequired(this) == 1 && ConsentStatus.fromString(SettingsHelper.getConsentPreferences(this).getString("gdpr_status", "UNKNOWN")) == ConsentStatus.UNKNOWN) {
                    final GdprConsentTask gdprConsentTask = new GdprConsentTask(instance, this, callback);
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    final View inflate = LayoutInflater.from(this).inflate(R.layout.gdpr_dialog, null, false);
                    dialog.setView(inflate);
                    // Cancelling the dialog and pressing its continue button both hand the same
                    // GdprConsentTask to the consent manager, through the cancel listener and the
                    // click listener.
                    dialog.setOnCancelListener(new RunOnCancelListener(instance, gdprConsentTask));
                    final AlertDialog alertDialog = dialog.show();
                    ((ImageView)inflate.findViewById(R.id.main_icon)).setImageResource(R.drawable.common_google_signin_btn_icon_light);
                    ((TextView)inflate.findViewById(R.id.auth_title)).setText("Welcome to XD Player");
                    final TextView textView = (TextView)inflate.findViewById(R.id.continue_button);
                    textView.setBackgroundColor(color);
                    textView.setOnClickListener(new DismissDialogClickListener(instance, gdprConsentTask, alertDialog));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void initViews() {
        // The static flag means only the first initViews call, while the flag is still false,
        // checks for migration.
        if (!PlaylistSync.syncPending) {
            PlaylistSync.syncPending = true;
            // Migration runs only when the new "plist.db" is absent, an old "playlist.db" exists
            // in the app database directory or in the legacy directory, and
            // PlaylistHelper.shouldMigrate agrees.
            if (!AppContext.instance.getDatabasePath("plist.db").exists() && (AppContext.application.getDatabasePath("playlist.db").exists() || new File(PreferenceUtils.getLegacyDir(), "playlist.db").exists()) && PlaylistHelper.shouldMigrate()) {
                new PlaylistMigrationThread().start();
            }
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final VideoFolderFragment videoFolderFragment = new VideoFolderFragment();
        if (fragmentManager == null) {
            throw null;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.body, videoFolderFragment);
        transaction.commit();
        // If inflating the cast mini controller throws, playStoreResult is set to FALSE.
        if (AppContext.instance.isPlayStoreInstalled()) {
            this.findViewById(R.id.cast_mini_controller).setVisibility(View.VISIBLE);
            try {
                LayoutInflater.from(this).inflate(R.layout.fragment_cast_mini, (ViewGroup)this.findViewById(R.id.cast_mini_controller));
            }
            catch (Exception ex) {
                AppContext.instance.playStoreResult = Boolean.FALSE;
            }
        }
        final UpdateChecker updateChecker = new UpdateChecker();
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "ULC" counter advances only from 1 to 5, so a stored 3 becomes 4 and a stored 5
        // becomes 6, while 0 and 6 stay as they are. The update check below runs only when the
        // counter reads 0 or 6.
        final int launchCount = defaultSharedPreferences.getInt("ULC", 0);
        if (launchCount > 0 && launchCount < 6) {
            defaultSharedPreferences.edit().putInt("ULC", launchCount + 1).apply();
        }
        final SharedPreferences defaultSharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(this);
        final int currentLaunchCount = defaultSharedPreferences2.getInt("ULC", 0);
        if (currentLaunchCount == 0 || currentLaunchCount == 6) {
            // The "update" config must be JSON with app_ver, package, type, update_ver and
            // url_market; a missing key throws JSONException, which is caught, and no prompt is
            // shown.
            final String configString = FileUtils.getConfigString("update", "");
            if (configString != null && !configString.equals("")) {
                try {
                    final JSONObject jsonObject = new JSONObject(configString);
                    final int appVersion = jsonObject.getInt("app_ver");
                    // The prompt is considered when the named package is not enabled or this app's
                    // version code is lower than app_ver, and then only for type 1 or 3.
                    if (!AppUtils.isAppEnabled(this, jsonObject.getString("package")) || AppUtils.getVersionCode(this) < appVersion) {
                        final int type = jsonObject.getInt("type");
                        if (type == 1 || type == 3) {
                            final int updateVersion = jsonObject.getInt("update_ver");
                            final int lastUpdateVersion = defaultSharedPreferences2.getInt("VCOL", 0);
                            // The prompt is shown only for an update_ver greater than the stored
                            // "VCOL"; for example, with VCOL 0 and update_ver 3 it is shown.
                            if (lastUpdateVersion != updateVersion && updateVersion > lastUpdateVersion) {
                                updateChecker.show(this, new UpdateListener(this, jsonObject), jsonObject.getString("url_market"), updateVersion);
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The video tab starts selected, matching the VideoFolderFragment placed in the body
        // above.
        this.bottomTab = (LinearLayout)this.findViewById(R.id.bottom_tab);
        (this.selectedTab = this.findViewById(R.id.video_tab)).setOnClickListener(this);
        this.selectedTab.setSelected(true);
        this.findViewById(R.id.music_tab).setOnClickListener(this);
        this.findViewById(R.id.playlist_tab).setOnClickListener(this);
        this.divider = this.findViewById(R.id.divider);
        // A one-shot flag: it is cleared first, then the settings screen is pushed onto the back
        // stack.
        if (SettingFragment.pendingAdRemoval) {
            SettingFragment.pendingAdRemoval = false;
            SingleFragmentActivity.addFragment(this.getSupportFragmentManager(), new SettingFragment(), true);
        }
    }
    /**
     * Builds the PlayerActivity intent with the path, name and an optional dbBean. Hidden files
     * add the private flag and their title as "originalPath", and they always open for a result
     * directly, bypassing background play.
     */
    public void playFile(final FolderItem folderItem, final MediaFileInfo mediaFileInfo, final Fragment fragment, final int requestCode) {
        app.storage.MediaStore2.currentPlayListId = -1;
        final Intent intent = new Intent();
        intent.setClass(this, PlayerActivity.class);
        intent.putExtra("path", mediaFileInfo.path);
        intent.putExtra("name", mediaFileInfo.name);
        final RecentMediaStorage.DBBean dbBean = mediaFileInfo.dbBean;
        if (dbBean != null) {
            intent.putExtra("dbBean", dbBean);
        }
        final boolean isPrivate = mediaFileInfo.isHidden;
        if (isPrivate) {
            intent.putExtra("private", true);
            intent.putExtra("originalPath", mediaFileInfo.title);
        }
        if (folderItem != null && folderItem.size() > 0) {
            int size = folderItem.size();
            int start = 0;
            // Large lists are cut to 100 entries around the chosen file
            if (folderItem.windowed && size > 100) {
                // For example, with 300 files and the chosen file at index 120 the window is 70 to
                // 170. At index 280 it is 200 to 300, and at index 10 it is 0 to 100. If the file
                // isn't found (index -1), the whole list is used.
                final int index = folderItem.files.indexOf(mediaFileInfo);
                if (index >= 0) {
                    final int max = Math.max(0, index - 50);
                    start = max;
                    if (max + 100 < size) {
                        size = max + 100;
                    }
                    else {
                        start = size - 100;
                    }
                }
            }
            final ArrayList<VideoPlayListBean> list = new ArrayList<VideoPlayListBean>(size - start);
            // Null entries are skipped, so the list can be shorter than size minus start.
            for (int i = start; i < size; ++i) {
                final MediaFileInfo item = folderItem.files.get(i);
                if (item != null) {
                    list.add(MediaInfoUtils.toPlayListBean(item));
                }
            }
            intent.putExtra("playList", list);
            intent.putExtra("listName", folderItem.name);
        }
        if (isPrivate) {
            fragment.startActivityForResult(intent, requestCode);
        }
        else {
            // If opening fails, the launch is retried without the playlist extras, using a plain
            // startActivity that drops the request code.
            try {
                startPlayerIntent(fragment, intent, requestCode);
            }
            catch (Exception ex) {
                intent.removeExtra("playList");
                intent.removeExtra("listName");
                fragment.startActivity(intent);
            }
        }
        final TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("fileExt", FileUtils.getExtension(mediaFileInfo.name));
        treeMap.put("duration", String.valueOf(mediaFileInfo.size));
    }

    /**
     * A request to show the tabs is turned into hide when the "VR1LMrV3" preference is false.
     * Before that, the video tab is clicked if another tab is selected, so that tab's fragment
     * doesn't stay stranded without a tab bar.
     */
    public void setBottomTabHidden(boolean hidden) {
        if (!hidden && !PreferenceUtils.getPreferences(AppContext.application).getBoolean("VR1LMrV3", true)) {
            if (this.selectedTab != null && this.selectedTab.getId() != R.id.video_tab) {
                this.findViewById(R.id.video_tab).callOnClick();
            }
            hidden = true;
        }
        if (hidden == this.bottomTabHidden) {
            return;
        }
        this.bottomTabHidden = hidden;
        // The tab bar is looked up again here because this can be called before initViews has set
        // the field, as on the permission path.
        if (this.bottomTab == null) {
            this.bottomTab = (LinearLayout)this.findViewById(R.id.bottom_tab);
        }
        if (this.bottomTab == null) {
            return;
        }
        if (hidden) {
            this.divider.setVisibility(View.INVISIBLE);
            // Hiding sets the height to 0 rather than changing visibility, and showing restores
            // the bottom_tab_height dimension; requestLayout then applies the new height.
            this.bottomTab.getLayoutParams().height = 0;
        }
        else {
            this.divider.setVisibility(View.VISIBLE);
            this.bottomTab.getLayoutParams().height = this.getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
        }
        this.bottomTab.requestLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final MediaObserver observer = this.mediaObserver;
        observer.context.getContentResolver().unregisterContentObserver(observer.observer);
        observer.handler.removeMessages(801);
        final PurchaseController controller = this.billingManager;
        final PurchaseManager connection = controller.billingManager;
        if (connection != null) {
            if (connection.isReady()) {
                // End the billing client's connection to the store service
                final BillingClient billingClient = (BillingClient) connection.billingClient;
                billingClient.endConnection();
            }
            controller.billingManager = null;
        }
        controller.listeners.clear();
        controller.state.connected = false;
        EventBus.getDefault().unregister(this);
        PlaylistSync.scheduleSync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicError(final ErrorEvent event) {
        final String string = this.getString(R.string.error_playing_track, event.track);
        FileUtils.showToastMessage(AppContext.application, string);
    }

    @Override
    public void onMediaChanged(final Set<Uri> set) {
        EventBus.getDefault().post(new Flag(true));
    }

    @Override
    public void onPause() {
        super.onPause();
        final PlaybackManager instance = PlaybackManager.getInstance();
        instance.removeListener(playbackListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PlaybackManager.getInstance().player == null) {
            this.hideMiniPlayer();
        }
        else {
            this.showMiniPlayer();
        }
        PlaybackManager.getInstance().addListener(playbackListener);
        this.billingManager.connect();
        // The rating dialog is posted 500 ms later only when the app isn't rated, fewer than 4
        // dialogs have been shown, and rateType is 1 or 2. At least 600000 ms (10 minutes) must
        // also have passed since the later of two stored timestamps, and the "xkJaZTb9" count must
        // reach 1, 2 or 3 for the first, second or later showings.
        if (!PreferenceManager.getDefaultSharedPreferences(AppContext.application).getBoolean("hasRated", false)) {
            final int showRateCount = PreferenceManager.getDefaultSharedPreferences(AppContext.application).getInt("showRateCount", 0);
            if (showRateCount < 4) {
                final int rateType = FileUtils.getConfigInt("rateType", 2);
                if (rateType == 1 || rateType == 2) {
                    if (System.currentTimeMillis() >= Math.max(FileUtils.getPrefLong("kZYyeQdS", 0L), FileUtils.getPrefLong("QUQA7jhq", 0L)) + 600000L && FileUtils.getPrefInt("xkJaZTb9", 0) >= ((showRateCount == 0) ? 1L : ((showRateCount == 1) ? 2L : 3L))) {
                        AppContext.instance.mainHandler.postDelayed(new RateDialogTask(this, rateType, showRateCount + 1), 500L);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(final View view) {
        if (this.isFinishing()) {
            return;
        }
        if (view.isSelected()) {
            return;
        }
        if (this.selectedTab != null && this.selectedTab.isSelected()) {
            this.selectedTab.setSelected(false);
        }
        if (view.getId() == R.id.music_tab) {
            SingleFragmentActivity.addFragment(this.getSupportFragmentManager(), new MusicTabsFragment(), false);
        }
        else if (view.getId() == R.id.video_tab) {
            final VideoFolderFragment videoFolderFragment = new VideoFolderFragment();
            final Bundle arguments = new Bundle();
            arguments.putBoolean("fromClick", true);
            videoFolderFragment.setArguments(arguments);
            SingleFragmentActivity.addFragment(this.getSupportFragmentManager(), videoFolderFragment, false);
        }
        else if (view.getId() == R.id.playlist_tab) {
            SingleFragmentActivity.addFragment(this.getSupportFragmentManager(), new PlaylistFragment(), false);
        }
        view.setSelected(true);
        this.selectedTab = view;
    }

    /**
     * Does nothing while a mini player is recorded. Otherwise it removes any second child of
     * layout_bottom before adding the newly inflated one at that slot, so at most one extra view
     * sits there.
     */
    public void showMiniPlayer() {
        if (this.miniPlayer != null) {
            return;
        }
        final ViewGroup viewGroup = (ViewGroup)this.findViewById(R.id.layout_bottom);
        if (viewGroup.getChildCount() > 1) {
            viewGroup.removeViewAt(1);
        }
        viewGroup.addView(this.miniPlayer = LayoutInflater.from(this).inflate(R.layout.fragment_audio_player_mini, viewGroup, false));
    }

    /**
     * Does nothing when no mini player is recorded; otherwise it removes the second child of
     * layout_bottom and clears the field, so showMiniPlayer can add a new one.
     */
    public void hideMiniPlayer() {
        if (this.miniPlayer == null) {
            return;
        }
        final ViewGroup viewGroup = (ViewGroup)this.findViewById(R.id.layout_bottom);
        if (viewGroup.getChildCount() > 1) {
            viewGroup.removeViewAt(1);
        }
        this.miniPlayer = null;
    }
}
