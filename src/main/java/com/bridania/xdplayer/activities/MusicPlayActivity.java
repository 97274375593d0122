/*
 * Drives the full-screen audio playback screen. It starts or resumes a queue in the shared
 * PlaybackManager singleton from launch extras or from a SEND, VIEW or EDIT intent, then mirrors
 * the manager's state into the title, artist, blurred and round album art, progress bar and
 * control icons. The manager calls back through the StateListener methods, and EventBus delivers
 * repeat-mode, error and sleep-timer countdown events; initViews makes both registrations and
 * onDestroy undoes them only when initViews ran. initViews runs after the storage permission check
 * passes, either from onCreate or from onActivityResult with request code 110. A bottom sheet
 * offers add-to-playlist, delete, share and info, and a popup sets a sleep timer held in
 * AppContext.
 */
package com.bridania.xdplayer.activities;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.PlayListManager;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.context.ActivityHelper;

import app.ui.listeners.DeleteFileCallback;
import app.ui.listeners.DeleteSongTask;
import app.ui.listeners.DismissPopupListener;
import app.ui.listeners.FilePathComparator;
import app.ui.listeners.MusicFileFilter;
import app.ui.listeners.PlaylistMenuClickListener;
import app.ui.listeners.PopupDismissListener;
import app.ui.listeners.SleepTimerItemListener;
import app.ads.PromoAds;
import app.ads.AdConfig;
import app.ads.AdHelper;
import app.context.AppContext;
import app.context.AppCountDownTimer;
import app.playlist.MusicLibrary;
import app.playlist.PlayListDialog;
import app.storage.MediaStore2;
import app.audio.player.PlaybackManager;

import app.playlist2.AppUtils;
import app.playlist2.ColoredProgressDialog;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;
import app.playlist2.MediaInfoUtils;
import app.playlist2.MediaUtils;
import app.playlist2.NamedItem;
import app.playlist2.PlaylistAdapter;
import app.playlist2.SdCardTipDialog;
import app.playlist2.ThemeUtils;
import app.playlist2.Analytics;
import app.playlist2.event.ErrorEvent;
import common.PlayerEvents.PlaylistChangedEvent;
import app.playlist2.events.PlaylistAddEvent;
import app.playlist2.CountdownEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.videoplayer.xdplayer.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class MusicPlayActivity extends AppCompatActivity implements View.OnClickListener,
    PlaybackManager.StateListener, NamedItem {

  /**
   * Makes initViews run at most once, and tells onDestroy and onPause whether the listener and
   * EventBus registrations happened and must be undone.
   */
  public boolean viewsInitialized = false;

  public ImageView blurBackground;
  public ImageView albumView;
  public TextView songNameView;
  public TextView artistView;
  public Toolbar toolbar;
  public View statusBarPlaceholder;
  public TextView timePlayedView;
  public TextView timeTotalView;
  public AppCompatSeekBar seekProgressBar;

  public AppCompatImageView loopModeView, previousView, playPauseView, playNextView, favoriteView;
  /**
   * Repeat mode from 0 to 3, cycled in onClick and matched to icons in updateRepeatIcon: 0 order,
   * 1 shuffle, 2 repeat, 3 loop; persisted in default shared preferences.
   */
  public int repeatMode;
  public AppCompatImageView playListButton;

  /**
   * Snapshot of the manager's playlist taken in onCreate; the play button replays it from index 0
   * when no player exists.
   */
  public ArrayList<VideoPlayListBean> playQueue;
  /**
   * Set when the play-list dialog is opened; onPaused and onPlaying refresh it while it is
   * non-null.
   */
  public PlayListDialog playListDialogHelper;
  public PopupWindow timerPopup;
  public View timerView;
  public TextView timerCountView;
  public BottomSheetDialog moreSheet;

  /**
   * Path of the song being deleted, captured before playback moves on, so the deletion targets the
   * song shown when the user confirmed.
   */
  public String deletePath;

  public BottomSheetDialog playlistDialog;

  public ColoredProgressDialog progressDialog;
  /**
   * Kept so that results with request code 51875 can reach its helper in onActivityResult.
   */
  public SdCardTipDialog deleteTask;

  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Posted on AppContext's main handler in initViews and removed in onDestroy, so it can't fire
   * after this screen is gone.
   */
  public Runnable expiryRunnable = new Runnable() {
    @Override public void run() {
      AdHelper.getInstance().refreshAd();
    }
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Launch extras are read only on a fresh start; on recreation they are skipped and the
    // manager's current playback is left as it is.
    if (savedInstanceState == null) {
      // -1 means no index was passed, in which case playback is left alone and only the intent
      // action is handled later, in handleIntent.
      int index = getIntent().getIntExtra("E7aEr1gj", -1);
      if (index != -1) {
        // With no player yet, the list and title from the extras start a new queue at index; with
        // a player already present, only the index is switched within its existing playlist.
        if (!PlaybackManager.getInstance().hasPlayer()) {
          ArrayList<VideoPlayListBean> list = getIntent().getParcelableArrayListExtra("ww4gzfQP");
          if (list != null) {
            String title = getIntent().getStringExtra("kmpnxrf4");
            PlaybackManager.getInstance().play(this, list, title, index);
          }
        } else {
          PlaybackManager manager = PlaybackManager.getInstance();
          manager.speed = 10;
          manager.playIndex(index);
        }
      }
    }
    getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));

    // Captured once here; later changes to the manager's playlist reach this field only if the
    // manager keeps the same list object.
    playQueue = PlaybackManager.getInstance().playlist;

    ThemeUtils.applyTheme(this);
    setContentView(R.layout.music_play_activity);
    // Views are set up once the storage request (code 110) has been granted
    if (ActivityHelper.ensureStoragePermission(this, 110)) {
      initViews();
    }
  }

  /**
   * Binds views, wires click and seek listeners, makes the window draw under transparent system
   * bars, fills the UI from the manager's current state and then handles the launching intent. It
   * must run after setContentView.
   */
  public final void initViews() {
    if (viewsInitialized) return;
    viewsInitialized = true;

    // Added before the UI is filled so that later state changes reach this screen; removed in
    // onDestroy.
    PlaybackManager.getInstance().addListener(this);

    blurBackground = (ImageView) findViewById(R.id.blur_bg);
    albumView = (ImageView) findViewById(R.id.album);
    songNameView = (TextView) findViewById(R.id.song_name);
    artistView = (TextView) findViewById(R.id.artist);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    statusBarPlaceholder = findViewById(R.id.status_bar_placeholder);

    timePlayedView = (TextView) findViewById(R.id.time_played);
    timeTotalView = (TextView) findViewById(R.id.time_total);
    seekProgressBar = (AppCompatSeekBar) findViewById(R.id.seek_progress);

    loopModeView = (AppCompatImageView) findViewById(R.id.loop_mode);
    previousView = (AppCompatImageView) findViewById(R.id.play_previous);
    playPauseView = (AppCompatImageView) findViewById(R.id.music_play);
    playListButton = (AppCompatImageView) findViewById(R.id.play_list_btn);
    playNextView = (AppCompatImageView) findViewById(R.id.music_play_next);
    timerView = findViewById(R.id.timer_music);
    favoriteView = (AppCompatImageView) findViewById(R.id.add_favorite);
    timerCountView = (TextView) findViewById(R.id.timer_count);

    loopModeView.setOnClickListener(this);
    previousView.setOnClickListener(this);
    playPauseView.setOnClickListener(this);
    playNextView.setOnClickListener(this);
    timerView.setOnClickListener(this);
    favoriteView.setOnClickListener(this);
    playListButton.setOnClickListener(this);

    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    getSupportActionBar().setTitle("");

    // Clears the translucent bar flags and sets layout flags so that content lays out behind
    // transparent status and navigation bars.
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    window.getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.TRANSPARENT);

    seekProgressBar.setOnSeekBarChangeListener(seekBarListener);

    // The UI is filled from the current state first; handleIntent returns at once when the intent
    // has no action, leaving this state on screen.
    refreshTrackInfo();
    updateProgress();
    handleIntent(getIntent());
    // The subscribers below touch views bound above, so registration comes after binding.
    EventBus.getDefault().register(this);

    // Skipped when the ad-removed preference is set or the ad config is not checked.
    if (!FileUtils.getPrefBoolean("adRemoved", false) && AdConfig.INSTANCE.checked) {
      // Refresh the ad eight hours after it was loaded
      long waitTime = Math.max(0L, AdHelper.getInstance().loadTime + 28800000L - System.currentTimeMillis());
      AppContext.instance.mainHandler.postDelayed(expiryRunnable, waitTime);
    }
  }

  /**
   * Redraws the title, artist, art, repeat, play/pause and favourite icons from the manager. A
   * current item that isn't audio starts the manager's notification intent, closes this screen and
   * returns before any view is touched.
   */
  public final void refreshTrackInfo() {
    VideoPlayListBean bean = PlaybackManager.getInstance().getCurrentBean();
    if (bean != null && !bean.isAudio) {
      Intent intent = PlaybackManager.getInstance().createNotificationIntent(this, false);
      startActivity(intent);
      finish();
      return;
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.application);
    // The stored repeat mode overwrites the field on every refresh; 0 (order) is the default.
    repeatMode = prefs.getInt("sKrMspmkr", 0);
    updateRepeatIcon(false);

    songNameView.setText(PlaybackManager.getInstance().title);
    if (PlaybackManager.getInstance().getCurrentBean() != null) {
      artistView.setText(PlaybackManager.getInstance().getCurrentBean().artist);
    }

    String path = PlaybackManager.getInstance().path;
    if (path != null && path.startsWith("content://")) {
      Uri uri = Uri.parse(path);

      // The same source is loaded twice: once blurred with radius 80 into the background and once
      // circle-cropped into the cover, each with its own placeholder and a 1000 ms cross-fade.
      DrawableTypeRequest<Uri> blurRequest = Glide.with(this).load(uri);
      blurRequest.placeholder(AppUtils.getDrawableSafe(getResources(), R.mipmap.bg_music_blur, 0xFF480200));
      blurRequest.crossFade(1000);
      blurRequest.bitmapTransform(new BlurTransformation(this, 80));
      blurRequest.into(blurBackground);

      DrawableTypeRequest<Uri> coverRequest = Glide.with(this).load(uri);
      coverRequest.placeholder(AppUtils.getDrawableSafe(getResources(), R.mipmap.cover_round, 0));
      coverRequest.bitmapTransform(new CropCircleTransformation(this));
      coverRequest.crossFade(1000);
      coverRequest.into(albumView);
    } else {
      VideoPlayListBean bean2 = PlaybackManager.getInstance().getCurrentBean();
      // With no current bean and no content path, both art views keep whatever they showed before.
      if (bean2 != null) {
        DrawableTypeRequest<String> blurRequest = Glide.with(this).load(MusicLibrary.albumArtUri(bean2.albumId));
        blurRequest.crossFade(1000);
        blurRequest.placeholder(AppUtils.getDrawableSafe(getResources(), R.mipmap.bg_music_blur, 0xFF480200));
        blurRequest.bitmapTransform(new BlurTransformation(this, 80));
        blurRequest.into(blurBackground);

        DrawableTypeRequest<String> coverRequest = Glide.with(this).load(MusicLibrary.albumArtUri(bean2.albumId));
        coverRequest.crossFade(1000);
        coverRequest.placeholder(AppUtils.getDrawableSafe(getResources(), R.mipmap.cover_round, 0));
        coverRequest.bitmapTransform(new CropCircleTransformation(this));
        coverRequest.into(albumView);
      }
    }
    updatePlayPauseIcon();
    updateFavoriteIcon();
  }

  /**
   * The favourite state is membership of the current path in PlayListManager's in-memory path set.
   */
  public final void updateFavoriteIcon() {
    PlayListManager manager = PlayListManager.getInstance();
    boolean isFavorite = manager.playlistPaths.contains(PlaybackManager.getInstance().path);
    favoriteView.setImageResource(isFavorite ? R.drawable.ic_my_favorite_svg_green : R.drawable.ic_favorite);
  }

  /**
   * Each manager callback first returns if the activity is finishing or destroyed, so no views of
   * a closing screen are updated.
   */
  @Override public void onStopped() {
    if (isDestroyed() || isFinishing()) return;

    // Stopping hides the countdown text before the track info is redrawn.
    timerCountView.setVisibility(View.INVISIBLE);
    refreshTrackInfo();
  }

  @Override public void onPaused() {
    if (isFinishing() || isDestroyed()) return;

    if (playListDialogHelper != null) {
      playListDialogHelper.refresh();
    }
    refreshTrackInfo();
  }

  /**
   * The position argument is not used; updateProgress reads the player directly.
   */
  @Override public void onTick2(long pos) {
    if (isDestroyed() || isFinishing()) return;

    updateProgress();
    updatePlayPauseIcon();
  }

  @Override public void onPlaying() {
    if (isFinishing() || isDestroyed()) return;

    final IMediaPlayer player = PlaybackManager.getInstance().player;
    if (player == null) return;
    // A positive startTime from the manager is applied as a seek once playback starts, e.g. 30000
    // resumes 30 s in.
    if (PlaybackManager.getInstance().startTime > 0L) {
      player.seekTo(PlaybackManager.getInstance().startTime);
    }
    refreshTrackInfo();
    if (playListDialogHelper != null) {
      playListDialogHelper.refresh();
    }
  }

  /**
   * Returns labelled fields joined with no separators, e.g. name:a.mp3size:1024duration:..., or
   * null when there is no current item.
   */
  @Override public String getPlaybackInfo() {
    VideoPlayListBean bean = PlaybackManager.getInstance().getCurrentBean();
    if (bean == null) return null;
    return new StringBuffer()
        .append("name:")
        .append(bean.name)
        .append("size:")
        .append(bean.size)
        .append("duration:")
        .append(bean.duration)
        .append("path:")
        .append(bean.path)
        .append("audioTrack:" + getAudioTrack())
        .toString();
  }

  /**
   * Concatenates the inline info of each track; null entries add nothing, and a missing player or
   * track array gives an empty string.
   */
  private String getAudioTrack() {
    IMediaPlayer mp = PlaybackManager.getInstance().player;
    if (mp == null) return "";
    ITrackInfo[] trackInfo = mp.getTrackInfo();
    if (trackInfo == null) {
      return "";
    }

    StringBuffer buf = new StringBuffer();
    for (ITrackInfo info : trackInfo) {
      buf.append(info == null ? "" : info.getInfoInline());
    }
    return buf.toString();
  }

  /**
   * Request 51875 is forwarded to the pending delete task's helper; request 110 is the storage
   * permission flow from onCreate, where any result other than RESULT_OK closes the screen.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 51875) {
      if (deleteTask != null && deleteTask.helper != null) {
        deleteTask.helper.onActivityResult(resultCode, data);
      }
    } else if (requestCode == 110) {
      if (resultCode == RESULT_OK) {
        initViews();
      } else {
        finish();
      }
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.shuffle_play:
      case R.id.loop_mode:
      case R.id.loop_hint:
        // Cycles 0→1→2→3→0; e.g. 3 becomes 4 and wraps to 0.
        repeatMode++;
        if (repeatMode > 3) {
          repeatMode = 0;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.application);
        // Stored with apply() and then read back into the manager's mode below, so the manager and
        // the preference hold the same value.
        pref.edit().putInt("sKrMspmkr", repeatMode).apply();
        updateRepeatIcon(true);

        String msg = "";
        switch (repeatMode) {
          case 1:
            msg = getString(R.string.repeat_shuffle);
            break;

          case 3:
            msg = getString(R.string.repeat_loop);
            break;
          case 2:
            msg = getString(R.string.repeat_repeat);
            break;
          case 0:
            msg = getString(R.string.repeat_order);
            break;
        }
        FileUtils.showToastMessage(AppContext.application, msg);
        PlaybackManager.getInstance().mode =
            PreferenceManager.getDefaultSharedPreferences(AppContext.application).getInt("sKrMspmkr", 0);
        break;

      case R.id.play_previous:
        Analytics.logEvent("MusicPlayPage", "Previous");
        // A queue of zero or one items has no previous song; otherwise the warning appears only
        // when playPrevious returns false while repeatMode is 0.
        if (PlaybackManager.getInstance().playlist == null || PlaybackManager.getInstance().playlist.size() <= 1) {
          Toast.makeText(this, this.getResources().getString(R.string.no_previous_song), Toast.LENGTH_SHORT).show();
        } else if (!PlaybackManager.getInstance().playPrevious() && repeatMode == 0) {
          Toast.makeText(this, this.getResources().getString(R.string.no_previous_song), Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.music_play:
        Analytics.logEvent("MusicPlayPage", "Play");
        // With a player the button toggles play and pause; without one it starts the snapshot
        // queue from its first item; with neither it does nothing.
        if (PlaybackManager.getInstance().player != null) {
          PlaybackManager.getInstance().togglePlayPause();
        } else if (playQueue != null) {
          PlaybackManager.getInstance()
              .play(this, playQueue, this.getResources().getString(R.string.playing_queue), 0);
        }
        break;
      case R.id.music_play_next:
        Analytics.logEvent("MusicPlayPage", "Next");
        if (PlaybackManager.getInstance().playlist == null || PlaybackManager.getInstance().playlist.size() <= 1) {
          Toast.makeText(this, this.getResources().getString(R.string.no_next_song), Toast.LENGTH_SHORT).show();
        } else if (!PlaybackManager.getInstance().playNext() && repeatMode == 0) {
          Toast.makeText(this, this.getResources().getString(R.string.no_next_song), Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.play_list_btn:
        Analytics.logEvent("MusicPlayPage", "PlayList");
        playListDialogHelper = new PlayListDialog(this);
        playListDialogHelper.show2();
        break;
      case R.id.timer_music:
        Analytics.logEvent("MusicPlayPage", "Timer");
        // Builds six entries: off; 15, 30, 45 and 60 minutes, each formatted as "%d " followed by
        // the localized minutes word (e.g. "15 minutes"); and after-this-song.
        String offString, min15, min30, min45, min60, afterEndString;
        offString = this.getString(R.string.off);
        min15 = String.format(Locale.ENGLISH,
            new StringBuilder("%d ")
                .append(this.getString(R.string.minutes))
                .toString(), 15);
        min30 = String.format(Locale.ENGLISH,
            new StringBuilder("%d ")
                .append(this.getString(R.string.minutes))
                .toString(), 30);
        min45 = String.format(Locale.ENGLISH,
            new StringBuilder("%d ")
                .append(this.getString(R.string.minutes))
                .toString(), 45);
        min60 = String.format(Locale.ENGLISH,
            new StringBuilder("%d ")
                .append(this.getString(R.string.minutes))
                .toString(), 60);
        afterEndString = this.getString(R.string.timer_after_this);

        final String[] timerList = { offString, min15, min30, min45, min60, afterEndString };
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_timer_layout, null, false);
        // The popup is focusable and 300 dp wide; an empty ColorDrawable background is set before
        // it is shown centred on the decor view.
        timerPopup = new PopupWindow(inflate, FileUtils.dpToPx(this, 300.0f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ImageView closeId = (ImageView) inflate.findViewById(R.id.close);
        closeId.setAlpha(0.6f);
        ListView listView = (ListView) inflate.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_timer_item, timerList));

        closeId.setOnClickListener(new DismissPopupListener(this));
        listView.setOnItemClickListener(new SleepTimerItemListener(this));
        timerPopup.setOnDismissListener(new PopupDismissListener(this));

        timerPopup.setBackgroundDrawable(new ColorDrawable());
        timerPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        break;
      case R.id.add_favorite:
        Analytics.logEvent("MusicPlayPage", "Favorite");
        // Toggling is ignored when there is no player, when the path is not audio, and when
        // MediaUtils reports the file as unplayable.
        if (PlaybackManager.getInstance().player == null) {
          return;
        }
        if (!MediaUtils.isAudioFile(PlaybackManager.getInstance().path)) return;
        if (!MediaUtils.isPlayable(MediaUtils.createFileInfo(PlaybackManager.getInstance().path))) {
          return;
        }

        // Removing deletes the row from the current list when one exists, drops the path from the
        // set and decrements the count of the first default list; adding does the reverse.
        boolean isFavorite = PlayListManager.getInstance().playlistPaths.contains(PlaybackManager.getInstance().path);
        PlayListManager manager = PlayListManager.getInstance();
        VideoPlayListBean current = PlaybackManager.getInstance().getCurrentBean();
        manager.ensureLoaded();
        if (isFavorite) {
          if (manager.currentListId != -1) {
            manager.database.removeVideos(manager.currentListId, Collections.singleton(current));
          }
          manager.playlistPaths.remove(current.path);
          if (manager.playLists != null) {
            // Only the first favorites list keeps the count
            for (PlayListManager.PlayListBean list : manager.playLists) {
              if (list.isDefault()) {
                list.videoCount--;
                break;
              }
            }
          }
        } else {
          // The favourites list is the default (unnamed) one; it is created on the first add,
          // so the song is saved and not only marked in memory.
          if (manager.currentListId == -1 && manager.playLists != null) {
            PlayListManager.PlayListBean favorites = new PlayListManager.PlayListBean();
            manager.addPlayList(favorites);
            manager.currentListId = favorites.id;
          }
          if (manager.currentListId != -1) {
            manager.database.insertVideos(manager.currentListId, Collections.singleton(current));
          }
          manager.playlistPaths.add(current.path);
          if (manager.playLists != null) {
            for (PlayListManager.PlayListBean list : manager.playLists) {
              if (list.isDefault()) {
                list.videoCount++;
                break;
              }
            }
          }
        }

        updateFavoriteIcon();
        // Other screens learn of the change through a PlaylistAddEvent carrying the current list
        // id, which is -1 if no list exists.
        PlaylistAddEvent event = new PlaylistAddEvent(PlayListManager.getInstance().currentListId);
        EventBus.getDefault().post(event);
        break;
    }
  }

  /**
   * Sets the loop-mode icon for repeatMode. Analytics are sent for user changes and bus events,
   * but not for the refresh in refreshTrackInfo. Values outside 0–3 leave the icon unchanged.
   */
  public final void updateRepeatIcon(boolean sendAnalytics) {
    switch (repeatMode) {
      case 1:
        loopModeView.setImageResource(R.drawable.ic_repeat_shuffle);
        if (sendAnalytics) {
          Analytics.logEvent("PlayPage", "RepeatMode/Shuffle");
        }
        break;
      case 3:
        loopModeView.setImageResource(R.drawable.ic_repeat_loop);
        if (sendAnalytics) {
          Analytics.logEvent("PlayPage", "RepeatMode/Loop");
        }
        break;
      case 2:
        loopModeView.setImageResource(R.drawable.ic_repeat_repeat);
        if (sendAnalytics) {
          Analytics.logEvent("PlayPage", "RepeatMode/Repeat");
        }
        break;
      case 0:
        loopModeView.setImageResource(R.drawable.ic_repeat_order);
        if (sendAnalytics) {
          Analytics.logEvent("PlayPage", "RepeatMode/Order");
        }
        break;
    }
  }

  /**
   * Unregisters only when initViews ran, matching its registrations; the ad-refresh callback is
   * removed in every case.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (viewsInitialized) {
      PlaybackManager.getInstance().removeListener(this);
      EventBus.getDefault().unregister(this);
    }
    AppContext.instance.mainHandler.removeCallbacks(expiryRunnable);
  }

  // 精确到秒的时间动态显示
  public void showRemainingTime(long total) {
    if (timerCountView.getVisibility() != View.VISIBLE) {
      timerCountView.setVisibility(View.VISIBLE);
    }
    // Minutes are not capped at 59, so 125000 ms shows 02:05 and 3900000 ms shows 65:00.
    String biao = String.format(Locale.ENGLISH, "%02d:%02d", total / 60000L, total / 1000L % 60L);
    timerCountView.setText(biao);

  }

  /**
   * Arms the sleep timer and cancels any running one first. done=true records an end-of-track
   * timer with no countdown object, for which updateProgress shows the track's remaining time;
   * done=false starts a countdown of millis that ticks every second. Negative millis is ignored.
   */
  public void startSleepTimer(long millis, boolean done) {
    if (millis < 0) return;
    AppContext.instance.timerRunning = false;
    AppContext.instance.cancelTimer();

    AppContext.instance.initialized = done;
    AppContext.instance.timerRunning = true;
    //除了Afterfinish
    if (!done) {
      AppContext.instance.timer = new AppCountDownTimer(AppContext.instance, millis, 1000L);
      AppContext.instance.timer.start();
    }
    if (timerPopup != null) {
      timerPopup.dismiss();
    }
    timerCountView.setVisibility(View.VISIBLE);
  }

  /**
   * Re-reads the repeat mode, using the current value as the default, and redraws the icon.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void repeatBusEvent(PlaylistChangedEvent event) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.application);
    repeatMode = prefs.getInt("sKrMspmkr", repeatMode);
    updateRepeatIcon(true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onError(ErrorEvent event) {
    String msg = getString(R.string.error_playing_track, event.track);
    FileUtils.showToastMessage(AppContext.application, msg);
  }

  // 动态减小
  @Subscribe(threadMode = ThreadMode.MAIN) public void onTick(CountdownEvent event) {
    // A finished countdown hides the text, stops playback and refreshes the view; otherwise the
    // remaining milliseconds are shown.
    if (event.finished) {
      timerCountView.setVisibility(View.GONE);
      PlaybackManager.getInstance().stop(this, true);
      refreshTrackInfo();
    } else {
      showRemainingTime(event.remaining);
    }
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent == null || intent.getAction() == null) return;
    handleIntent(intent);
  }

  /**
   * The ad helper is suspended only when the screen is finishing and its views were set up, not on
   * an ordinary pause.
   */
  @Override public void onPause() {
    super.onPause();
    if (viewsInitialized && isFinishing()) {
      AdHelper.getInstance().suspend();
    }
  }

  @Override public void onStop() {
    super.onStop();
  }

  /**
   * Turns a SEND, VIEW or EDIT intent into a playback queue. The URI and a path resolved from it
   * are packed into a bundle and then into a Pair; when neither is available, the screen shows an
   * error and closes. Any other action also ends there, because its stream URI stays null.
   */
  public final void handleIntent(Intent intent) {
    if (intent == null || intent.getAction() == null) return;

    Application app = AppContext.application;
    String action = intent.getAction();
    Bundle bundle = new Bundle();
    Uri streamUri;
    if ("android.intent.action.SEND".equals(action)) {
      Bundle extras = intent.getExtras();
      // SEND carries the audio as the EXTRA_STREAM parcelable; if that extra is missing, the URI
      // stays null.
      if (extras != null && extras.containsKey("android.intent.extra.STREAM")) {
        streamUri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
      } else {
        streamUri = null;
      }
    } else if ("android.intent.action.VIEW".equals(action) || "android.intent.action.EDIT".equals(action)) {
      streamUri = intent.getData();
      Bundle extras = intent.getExtras();
      if (extras != null) {
        Object title = extras.get("title");
        // The title comes from "title" and falls back to "filename"; the assignment inside the
        // condition makes title hold the filename when the first extra isn't text.
        if (title instanceof CharSequence || (title = extras.get("filename")) instanceof CharSequence) {
          bundle.putString("i3xBVEHM", title.toString());
        }
        Object httpHeaders = extras.get("android.media.intent.extra.HTTP_HEADERS");
        HashMap<String, String> headers;
        // Headers from a Bundle extra keep only text values; a "headers" string array then adds
        // name/value pairs on top of them.
        if (httpHeaders instanceof Bundle) {
          headers = new HashMap<>();
          Bundle headerBundle = (Bundle) httpHeaders;
          for (String key : headerBundle.keySet()) {
            Object value = headerBundle.get(key);
            if (value instanceof CharSequence) {
              headers.put(key, value.toString());
            }
          }
        } else {
          headers = null;
        }
        Object headerArray = extras.get("headers");
        if (headerArray instanceof String[]) {
          if (headers == null) {
            headers = new HashMap<>();
          }
          // For example, [A, 1, B] yields only A=1, because the odd trailing entry is skipped.
          String[] pairs = (String[]) headerArray;
          // Consecutive entries are header name and value
          for (int i = 0; i + 1 < pairs.length; i += 2) {
            headers.put(pairs[i], pairs[i + 1]);
          }
        }
        bundle.putSerializable("cafPyw9N", headers);
      }
    } else {
      streamUri = null;
    }
    // No URI means no bundle, so pair stays null and the check below closes the screen.
    if (streamUri == null) {
      bundle = null;
    } else {
      bundle.putParcelable("6bjQrUMY", streamUri);
      bundle.putString("a6IfgqKJ", FileUtils.getFilePathFromUri(app, streamUri));
    }
    Pair<Uri, String> pair;
    if (bundle == null) {
      pair = null;
    } else {
      pair = new Pair<>((Uri) bundle.getParcelable("6bjQrUMY"), bundle.getString("a6IfgqKJ"));
    }

    String path = null;
    Uri uri = null;
    if (pair != null) {
      path = pair.second;
      uri = pair.first;
    }
    if (path == null && uri == null) {
      FileUtils.showToastResource(R.string.small_problem);
      finish();
      return;
    }

    // A path that is missing or not an existing file is resolved again from the URI, this time
    // with the activity as context; if that fails, the URI string itself becomes the path.
    if (path == null || !FileUtils.existsAsType(path, false)) {
      path = FileUtils.getFilePathFromUri(this, uri);
    }
    if (path == null) path = uri.toString();

    if (FileUtils.existsAsType(path, false)) {
      // Queue every audio file of the same folder, starting at the opened one
      int index = 0;
      ArrayList<MediaFileInfo> playList = null;
      File file = new File(path);
      File parent = file.getParentFile();
      if (parent != null && parent.exists()) {
        File[] files = parent.listFiles(MusicFileFilter.INSTANCE);
        if (files != null) {
          // Sorted with FilePathComparator before the queue is built, so index refers to this
          // order.
          Arrays.sort(files, FilePathComparator.INSTANCE);

          playList = new ArrayList<MediaFileInfo>(files.length);
          for (int i = 0; i < files.length; i++) {
            File f = files[i];
            // queryAudioByPath is tried first and createFileInfo is the fallback; files for which
            // both return null are left out of the queue.
            MediaFileInfo info = MediaUtils.queryAudioByPath(f.getPath());
            if (info == null) {
              info = MediaUtils.createFileInfo(f.getPath());
            }
            if (info != null) {
              playList.add(info);
            }
            // index counts only files that produced info: in a folder a, b, c where b is opened
            // and a gives no info, b ends up at index 0.
            if (info != null && path.equals(f.getPath())) {
              index = playList.size() - 1;
            }
          }
        }
      }
      // If the folder couldn't be listed or yielded nothing, the opened file alone forms the
      // queue, and index stays 0.
      if (playList == null || playList.isEmpty()) {
        playList = new ArrayList<MediaFileInfo>(1);
        MediaFileInfo info = MediaUtils.queryAudioByPath(path);
        if (info == null) {
          info = MediaUtils.createFileInfo(path);
        }
        if (info != null) playList.add(info);
      }

      ArrayList<VideoPlayListBean> list = MediaUtils.toPlayListBeans(playList);
      if (list.isEmpty()) {
        FileUtils.showToastResource(R.string.small_problem);
        finish();
      } else {
        // currentPlayListId is reset to -1 before a folder queue or a stream starts.
        MediaStore2.currentPlayListId = -1;
        PlaybackManager.getInstance()
            .play(this, list, getString(R.string.playing_queue), index);
      }
    } else {
      // A path that is not a file becomes a single bean with its duration probed from the path, a
      // name taken from the path (URL-decoded when it contains '%'), and unknown album and artist;
      // it is played with index -1.
      long duration = MediaInfoUtils.getDuration(path);
      VideoPlayListBean bean = new VideoPlayListBean();
      bean.path = path;
      bean.name = FileFormatter.getFileName(path.contains("%") ? Uri.decode(path) : path);
      bean.isAudio = true;
      bean.duration = duration;
      bean.album = bean.artist = getString(R.string.unknown);
      ArrayList<VideoPlayListBean> list = new ArrayList<VideoPlayListBean>();
      list.add(bean);
      MediaStore2.currentPlayListId = -1;
      PlaybackManager.getInstance()
          .play(this, list, getString(R.string.playing_queue), -1);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.music_toolbar_menu, menu);
    return true;
  }

  /**
   * Every branch returns true, so the item is reported as handled; the home item closes the
   * screen.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.equalizer) {
      Analytics.logEvent("MusicPlayPage", "Equalizer");
      Intent intent = new Intent(this, EqualizerActivity.class);
      startActivity(intent);
    } else if (item.getItemId() == R.id.more) {
      // The sheet shows the current title and sends its four actions to moreMenuClickListener; it
      // is kept in moreSheet so that a click can dismiss it.
      final View root = View.inflate(this, R.layout.play_act_more_sheet, null);
      TextView titleView = (TextView) root.findViewById(R.id.title);
      titleView.setText(PlaybackManager.getInstance().title);
      root.findViewById(R.id.add_to_playlist).setOnClickListener(moreMenuClickListener);
      root.findViewById(R.id.delete).setOnClickListener(moreMenuClickListener);
      root.findViewById(R.id.share).setOnClickListener(moreMenuClickListener);
      root.findViewById(R.id.info).setOnClickListener(moreMenuClickListener);
      moreSheet = FileUtils.showBottomSheet(this, root, null);
    } else if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return true;
  }

  public View.OnClickListener moreMenuClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // Clicks after the screen starts finishing are ignored; otherwise the sheet is closed before
      // the action runs.
      if (isFinishing()) return;

      if (moreSheet != null && moreSheet.isShowing()) {
        moreSheet.dismiss();
      }

      int id = v.getId();
      if (id == R.id.add_to_playlist) {
        Analytics.logEvent("MusicPlayPage", "AddToPlayList");
        String path = PlaybackManager.getInstance().path;
        // Add-to-playlist opens only for audio files that MediaUtils reports as playable.
        if (MediaUtils.isAudioFile(path) && MediaUtils.isPlayable(MediaUtils.createFileInfo(path))) {
          showPlaylistSelectDialog();
        }
      } else if (id == R.id.delete) {
        Analytics.logEvent("MusicPlayPage", "Delete");
        AlertDialog.Builder builder = new AlertDialog.Builder(MusicPlayActivity.this);
        builder.setTitle(R.string.delete_from_device);
        builder.setMessage(R.string.song_delete_permanently);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            if (isFinishing()) return;

            deletePath = PlaybackManager.getInstance().path;
            if (deletePath != null) {
              // If there is no next song, an empty queue stops playback and a non-empty one
              // restarts from its first item; the file is deleted in every case.
              if (!PlaybackManager.getInstance().playNext()) {
                final ArrayList<VideoPlayListBean> playList = PlaybackManager.getInstance().playlist;
                if (playList == null || playList.isEmpty()) {
                  PlaybackManager.getInstance().stop(MusicPlayActivity.this, true);
                } else {
                  PlaybackManager.getInstance()
                      .play(MusicPlayActivity.this, playList, getString(R.string.playing_queue), 0);
                }
              }
              killAndDeleteSongs(deletePath);
            }
          }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
      } else if (id == R.id.info) {
        Analytics.logEvent("MusicPlayPage", "Info");
        FileUtils.showMusicPropertiesDialog(MusicPlayActivity.this,
            PlaybackManager.getInstance().getCurrentBean());
      } else if (id == R.id.share) {
        Analytics.logEvent("MusicPlayPage", "Share");
        String path = PlaybackManager.getInstance().path;
        if (path != null) {
          PromoAds.shareFiles(MusicPlayActivity.this, Collections.singleton(path), null, "audio/*");
        }
      }
    }
  };

  /**
   * Shows the playlists in a vertical RecyclerView inside a bottom sheet; taps go to
   * PlaylistMenuClickListener, and the sheet is kept in playlistDialog.
   */
  private void showPlaylistSelectDialog() {
    RecyclerView playListView = new RecyclerView(this, null);
    PlaylistAdapter adapter = new PlaylistAdapter(this);
    playListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    playListView.setAdapter(adapter);
    adapter.clickListener = new PlaylistMenuClickListener(this);
    playlistDialog = FileUtils.showBottomSheet(this, playListView, null);
  }

  /**
   * Wraps the path in a one-item list for SdCardTipDialog, with DeleteFileCallback and
   * DeleteSongTask handling the outcome; checkFolders(true) starts it, and deleteTask is kept for
   * the 51875 activity result.
   */
  private void killAndDeleteSongs(final String deletePath) {
    ArrayList<String> list = new ArrayList<String>();
    list.add(deletePath);
    DeleteSongTask task = new DeleteSongTask(this);
    deleteTask = new SdCardTipDialog(list, new DeleteFileCallback(this, task));
    deleteTask.checkFolders(true);
  }

  /**
   * Directories are rejected before the file name is checked.
   */
  public static boolean isAudioFile(File file) {
    return !file.isDirectory() && MediaUtils.isAudioFile(file.getName());
  }

  @Override public boolean wantsUpdates() {
    return true;
  }

  /**
   * Shows the play icon when there is no player or it isn't playing, and the pause icon otherwise.
   */
  public final void updatePlayPauseIcon() {
    final IMediaPlayer player = PlaybackManager.getInstance().player;
    if (player == null || !player.isPlaying()) {
      playPauseView.setImageResource(R.drawable.ic_play);
    } else {
      playPauseView.setImageResource(R.drawable.ic_pause);
    }
  }

  public void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * Copies the player's position and duration into the labels and the seek bar, whose max and
   * progress are milliseconds cast to int. With an end-of-track timer armed, the countdown shows
   * total minus current, e.g. 180000 − 45000 = 135000 ms, shown as 02:15. Nothing changes when
   * there is no player.
   */
  public void updateProgress() {
    final IMediaPlayer player = PlaybackManager.getInstance().player;
    if (player != null) {
      long current = player.getCurrentPosition();
      long total = player.getDuration();

      timePlayedView.setText(FileFormatter.formatDuration(current));
      timeTotalView.setText(FileFormatter.formatDuration(total));
      seekProgressBar.setMax((int) total);
      seekProgressBar.setProgress((int) current);

      if (AppContext.instance.timerRunning && AppContext.instance.initialized) {
        long remainTime = total - current;
        showRemainingTime(remainTime);
      }
    }
  }

  public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // Seeks only when the thumb is released; progress updates while dragging are ignored.
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
      final IMediaPlayer player = PlaybackManager.getInstance().player;
      if (player != null) {
        long progress = seekBar.getProgress();
        // Within 1000 ms of the end, the seek goes to one second before the duration, e.g. a max
        // of 200000 and a progress of 199500 seek to 199000.
        if (seekBar.getMax() - seekBar.getProgress() < 1000) {
          progress = player.getDuration() - 1000L;
        }
        player.seekTo(progress);
        updateProgress();
      }
    }
  };

  /**
   * Logs the page view on every start, including returns from other screens.
   */
  @Override public void onStart() {
    super.onStart();
    FileUtils.logEvent("MusicPlayPage");
  }
}
