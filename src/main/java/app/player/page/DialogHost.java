/*
 * Runs the video player screen for PlayerActivity. setUp wires the layout's views to this object,
 * open turns a launch intent into a path, play list and start position, and startMedia hands these
 * to the video view with the decoder and the media's saved settings. From then on, player
 * callbacks, the main-looper handler's messages and the click, touch and swipe listeners drive the
 * controls, the resume record written by saveState, the A-B loop, the sleep timer and subtitles,
 * all through the shared public fields. resetMediaState clears the outgoing media's fields before
 * a new item loads. The finished flag, set first in onDestroy, makes late callbacks return early.
 */
package app.player.page;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Rational;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.inplayer.widget.XVideoView;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.bridania.xdplayer.content.RecentMediaStorage;
import com.bridania.xdplayer.subtitle.SubtitleTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.audio.player.PlaybackManager;
import app.context.AppContext;
import app.context.AppCountDownTimer;
import app.playlist2.Analytics;
import app.playlist2.AppConstants2;
import app.playlist2.AppUtils;
import app.playlist2.CountdownEvent;
import app.playlist2.EqualizerHelper;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;
import app.playlist2.GuideClickListener;
import app.playlist2.GuideHider;
import app.playlist2.NamedItem;
import app.playlist2.ScreenshotAnimRemover;
import app.playlist2.ScreenshotSaver;
import app.playlist2.SdCardTipDialog;
import app.playlist2.SystemUiController;
import app.popup.ListPopup;
import app.subtitle.MediaInfo2;
import app.subtitle.SubtitleCache;
import app.subtitle.SubtitleSearchDialog;
import app.subtitle.SubtitleStylePanel;
import app.subtitle.SubtitleTouchHandler;
import app.subtitle.SubtitleTrackManager;
import app.ui.listeners.MediaInfoLoadTask;
import app.ui.listeners.PathComparator;
import app.ui.listeners.VideoFileFilter;
import app.utils.PreferenceUtils;
import player.overlay.AbRepeatController;
import player.overlay.BatteryReceiver;
import player.overlay.InfoOverlay;
import player.overlay.OverlayRefresher;
import player.overlay.SubtitleSyncController;
import player.overlay.SwipeGestureDetector;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

import player.videoplayer.xdplayer.R;

/**
 * The player page PlayerActivity holds: the video view and its controls, the play list, the saved
 * position, menus and popups, the A-B repeat, the sleep timer, audio and subtitle tracks, the
 * info overlay, gestures and the system bars. The page's listeners (app.player.page) and the
 * subtitle code reach it through its public fields and methods; it is also what the subtitle code
 * calls its host (the subtitle dialogs are given this object) and the item the feedback dialog
 * names.
 * <p>
 * After a dialog or popup paused playback (pauseForDialog returned true), every way out of it
 * calls onDialogClosed: 0 when nothing changed, 2 after a track or subtitle choice was applied.
 */
public class DialogHost implements NamedItem, app.subtitle.SubtitleCallback, SystemUiController.SystemUiListener,
        SubtitleCache.SubtitleCallback, View.OnClickListener, View.OnTouchListener, Handler.Callback,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener,
        SwipeGestureDetector.Listener, AudioManager.OnAudioFocusChangeListener {

    // Handler messages.
    public static final int MSG_PROGRESS = 1;
    /**
     * Sent with a one-second delay by showHint; each new hint removes the pending message first,
     * so the last hint always stays up for its full second.
     */
    public static final int MSG_HIDE_HINT = 3;
    /**
     * Sent after the media was reloaded (decoder change, stream reopened): shows the controls and
     * the new state.
     */
    public static final int MSG_REFRESH = 5;

    // onDialogClosed arguments.
    public static final int CLOSED_UNCHANGED = 0;
    /**
     * Only this value makes onDialogClosed seek the player to its own position before resuming;
     * any other value just resumes.
     */
    public static final int CLOSED_CHANGED = 2;

    // Repeat modes, the item ids of the repeat popup; the same values as PlaybackManager.mode.
    public static final int REPEAT_ORDER = 0;
    /**
     * playNext picks a random other entry, so with two or more entries the list never runs out in
     * this mode.
     */
    public static final int REPEAT_SHUFFLE = 1;
    /**
     * onCompletion restarts the same video from 0 instead of moving on.
     */
    public static final int REPEAT_ONE = 2;
    /**
     * Only in this mode do playNext and playPrevious wrap around the ends of the list.
     */
    public static final int REPEAT_LOOP = 3;

    // audioState: 0 while the file's own audio track plays, 10 once one was chosen in the popup.
    public static final int AUDIO_DEFAULT = 0;
    /**
     * Set by onPrepared when a remembered track is applied again; notifyAudioChanged logs the
     * first change away from AUDIO_DEFAULT under its own event name.
     */
    public static final int AUDIO_CHOSEN = 10;

    // Aspect modes the ratio button steps through (AspectRatioMeasurer's numbers).
    public static final int[] ASPECT_MODES = {0, 1, 3, 4, 5};

    // Seek step of the double-tap zones and of the arrow keys, in ms.
    public static final int SEEK_STEP = 10000;
    // Positions this close to the end count as watched to the end and are not resumed.
    public static final int END_MARGIN = 5000;
    /**
     * Window brightness between 0.01 and 1, written when a brightness swipe ends and applied again
     * in setUp, both only while rememberBright is on (default true).
     */
    public static final String PREF_BRIGHTNESS = "playerBrightness";
    /**
     * Subtitle file last opened for each video (by the video's path), kept while the "remember
     * subtitle" setting is on.
     */
    public static final String SUBTITLE_STORE = "player_subtitles";

    /**
     * One background thread for the media-store reads and writes of the page.
     */
    public static final ExecutorService STORAGE_EXECUTOR = Executors.newSingleThreadExecutor();

    public final PlayerActivity activity;
    /**
     * Bound to the main looper with this object as its callback, so every MSG_ message lands in
     * handleMessage; onDestroy clears all its pending messages.
     */
    public final Handler handler;
    public XVideoView videoView;
    /**
     * Also given to the video view as its media controller in setUp, and it calls back here for
     * visibility changes, hints and seeks.
     */
    public ControlsPanel menuHelper;
    public SystemUiController systemUiController;
    public AbRepeatController abRepeat;
    public InfoOverlay infoOverlay;
    /**
     * Sees each touch first in onTouch; the tap detector only gets events it did not take as a
     * swipe.
     */
    public SwipeGestureDetector swipeDetector;
    public GestureDetector tapDetector;
    public AudioManager audioManager;

    /**
     * Set once the activity is finishing or destroyed: late callbacks do nothing then.
     */
    public boolean finished;

    // The media being played. path is its file path, or the URL of a network stream.
    public String path;
    /**
     * Shown in the title bar and returned by getPlaybackInfo: the intent's name, the file name, or
     * a URL's last path segment.
     */
    public String title;
    /**
     * What the player was given: a file path, a content:// or an http(s) URI.
     */
    public String uri;
    /**
     * Address a cast device can fetch the media from (network streams); null for local files.
     */
    public String currentUrl;
    /**
     * Taken from the play list entry in playAt, together with currentUrl.
     */
    public String currentImageUrl;
    /**
     * Header of the play list panel and the list name given to background play, where the media
     * title stands in when it is null.
     */
    public String playlistTitle;
    /**
     * Passed with setVideoURI for anything that is not an absolute path; open resets them to null.
     */
    public HashMap<String, String> headers;
    /**
     * Recreated by every startMedia from uri; collectExInfo copies its MIME type into the saved
     * settings.
     */
    public MediaDetails mediaInfo;
    /**
     * Streams are never saved by saveState, get no Share or Delete item in the options menu and no
     * remembered subtitle.
     */
    public boolean isNetworkStream;
    /**
     * From the intent's private extra: no resume record, no folder play list, and the list panel
     * is titled as private videos.
     */
    public boolean privateMode;
    /**
     * True only when the intent carried a path extra.
     */
    public boolean fromLibrary;

    /**
     * null when there is no list; every method that reads entries checks for that first.
     */
    public ArrayList<VideoPlayListBean> playlist;
    /**
     * The list entry of path, or null; its duration and lastPosition are updated in place as
     * playback goes on.
     */
    public VideoPlayListBean currentItem;
    /**
     * -1 when path is not an entry of the list.
     */
    public int currentIndex = -1;
    /**
     * Looked up by path in startMedia when the intent gave none; streams never get one.
     */
    public RecentMediaStorage.DBBean dbBean;
    /**
     * Row id from the intent; saveState looks the record up by it before trying the path, -1 for
     * none.
     */
    public int dbBeanId = -1;
    /**
     * Where the next prepared media starts, in ms; 0 from the beginning.
     */
    public int startPosition;

    /**
     * The saved settings of the current media (decoder choice, audio track and delay, aspect
     * mode); created when first needed.
     */
    public RecentMediaStorage.ExInfo choiceMenu;
    /**
     * 0 hardware, 1 software; also the checked item of the decoder dialog.
     */
    public int choiceIndex;
    /**
     * Cleared whenever the media changes.
     */
    public boolean selectionChanged;

    /**
     * Background play, flipped by its button: onStop then hands playback to PlaybackManager, and
     * audio focus loss does not pause the video.
     */
    public boolean audioMode;
    public boolean keepMenuOpen;
    public boolean equalizerOpened;
    /**
     * Set when the user leaves with back or the last video ends: onStop then skips the background
     * hand-off and onDestroy saves the position.
     */
    public boolean exiting;
    public boolean skipRefresh;
    /**
     * Set while focus is lost with ducking allowed; the volume stays 0, also for media prepared
     * meanwhile, until focus is gained again.
     */
    public boolean volumeDucked;
    /**
     * True from pauseForDialog until onDialogClosed or a manual play/pause.
     */
    public boolean pausedForDialog;
    public boolean locked;
    /**
     * While true, onStop leaves playback alone and the info overlay stays hidden.
     */
    public boolean inPip;
    /**
     * Reset to 0 for each media; collectExInfo saves the selected audio track only when this is
     * above 0.
     */
    public int audioIndex;
    public int audioState = AUDIO_DEFAULT;
    /**
     * Read from preferences in setUp; one of the REPEAT_ values.
     */
    public int repeatMode;
    /**
     * An index into ASPECT_MODES, not the mode itself; the ratio button steps it modulo the array
     * length.
     */
    public int aspectIndex;

    public ListPopup repeatPopup;
    public ListPopup optionsPopup;
    /**
     * The subtitle menu popup.
     */
    public PopupWindow popupWindow;
    /**
     * Kept so startSleepTimer and onDestroy can dismiss it.
     */
    public PopupWindow sleepTimerPopup;
    /**
     * These two are shown in turn: the countdown while the app's timer runs, the timer button
     * otherwise (refreshSleepTimerViews).
     */
    public View sleepTimerActiveView;
    public View sleepTimerIdleView;
    public View playListView;
    public ListView playListItems;
    /**
     * Its visibility is the A-B switch: the tools menu shows the item checked while it is visible.
     */
    public View abRepeatPanel;
    public View lockButton;
    public View unlockButton;
    /**
     * Shown from startMedia and at buffering start; hidden when the media is prepared, at
     * buffering end, at the first rendered frame and on a player reset.
     */
    public View loadingView;
    /**
     * One line of feedback for gestures and buttons, hidden one second after the last showHint.
     */
    public TextView hintView;
    public TextView titleView;
    /**
     * Shows the current media's decoder; its clicks go to the activity's toggle listener.
     */
    public TextView decoderView;
    public View audioButton;
    /**
     * Parent of the screenshot preview and anchor of the sleep timer popup.
     */
    public ViewGroup rootView;

    // Subtitles.
    public ViewGroup container;
    /**
     * Closes the subtitle style panel through closeStylePanel.
     */
    public View.OnClickListener closeListener;
    public SubtitleTextView subtitleView;
    public SubtitleTouchHandler settings;
    /**
     * Made for each prepared media in onPrepared; null before that and after a media change.
     */
    public SubtitleTrackManager trackManager;
    public SubtitleStylePanel stylePanel;
    /**
     * The external subtitle file now shown; null while only embedded tracks, or none, are in use.
     */
    public MediaInfo2 currentSubtitle;
    public SubtitleSearchDialog searchDialog;
    /**
     * Hidden when the media changes and when the page is destroyed.
     */
    public SubtitleSyncController syncController;
    /**
     * A subtitle asked for before the player was ready: its path, forced flag and delay.
     */
    public String pendingSubtitlePath;
    /**
     * Also carry the forced flag and delay of a file being loaded now, until onResult builds its
     * SubtitleCache.
     */
    public boolean pendingSubtitleForced;
    public int pendingSubtitleDelay;

    public SdCardTipDialog sdCardTipDialog;

    // Gesture state.
    public int swipeStartPosition;
    /**
     * Only applied when the seek swipe ends.
     */
    public int swipeTargetPosition;
    /**
     * Start value read when the swipe begins (0.5 when the window follows the system), then moved
     * by each delta.
     */
    public float swipeBrightness;
    /**
     * Stream volume as a fraction of the stream's maximum.
     */
    public float swipeVolume;

    /**
     * Only keeps the activity and makes the handler; views are found later in setUp, so no other
     * method may run before it.
     */
    public DialogHost(PlayerActivity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Finds the views of the activity layout and wires them; the activity has set its content.
     */
    public void setUp() {
        rootView = activity.findViewById(R.id.player_root);
        videoView = activity.findViewById(R.id.video_view);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // ControlsPanel drives the bars, seek bar and time labels and calls back here through host
        // for visibility changes, hints and seeks.
        menuHelper = new ControlsPanel(this, activity.findViewById(R.id.top_bar), activity.findViewById(R.id.bottom_bar),
                (SeekBar) activity.findViewById(R.id.seek_bar), (TextView) activity.findViewById(R.id.position_text),
                (TextView) activity.findViewById(R.id.duration_text), (TextView) activity.findViewById(R.id.play_pause));
        videoView.setMediaController(menuHelper);
        // Prepared, completion and info events of the view come to this object's callbacks.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);

        // The activity keeps the same controller; its visibility changes come back through
        // onSystemUiVisibilityChanged.
        systemUiController = new SystemUiController(activity);
        systemUiController.listener = this;
        activity.systemUiController = systemUiController;
        // Playback errors go to PlayerErrorListener, which is given this page, the activity and
        // the system bar controller.
        videoView.setOnErrorListener(new PlayerErrorListener(this, activity, systemUiController));

        titleView = activity.findViewById(R.id.title);
        decoderView = activity.findViewById(R.id.decoder);
        audioButton = activity.findViewById(R.id.audio_track);
        loadingView = activity.findViewById(R.id.loading);
        hintView = activity.findViewById(R.id.gesture_hint);
        lockButton = activity.findViewById(R.id.lock);
        unlockButton = activity.findViewById(R.id.unlock);
        sleepTimerIdleView = activity.findViewById(R.id.sleep_timer);
        sleepTimerActiveView = activity.findViewById(R.id.sleep_timer_count);
        playListView = activity.findViewById(R.id.play_list_panel);
        playListItems = activity.findViewById(R.id.play_list_items);
        container = activity.findViewById(R.id.panel_container);
        subtitleView = activity.findViewById(R.id.subtitle_text);

        // Each of these ids must exist in the layout: a null from findViewById would make
        // setOnClickListener throw here.
        int[] clickIds = {R.id.back, R.id.subtitle_menu, R.id.audio_track, R.id.more, R.id.play_pause, R.id.prev,
                R.id.next, R.id.lock, R.id.unlock, R.id.aspect_ratio, R.id.ab_repeat, R.id.sleep_timer,
                R.id.sleep_timer_count, R.id.screenshot, R.id.background_play, R.id.play_list, R.id.play_menu,
                R.id.ab_repeat_text};
        for (int id : clickIds)
            activity.findViewById(id).setOnClickListener(this);
        decoderView.setOnClickListener(activity.toggleClickListener);
        // Tapping an entry closes the panel; only an entry other than the current one starts
        // playing.
        playListItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playListView.setVisibility(View.GONE);
                if (position != currentIndex)
                    playAt(position, true);
            }
        });

        // The A-B panel: A and B set the points, close hides it.
        abRepeatPanel = activity.findViewById(R.id.ab_repeat_panel);
        int accent = activity.getResources().getColor(R.color.player_accent);
        // AbRepeatController handles the A, B and close clicks itself; the page only shows its
        // panel and resets it.
        abRepeat = new AbRepeatController(activity, videoView, accent);
        abRepeat.panel = abRepeatPanel;
        abRepeat.label = activity.findViewById(R.id.ab_repeat_label);
        activity.findViewById(R.id.ab_repeat_a).setOnClickListener(abRepeat);
        activity.findViewById(R.id.ab_repeat_b).setOnClickListener(abRepeat);
        activity.findViewById(R.id.close).setOnClickListener(abRepeat);

        setUpInfoOverlay();

        // Subtitle text drawn by the page, and the panel the style settings open in.
        settings = new SubtitleTouchHandler(subtitleView, false);
        // The player's text cues show in this view, so the chosen size and colour reach them.
        videoView.subtitleText = subtitleView;
        closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeStylePanel();
            }
        };

        swipeDetector = new SwipeGestureDetector(activity, this);
        // A single tap is confirmed only once it can no longer become a double tap, so a double
        // tap never also toggles the controls.
        tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapAt(e.getX());
                return true;
            }
        });
        // All touches on the video go to onTouch, which routes them to the two detectors.
        videoView.setOnTouchListener(this);

        SharedPreferences prefs = PreferenceUtils.getPreferences(AppContext.application);
        // The saved repeat mode; REPEAT_ORDER when nothing is stored.
        repeatMode = prefs.getInt("sKrMspmkr", REPEAT_ORDER);
        if (prefs.getBoolean("rememberBright", true)) {
            // The default -1, meaning nothing was saved, fails the check below, so the window
            // keeps following the system brightness.
            float brightness = prefs.getFloat(PREF_BRIGHTNESS, -1f);
            if (brightness > 0f)
                setBrightness(brightness);
        }
        // The countdown shows at once when the app's shared timer is already running.
        refreshSleepTimerViews();
        showGuideIfNeeded();
    }

    /**
     * The info overlay (battery, clock, remaining time) shows while the controls are hidden.
     */
    public void setUpInfoOverlay() {
        InfoOverlay overlay = new InfoOverlay(activity);
        overlay.container = activity.findViewById(R.id.info_overlay);
        // Each text view is created with the opposite value of reversePosition, and the gravities
        // below swap with it.
        overlay.infoText = InfoOverlay.createTextView(activity, !overlay.reversePosition);
        overlay.remainingText = InfoOverlay.createTextView(activity, overlay.reversePosition);
        // Normally the info text sits top-end and the remaining time bottom-end; reversePosition
        // swaps the two corners.
        int infoGravity = (overlay.reversePosition ? Gravity.BOTTOM : Gravity.TOP) | Gravity.END;
        int remainingGravity = (overlay.reversePosition ? Gravity.TOP : Gravity.BOTTOM) | Gravity.END;
        overlay.container.addView(overlay.infoText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, infoGravity));
        overlay.container.addView(overlay.remainingText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, remainingGravity));
        // Flag 1 shows the remaining time, either of flags 2 and 4 the info text; isFlagSet reads
        // them from the overlay's own settings.
        overlay.remainingText.setVisibility(overlay.isFlagSet(1) ? View.VISIBLE : View.GONE);
        overlay.infoText.setVisibility(overlay.isFlagSet(2) || overlay.isFlagSet(4) ? View.VISIBLE : View.GONE);
        // Follows the device's 12/24-hour setting.
        overlay.timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
        // Shares this page's main-looper handler.
        overlay.handler = handler;
        overlay.updater = new OverlayRefresher(overlay);
        overlay.video = videoView;
        overlay.batteryReceiver = new BatteryReceiver(overlay);
        // Starts hidden; onControlsVisibilityChanged shows it once the controls go away.
        overlay.container.setVisibility(View.GONE);
        infoOverlay = overlay;
    }

    /**
     * The gesture guide is shown until it has been closed once ("videoGuide").
     */
    public void showGuideIfNeeded() {
        // After the guide has been closed once, the preference is true and nothing is inflated.
        if (FileUtils.getPrefBoolean("videoGuide", false))
            return;
        // A ViewStub leaves the hierarchy once inflated, so a second call finds null and the guide
        // is never added twice.
        ViewStub stub = activity.findViewById(R.id.guide_stub);
        if (stub == null)
            return;
        View guideView = stub.inflate();
        // The listener gets the guide's title, its three images, the guide itself and a GuideHider
        // for the root view.
        GuideClickListener listener = new GuideClickListener((TextView) guideView.findViewById(R.id.guide_title),
                (ImageView) guideView.findViewById(R.id.guide_left), (ImageView) guideView.findViewById(R.id.guide_center),
                (ImageView) guideView.findViewById(R.id.guide_right), guideView, new GuideHider(guideView, rootView));
        guideView.setOnClickListener(listener);
        guideView.findViewById(R.id.guide_title).setOnClickListener(listener);
    }

    // ---------------------------------------------------------------- opening media

    /**
     * Reads what to play from a launch intent: a file with its folder's list or a play list, a
     * network URL, a VIEW intent of another app, or the way back from background play. Returns
     * false when there is nothing to play.
     */
    public boolean open(Intent intent) {
        // Saved first, while the fields still describe the outgoing media.
        saveState();
        // Each launch resets every per-intent field; sourceType 0 stands unless a branch below
        // sets 3 for a url extra or 2 for intent data.
        resetMediaState();
        playlist = null;
        currentIndex = -1;
        dbBean = null;
        dbBeanId = -1;
        startPosition = 0;
        privateMode = false;
        fromLibrary = false;
        isNetworkStream = false;
        headers = null;
        playlistTitle = null;
        currentUrl = null;
        activity.sourceType = 0;

        // Checked in this order: url extra, path extra, then the intent's data; the first one
        // present decides.
        String url = intent.getStringExtra("url");
        String extraPath = intent.getStringExtra("path");
        Uri data = intent.getData();
        if (url != null) {
            activity.sourceType = 3;
            openStream(url);
        } else if (extraPath != null) {
            fromLibrary = true;
            path = extraPath;
            uri = extraPath;
            String name = intent.getStringExtra("name");
            title = name != null ? name : new File(extraPath).getName();
            privateMode = intent.getBooleanExtra("private", false);
            // Taken only when the parcelable is of the expected type; anything else under the key
            // is ignored.
            Object bean = intent.getParcelableExtra("dbBean");
            if (bean instanceof RecentMediaStorage.DBBean)
                dbBean = (RecentMediaStorage.DBBean) bean;
            dbBeanId = intent.getIntExtra("dbBeanId", -1);
            Object exInfo = intent.getParcelableExtra("dbBeanEx");
            if (exInfo instanceof RecentMediaStorage.ExInfo)
                choiceMenu = (RecentMediaStorage.ExInfo) exInfo;
            long seenTime = intent.getLongExtra("seenTime", 0);
            // An empty list counts as none, so the folder's videos can become the list instead.
            ArrayList<VideoPlayListBean> list = intent.getParcelableArrayListExtra("playList");
            if (list != null && !list.isEmpty()) {
                playlist = new ArrayList<>(list);
                playlistTitle = intent.getStringExtra("listName");
            }
            // Back from background play, the item and position come from PlaybackManager;
            // otherwise background music pauses and seenTime is the start point.
            if (intent.getBooleanExtra("backgroundMode", false)) {
                takeBackFromBackground();
            } else {
                // Music playing in the background makes way for the video.
                PlaybackManager.getInstance().pause();
                // In ms; 0 lets startMedia use the saved resume point instead.
                startPosition = (int) seenTime;
            }
            // Private videos never get their folder as a list.
            if (playlist == null && !privateMode)
                loadFolderPlaylist(extraPath);
        } else if (data != null) {
            activity.sourceType = 2;
            String scheme = data.getScheme();
            // http and https data is played as a stream, like the url extra.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                openStream(data.toString());
            } else {
                // A file URI gives its path directly; other schemes go through FileUtils, and a
                // null result falls to the branch below.
                String filePath = "file".equals(scheme) ? data.getPath() : FileUtils.getFilePathFromUri(activity, data);
                if (filePath != null && new File(filePath).exists()) {
                    path = filePath;
                    uri = filePath;
                    title = new File(filePath).getName();
                    loadFolderPlaylist(filePath);
                } else {
                    // A content URI with no file behind it is read through the resolver.
                    path = data.toString();
                    uri = path;
                    title = data.getLastPathSegment();
                }
            }
        } else {
            // The fields were already reset above, so the page holds no media after this.
            return false;
        }
        // The entry with the same path becomes current; -1 leaves currentItem null, as
        // resetMediaState left it.
        if (playlist != null) {
            currentIndex = indexOfPath(path);
            if (currentIndex >= 0)
                currentItem = playlist.get(currentIndex);
        }
        // null when open runs before setUp has found the views.
        if (titleView != null)
            titleView.setText(title);
        refreshPlayList();
        // Starts at startPosition; 0 lets startMedia pick the saved point.
        startMedia(startPosition);
        return true;
    }

    /**
     * A network URL: it is played as it is, and a cast device can fetch it too.
     */
    public void openStream(String url) {
        // The last path segment becomes the title, e.g. a URL ending in /movie.mp4 is titled
        // movie.mp4; a URL without a path segment is shown whole.
        isNetworkStream = true;
        path = url;
        uri = url;
        currentUrl = url;
        Uri parsed = Uri.parse(url);
        String last = parsed.getLastPathSegment();
        title = last != null ? last : url;
    }

    /**
     * The folder's videos become the play list; their saved details are read in the background.
     */
    public void loadFolderPlaylist(String filePath) {
        // A bare file name has no parent and so gets no list.
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent == null)
            return;
        // listFiles returns null when the folder can't be read, which is handled below like an
        // empty folder.
        File[] files = parent.listFiles(VideoFileFilter.INSTANCE);
        if (files == null || files.length == 0)
            return;
        // Sorted with PathComparator, so the list order does not depend on the order the file
        // system lists them in.
        Arrays.sort(files, PathComparator.INSTANCE);
        ArrayList<VideoPlayListBean> list = new ArrayList<>(files.length);
        for (File f : files) {
            VideoPlayListBean bean = new VideoPlayListBean();
            bean.path = f.getPath();
            bean.name = f.getName();
            bean.size = f.length();
            // -1 marks duration and position as unknown; startMedia and getDuration only use
            // values above 0.
            bean.duration = -1;
            bean.lastPosition = -1;
            list.add(bean);
        }
        playlist = list;
        playlistTitle = parent.getName();
        // The details are loaded on their own thread by MediaInfoLoadTask, which gets the folder's
        // files, the opened path and dbBean.
        new Thread(new MediaInfoLoadTask(activity, files, filePath, dbBean), "PlaylistInfo").start();
    }

    /**
     * Back from background play: the background player's item and position are taken over and it
     * stops.
     */
    public void takeBackFromBackground() {
        // Only a background player with a loaded player and a path is taken over; in every case it
        // is stopped at the end.
        PlaybackManager manager = PlaybackManager.getInstance();
        if (manager.player != null && manager.path != null) {
            // Its list is only used when the intent brought none.
            if (playlist == null && manager.playlist != null) {
                playlist = new ArrayList<>(manager.playlist);
                playlistTitle = manager.listName;
            }
            // Taken over when it plays the same path or any entry of the list; otherwise the
            // intent's own item and start stand.
            int index = indexOfPath(manager.path);
            if (manager.path.equals(path) || index >= 0) {
                // The background player may have moved on in the list.
                if (index >= 0) {
                    currentIndex = index;
                    currentItem = playlist.get(index);
                }
                // The background player's item replaces the intent's when they differ, with its
                // title or else the file name.
                if (!manager.path.equals(path)) {
                    path = manager.path;
                    uri = manager.path;
                    title = manager.title != null ? manager.title : new File(manager.path).getName();
                }
                // Its current position, as int ms, becomes the start point.
                startPosition = (int) manager.player.getCurrentPosition();
            }
        }
        manager.stop(activity, true);
    }

    /**
     * Linear search by exact path; the first match wins, and a null list or path gives -1.
     * Example: entries a, b, c with p = b gives 1.
     */
    public int indexOfPath(String p) {
        if (playlist == null || p == null)
            return -1;
        for (int i = 0; i < playlist.size(); i++) {
            VideoPlayListBean bean = playlist.get(i);
            // null entries are skipped.
            if (bean != null && p.equals(bean.path))
                return i;
        }
        return -1;
    }

    /**
     * Opens path in the video view at position ms, with the decoder the media's saved choice or
     * the "DefaultDecoder" setting asks for. The settings saved for it (resume point, audio track,
     * aspect mode) are read first when the caller gave no position.
     */
    public void startMedia(int position) {
        // Nothing has been opened yet.
        if (path == null)
            return;
        // Local media without a record from the intent is looked up by path on the calling thread;
        // streams never are.
        if (!isNetworkStream && dbBean == null) {
            RecentMediaStorage storage = new RecentMediaStorage(AppContext.application);
            dbBean = storage.findByPath(path);
        }
        if (dbBean != null) {
            // The record's settings are used only when the intent or the list entry gave none.
            if (choiceMenu == null)
                choiceMenu = dbBean.exInfo;
            SharedPreferences prefs = PreferenceUtils.getPreferences(AppContext.application);
            // Resumes only when the caller gave no position and playResume is on (default).
            // Example: a record at 600000 of 603000 ms is within END_MARGIN (600000 is not below
            // 598000), so playback starts at 0; 300000 resumes there. An unknown duration resumes
            // at any positive point.
            if (position <= 0 && prefs.getBoolean("playResume", true)) {
                long last = dbBean.lastPosition;
                if (last > 0 && (dbBean.duration <= 0 || last < dbBean.duration - END_MARGIN))
                    position = (int) last;
            }
        }
        // Fallback to the list entry's own position, with the same rule for the end.
        if (position <= 0 && currentItem != null && currentItem.lastPosition > 0
                && (currentItem.duration <= 0 || currentItem.lastPosition < currentItem.duration - END_MARGIN))
            position = (int) currentItem.lastPosition;
        // The view's decoder and the label are set from the same index.
        choiceIndex = getDecoderIndex();
        videoView.softwareDecoder = choiceIndex == 1;
        if (decoderView != null)
            decoderView.setText(choiceIndex == 1 ? R.string.decoder_sw : R.string.decoder_hw);
        // With that setting on, the saved mode is looked up in ASPECT_MODES; a mode missing from
        // it gives a negative result that is clamped to index 0. Example: mode 3 gives index 2,
        // mode 2 gives -3 and so 0.
        if (choiceMenu != null && PreferenceUtils.getPreferences(AppContext.application).getBoolean("w9Q6yw1K", false)) {
            aspectIndex = Math.max(0, Arrays.binarySearch(ASPECT_MODES, choiceMenu.mode));
            videoView.setAspectRatio(ASPECT_MODES[aspectIndex]);
        }
        // A new MediaDetails is made for the media's uri each time.
        mediaInfo = new MediaDetails(activity, uri);
        loadingView.setVisibility(View.VISIBLE);
        requestAudioFocus();
        // Asks for the playing state before opening.
        videoView.targetState = XVideoView.STATE_PLAYING;
        openUri(uri);
        // Negative positions start at 0.
        videoView.seekWhenPrepared = Math.max(position, 0);
        videoView.start();
        // A range set on the previous media does not carry over.
        abRepeat.reset();
        // MSG_REFRESH sets the title, shows the controls and starts the progress loop.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * 0 hardware, 1 software: the media's own choice, else the "DefaultDecoder" setting.
     */
    public int getDecoderIndex() {
        // A saved decoder below 0 means this media has no choice of its own.
        if (choiceMenu != null && choiceMenu.decoder >= 0)
            return choiceMenu.decoder;
        // The app-wide default, 0 (hardware) when unset.
        return PreferenceUtils.getPreferences(AppContext.application).getInt("DefaultDecoder", 0);
    }

    /**
     * Gives the video view what to open: a file path or a URI, with the page's request headers.
     */
    public void openUri(String target) {
        if (target == null)
            return;
        // uri always names what was last opened.
        uri = target;
        // A new attempt clears the failure flag that onResume checks.
        activity.playFailed = false;
        if (target.startsWith("/"))
            videoView.setVideoPath(target);
        else
            videoView.setVideoURI(Uri.parse(target), headers);
        // Plays as soon as it is prepared.
        videoView.start();
    }

    /**
     * Opens p again from where it is now (same media) or from its saved point, after a change of
     * decoder or source.
     */
    public void loadMedia(String p) {
        if (p == null)
            return;
        // Only the same media that is prepared keeps its place; a new path gets 0, which lets
        // startMedia resume from its record.
        int position = p.equals(path) && videoView.isInPlaybackState() ? videoView.getCurrentPosition() : 0;
        boolean sameMedia = p.equals(path);
        // A new path also drops the old media's state and record, so startMedia looks the new one
        // up.
        if (!sameMedia) {
            saveState();
            resetMediaState();
            path = p;
            uri = p;
            title = new File(p).getName();
            dbBean = null;
            dbBeanId = -1;
        } else {
            // The same media is saved too, so the record is current before it reopens.
            saveState();
        }
        startMedia(position);
    }

    public void stopPlayback() {
        // Saved before stopping, while the view still has its position.
        saveState();
        // The progress loop stops with playback.
        handler.removeMessages(MSG_PROGRESS);
        videoView.stopPlayback();
    }

    /**
     * After a playback error: the player is dropped and the controls can't act on it.
     */
    public void resetPlayer() {
        handler.removeMessages(MSG_PROGRESS);
        // The controls are disabled below, since there is no player for them to act on.
        videoView.release(true);
        loadingView.setVisibility(View.GONE);
        menuHelper.setEnabled(false);
        menuHelper.updatePausePlay();
        // Focus is given back as nothing plays.
        abandonAudioFocus();
    }

    /**
     * Plays entry index of the play list; autoStart false only loads it paused.
     */
    public void playAt(int index, boolean autoStart) {
        // An index out of range does nothing and the current media keeps playing.
        if (playlist == null || index < 0 || index >= playlist.size())
            return;
        // Saved while path still names the outgoing media.
        saveState();
        VideoPlayListBean bean = playlist.get(index);
        // An entry without a path leaves the current media as it is.
        if (bean == null || bean.path == null)
            return;
        resetMediaState();
        currentIndex = index;
        currentItem = bean;
        path = bean.path;
        uri = bean.path;
        title = bean.name != null ? bean.name : new File(bean.path).getName();
        currentUrl = bean.url;
        currentImageUrl = bean.imageUrl;
        // The entry's own settings; startMedia falls back to the record's when these are null.
        choiceMenu = bean.exInfo;
        // The record is looked up again by the new path in startMedia.
        dbBean = null;
        dbBeanId = -1;
        titleView.setText(title);
        refreshPlayList();
        // 0 lets the resume point apply.
        startMedia(0);
        // Loaded paused: pause follows right after startMedia's start request.
        if (!autoStart)
            videoView.pause();
    }

    /**
     * Clears what belonged to the media that is being left.
     */
    public void resetMediaState() {
        // Only what belongs to one media is cleared; the list, index and page flags stay.
        currentItem = null;
        choiceMenu = null;
        mediaInfo = null;
        currentSubtitle = null;
        pendingSubtitlePath = null;
        trackManager = null;
        audioIndex = 0;
        audioState = AUDIO_DEFAULT;
        selectionChanged = false;
        // Text of the old subtitle would otherwise stay on screen.
        if (subtitleView != null)
            subtitleView.setText(null);
        if (syncController != null)
            syncController.hide();
    }

    /**
     * Returns false when nothing comes after the current entry; the caller then decides what
     * happens.
     */
    public boolean playNext() {
        if (playlist == null || playlist.isEmpty())
            return false;
        int next;
        // nextInt(size - 1) picks one of the other entries and the increment skips the current
        // one. Example: 5 entries at index 2 draw 0..3; 2 becomes 3 and 3 becomes 4, so 2 is never
        // chosen. A single entry uses the ordered branch.
        if (repeatMode == REPEAT_SHUFFLE && playlist.size() > 1) {
            next = new Random().nextInt(playlist.size() - 1);
            if (next >= currentIndex)
                next++;
        } else {
            // In order, the end of the list stops here unless the mode is REPEAT_LOOP, which goes
            // back to 0.
            next = currentIndex + 1;
            if (next >= playlist.size()) {
                if (repeatMode != REPEAT_LOOP)
                    return false;
                next = 0;
            }
        }
        playAt(next, true);
        return true;
    }

    public boolean playPrevious() {
        if (playlist == null || playlist.isEmpty())
            return false;
        // Example: at index 0 of 5 entries, loop mode goes to 4; any other mode returns false and
        // the prev button seeks to 0.
        int previous = currentIndex - 1;
        if (previous < 0) {
            if (repeatMode != REPEAT_LOOP)
                return false;
            previous = playlist.size() - 1;
        }
        playAt(previous, true);
        return true;
    }

    // ---------------------------------------------------------------- playback state

    public int getCurrentPosition() {
        // 0 before setUp.
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    /**
     * The player's duration, or the play list's record of it before the media is prepared.
     */
    public int getDuration() {
        // Falls back to the list's record when the player has no duration yet; -1 when neither
        // knows it.
        int duration = videoView != null ? videoView.getDuration() : -1;
        if (duration <= 0 && currentItem != null && currentItem.duration > 0)
            duration = (int) currentItem.duration;
        return duration;
    }

    public void seekTo(int position) {
        // Negative targets become 0 for the player; the seek bar gets the value as given.
        videoView.seekTo(Math.max(0, position));
        menuHelper.setProgress(position);
        // The external subtitle is told of the jump too.
        if (currentSubtitle != null)
            currentSubtitle.onSeek(position);
    }

    public void togglePlayPause() {
        // Focus is asked for only when starting.
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            requestAudioFocus();
            videoView.start();
        }
        // A manual toggle ends the dialog pause.
        pausedForDialog = false;
        menuHelper.updatePausePlay();
        // Restarts the progress loop, which stops reposting itself while paused.
        scheduleProgress();
    }

    /**
     * Pauses playback for a dialog or popup; true when it was playing, so the way out of the
     * dialog resumes it (onDialogClosed).
     */
    public boolean pauseForDialog() {
        // Only a playing video is paused; the return value tells the caller whether it has to
        // resume it later.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            pausedForDialog = true;
            menuHelper.updatePausePlay();
            return true;
        }
        return false;
    }

    /**
     * Whether the dialog now closing had paused playback.
     */
    public boolean shouldExit() {
        // The same flag pauseForDialog sets.
        return pausedForDialog;
    }

    /**
     * A dialog that paused playback closed: playback goes on. After a change (CLOSED_CHANGED) the
     * player is sent to where it is, so the newly chosen track takes over from here.
     */
    public void onDialogClosed(int change) {
        // After destroy nothing is resumed.
        if (finished)
            return;
        pausedForDialog = false;
        // Only a prepared view is sent to its own position; an unprepared one is just started.
        if (change == CLOSED_CHANGED && videoView.isInPlaybackState())
            videoView.seekTo(videoView.getCurrentPosition());
        requestAudioFocus();
        videoView.start();
        menuHelper.updatePausePlay();
        scheduleProgress();
    }

    public void scheduleProgress() {
        // Removing first keeps one progress loop however often this is called.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After destroy every message is consumed and nothing is done.
        if (finished)
            return true;
        switch (msg.what) {
            case MSG_PROGRESS: {
                int position = videoView.getCurrentPosition();
                // Example for the A-B check below: with A 10000 and B 20000, a position of 20400
                // is out of range and at least B, so playback jumps to 10000; a position before A
                // is left alone.
                menuHelper.setProgress(position);
                // The A-B range loops: reaching B goes back to A.
                if (abRepeat.isRangeSet() && !abRepeat.isPositionInRange(position) && position >= abRepeat.pointB)
                    videoView.seekTo(abRepeat.pointA);
                // In end-of-video timer mode the countdown is the video's remaining time, e.g.
                // duration 600000 at 540000 shows 01:00.
                if (AppContext.instance.timerRunning && AppContext.instance.initialized)
                    showSleepTimerRemaining(getDuration() - position);
                // Reposts every 500 ms only while playing; scheduleProgress starts it again.
                if (videoView.isPlaying())
                    handler.sendEmptyMessageDelayed(MSG_PROGRESS, 500);
                return true;
            }
            case MSG_HIDE_HINT:
                hintView.setVisibility(View.GONE);
                return true;
            // After a load: title, controls and progress are brought up to date.
            case MSG_REFRESH:
                titleView.setText(title);
                menuHelper.show();
                scheduleProgress();
                return true;
        }
        // Unknown messages are left unhandled.
        return false;
    }

    // ---------------------------------------------------------------- player callbacks

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (finished)
            return;
        // Prepared, so the loading spinner goes.
        loadingView.setVisibility(View.GONE);
        // The list entry learns its duration for getDuration and the resume check.
        int duration = videoView.getDuration();
        if (currentItem != null && duration > 0)
            currentItem.duration = duration;
        // A new track manager for this media, with its default tracks enabled.
        trackManager = new SubtitleTrackManager(videoView);
        trackManager.applyDefaultEnabled();
        // A remembered audio track is chosen again.
        if (choiceMenu != null && choiceMenu.audioTrack >= 0
                && choiceMenu.audioTrack != videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)) {
            videoView.selectTrack(choiceMenu.audioTrack);
            audioState = AUDIO_CHOSEN;
        }
        // The remembered audio delay is applied on every prepare.
        if (choiceMenu != null)
            videoView.setAudioDelay(choiceMenu.audioDelay);
        // Still ducked: the new player starts muted too.
        if (volumeDucked)
            videoView.setVolume(0);
        // A subtitle asked for before prepare is loaded now; the field is cleared first so it
        // isn't loaded twice.
        if (pendingSubtitlePath != null) {
            String p = pendingSubtitlePath;
            pendingSubtitlePath = null;
            openSubtitle(p, false, pendingSubtitleForced, pendingSubtitleDelay);
        } else if (currentSubtitle == null) {
            // Otherwise a remembered file is reopened, forced and with no delay, if it still
            // exists.
            String remembered = getRememberedSubtitle();
            if (remembered != null && new File(remembered).exists())
                openSubtitle(remembered, false, true, 0);
        }
        updateAudioUi();
        // The equalizer is attached to the new player's audio session.
        applyAudioSession(videoView.getAudioSessionId());
        menuHelper.updatePausePlay();
        scheduleProgress();
        // Logged with the name of the source the video came from.
        Analytics.logEvent("PlayVideo", FileUtils.getSourceName(activity.sourceType));
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // After destroy the next video is not started.
        if (finished)
            return;
        // A video watched to its end counts toward the rate prompt (FileExplorerActivity.onResume).
        FileUtils.savePrefInt("xkJaZTb9", FileUtils.getPrefInt("xkJaZTb9", 0) + 1);
        // Played to the end: it starts from the beginning next time.
        if (currentItem != null)
            currentItem.lastPosition = -1;
        // When the view still counts as prepared, saveState stores 0, as the position is within
        // END_MARGIN of the end, and sets the entry to 0 too.
        saveState();
        AppContext app = AppContext.instance;
        // An end-of-video timer ends here: it is switched off and playback stops with no next
        // video.
        if (app.timerRunning && app.initialized) {
            // The sleep timer was set to the end of this video.
            app.timerRunning = false;
            app.initialized = false;
            refreshSleepTimerViews();
            menuHelper.updatePausePlay();
            return;
        }
        // Repeat one starts the same video over.
        if (repeatMode == REPEAT_ONE) {
            videoView.seekTo(0);
            videoView.start();
            return;
        }
        // playNext returning false (end of list outside loop mode, or no list) falls through to
        // closing the screen.
        boolean next = PreferenceUtils.getPreferences(AppContext.application).getBoolean("playNext", true);
        if (next && playNext())
            return;
        // exiting makes onStop skip the background hand-off and onDestroy save; background play is
        // switched off.
        exiting = true;
        audioMode = false;
        activity.finish();
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Buffering start shows the spinner; buffering end or the first rendered frame hides it.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START)
            loadingView.setVisibility(View.VISIBLE);
        else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
            loadingView.setVisibility(View.GONE);
        return false;
    }

    // ---------------------------------------------------------------- saved state

    /**
     * Writes the resume point and the media's settings to RecentMediaStorage in the background.
     * Network streams, private videos and media not yet prepared are not recorded.
     */
    public void saveState() {
        // Nothing is saved before the media is prepared, so a media that never loaded keeps its
        // old record.
        if (path == null || isNetworkStream || privateMode || videoView == null || !videoView.isInPlaybackState())
            return;
        // A deleted file leaves no record behind.
        if (path.startsWith("/") && !new File(path).exists())
            return;
        // Copied into finals before the background task, as the fields change once another media
        // opens.
        final String savedPath = path;
        final int duration = videoView.getDuration();
        int position = videoView.getCurrentPosition();
        // Example: duration 600000 and position 597000 reach 595000, so 0 is saved and the video
        // starts over next time; 500000 is saved as it is.
        if (duration > 0 && position >= duration - END_MARGIN)
            position = 0;
        // The list entry keeps the same value, for playAt and startMedia.
        if (currentItem != null)
            currentItem.lastPosition = position;
        final int savedPosition = position;
        final int id = dbBeanId;
        // Collected on the calling thread; the object returned is the same one held in choiceMenu.
        final RecentMediaStorage.ExInfo exInfo = collectExInfo();
        STORAGE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The record is found by id, then by path, or made new, so an existing one is
                // updated rather than added twice.
                RecentMediaStorage storage = new RecentMediaStorage(AppContext.application);
                RecentMediaStorage.DBBean bean = id != -1 ? storage.findById(id) : null;
                if (bean == null)
                    bean = storage.findByPath(savedPath);
                if (bean == null)
                    bean = new RecentMediaStorage.DBBean();
                bean.path = savedPath;
                bean.lastPosition = savedPosition;
                bean.duration = duration;
                bean.lastPlayedTime = System.currentTimeMillis();
                // A null ExInfo leaves the record's saved settings as they were.
                if (exInfo != null)
                    bean.exInfo = exInfo;
                storage.save(bean);
            }
        });
    }

    /**
     * The media's settings as they are now, or null when nothing differs from the defaults.
     */
    public RecentMediaStorage.ExInfo collectExInfo() {
        // The selected track is saved only once one was chosen (audioIndex above 0); -1 means
        // none.
        int audioTrack = audioIndex > 0 ? videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) : -1;
        boolean rememberRatio = PreferenceUtils.getPreferences(AppContext.application).getBoolean("w9Q6yw1K", false);
        // Nothing to save: no settings yet, no chosen track, no audio delay and no remembered
        // ratio.
        if (choiceMenu == null && audioTrack < 0 && videoView.getAudioDelay() == 0f && !rememberRatio)
            return null;
        // Otherwise choiceMenu is made if needed and updated in place, so later reads see these
        // values.
        if (choiceMenu == null)
            createChoiceMenu();
        if (audioTrack >= 0)
            choiceMenu.audioTrack = audioTrack;
        choiceMenu.audioDelay = videoView.getAudioDelay();
        // Saved as the mode itself, not the index.
        if (rememberRatio)
            choiceMenu.mode = ASPECT_MODES[aspectIndex];
        if (mediaInfo != null)
            choiceMenu.mimeType = mediaInfo.getMimeType();
        return choiceMenu;
    }

    public void createChoiceMenu() {
        // A fresh ExInfo with the class's own defaults.
        choiceMenu = new RecentMediaStorage.ExInfo();
    }

    // ---------------------------------------------------------------- pages and menus

    public boolean isFromLibrary() {
        return fromLibrary;
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    public boolean hasLoadedSubtitle() {
        return currentSubtitle != null;
    }

    @Override
    public String getPlaybackInfo() {
        return title;
    }

    public void setMenuOpen(boolean open) {
        menuHelper.setMenuOpen(open);
    }

    /**
     * Opens one of the page's menus by name and logs it; "/Menu" is the options menu (properties,
     * share, help, feedback, delete).
     */
    public void openPage(String page) {
        // Every page name is logged; only /Menu opens something here.
        Analytics.logEvent("PlayPage", page);
        if ("/Menu".equals(page))
            showOptionsMenu(activity.findViewById(R.id.more));
    }

    public void showOptionsMenu(View anchor) {
        // Labels and ids grow in step; OptionsMenuListener acts on the id, not the row, so a
        // hidden item moves no other's meaning. Example: a stream gets ids 0, 2, 3, 4.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        labels.add(activity.getString(R.string.properties));
        ids.add(0);
        if (!isNetworkStream) {
            labels.add(activity.getString(R.string.share));
            ids.add(1);
        }
        labels.add(activity.getString(R.string.faq));
        ids.add(2);
        labels.add(activity.getString(R.string.cast_help));
        ids.add(3);
        labels.add(activity.getString(R.string.feedback));
        ids.add(4);
        // Delete is offered only for a local file that still exists.
        if (!isNetworkStream && path != null && new File(path).exists()) {
            labels.add(activity.getString(R.string.delete));
            ids.add(10);
        }
        optionsPopup = new ListPopup(activity, labels.toArray(new String[0]), toIntArray(ids), ListPopup.MODE_PLAIN);
        optionsPopup.clickListener = new OptionsMenuListener(this);
        optionsPopup.dismissListener = new PopupCloseListener(this, false);
        // setMenuOpen(true) keeps the bars up while the popup shows; the dismiss listener is a
        // PopupCloseListener.
        setMenuOpen(true);
        optionsPopup.show(anchor);
    }

    /**
     * The checkable tools menu of the top bar: the options menu and the A-B repeat switch.
     */
    public void showToolsMenu(View anchor) {
        // Ids 1 and 4 reach MenuActionHandler; row 1, the A-B switch, is checked while its panel
        // shows.
        ListPopup popup = new ListPopup(activity, new String[]{activity.getString(R.string.more),
                activity.getString(R.string.ab_repeat)}, new int[]{1, 4}, ListPopup.MODE_CHECKABLE);
        popup.checked[1] = abRepeatPanel.getVisibility() == View.VISIBLE;
        popup.itemListener = new MenuActionHandler(this);
        popup.dismissListener = new PopupCloseListener(this, false);
        setMenuOpen(true);
        popup.show(anchor);
    }

    /**
     * Equalizer, picture-in-picture (where offered) and the repeat mode.
     */
    public void showPlayMenu(View anchor) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        labels.add(activity.getString(R.string.equalizer));
        ids.add(0);
        // Picture-in-picture is listed only with the feature on and canEnterPip true; its id stays
        // 2, so the repeat item keeps id 3 either way.
        if (AppConstants2.FEATURE_ENABLED && canEnterPip()) {
            labels.add(activity.getString(R.string.picture_in_picture));
            ids.add(2);
        }
        labels.add(activity.getString(R.string.repeat_mode));
        ids.add(3);
        ListPopup popup = new ListPopup(activity, labels.toArray(new String[0]), toIntArray(ids), ListPopup.MODE_PLAIN);
        popup.clickListener = new PlayMenuClickListener(this, anchor);
        popup.dismissListener = new PopupCloseListener(this, false);
        setMenuOpen(true);
        popup.show(anchor);
    }

    /**
     * Unboxes each value into an array of the same length and order.
     */
    public static int[] toIntArray(ArrayList<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = list.get(i);
        return array;
    }

    /**
     * Shows the A-B panel, or hides it and clears the range.
     */
    public void toggleAbRepeat() {
        // The panel's visibility is the on/off state.
        if (abRepeatPanel.getVisibility() == View.VISIBLE) {
            abRepeat.reset();
        } else {
            abRepeatPanel.setVisibility(View.VISIBLE);
            abRepeat.updateLabel();
            abRepeat.updateButton();
        }
    }

    public boolean canEnterPip() {
        // Picture-in-picture needs API 26 or later.
        if (Build.VERSION.SDK_INT < 26)
            return false;
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
            return false;
        // Not offered again while already in it.
        return !activity.isInPictureInPictureMode();
    }

    public void enterPip() {
        if (Build.VERSION.SDK_INT < 26)
            return;
        menuHelper.hide();
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        // Example: 1920x1080 (about 1.78) is passed as the ratio; a 3840x1080 frame (about 3.56)
        // gets no ratio set.
        int w = videoView.videoWidth;
        int h = videoView.videoHeight;
        // The platform takes ratios between 1:2.39 and 2.39:1.
        if (w > 0 && h > 0 && (float) w / h < 2.39f && (float) h / w < 2.39f)
            builder.setAspectRatio(new Rational(w, h));
        try {
            // The platform throws IllegalStateException when picture-in-picture isn't allowed now;
            // it is logged and the page stays as it is.
            activity.enterPictureInPictureMode(builder.build());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void onPictureInPictureModeChanged(boolean pip) {
        inPip = pip;
        // Entering hides the controls and closes the subtitle menu, which can't be used in the
        // small window.
        if (pip) {
            menuHelper.hide();
            if (popupWindow != null)
                popupWindow.dismiss();
        }
    }

    /**
     * The decoder choice of this video; picking one reloads it with that decoder.
     */
    public void showDecoderChoice() {
        if (finished)
            return;
        // paused goes to the dismiss listener, so only what this dialog paused is resumed.
        boolean paused = pauseForDialog();
        // The box starts false; the choice listener and the dismiss listener share it.
        AppUtils.Box<Boolean> box = new AppUtils.Box<>(false);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.decoder)
                .setSingleChoiceItems(R.array.decoder_items, choiceIndex, new ChoiceClickListener(this, box))
                .setOnDismissListener(new DialogDismissListener(this, box, paused))
                .show();
    }

    // ---------------------------------------------------------------- audio

    /**
     * The audio track popup: "none", then each audio track of the media, and the audio delay.
     */
    public void showAudioPopup(View anchor) {
        ITrackInfo[] tracks = videoView.getTrackInfo();
        ArrayList<String> names = new ArrayList<>();
        // Maps a list row to the player's track index; row 0, none, has no entry. Example: tracks
        // video, audio, text, audio give rows 1 to 1 and 2 to 3, labelled #1 and #2.
        TreeMap<Integer, Integer> trackIds = new TreeMap<>();
        names.add(activity.getString(R.string.none));
        int selectedTrack = videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        // Stays 0, none, when the selected index is not one of the audio tracks.
        int selectedIndex = 0;
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].getTrackType() != ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                    continue;
                int position = names.size();
                trackIds.put(position, i);
                // Locale.ENGLISH keeps the track number in ASCII digits.
                names.add(String.format(Locale.ENGLISH, "%s #%d - %s", activity.getString(R.string.audio_track),
                        position, tracks[i].getInfoInline()));
                if (i == selectedTrack)
                    selectedIndex = position;
            }
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_audio_tracks, null, false);
        ListView list = content.findViewById(R.id.audio_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.popup_white_radio_button_items, android.R.id.text1, names));
        list.setItemChecked(selectedIndex, true);
        // Paused only after the list is built; this box starts true.
        boolean paused = pauseForDialog();
        AppUtils.Box<Boolean> box = new AppUtils.Box<>(true);
        // A focusable popup, so back or a touch outside closes it.
        PopupWindow popup = new PopupWindow(content, FileUtils.dpToPx(activity, 280f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xF0303030));
        // The listener gets the row maps, the selected row and track, whether a choice may be
        // remembered (not for streams), the pause flag, the box and the popup.
        list.setOnItemClickListener(new AudioTrackItemListener(this, selectedIndex, selectedTrack, trackIds,
                !isNetworkStream, paused, box, popup));
        content.findViewById(R.id.audio_delay).setOnClickListener(new AudioAdjustClickListener(this, popup));
        // Every way of closing ends in PopupDismissListener with the same box and pause flag.
        popup.setOnDismissListener(new PopupDismissListener(this, box, paused));
        popup.showAsDropDown(anchor);
    }

    /**
     * The audio button stands out when the media has more than one audio track.
     */
    public void updateAudioUi() {
        ITrackInfo[] tracks = videoView.getTrackInfo();
        int count = 0;
        if (tracks != null) {
            for (ITrackInfo track : tracks) {
                if (track.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                    count++;
            }
        }
        // Half alpha with one audio track or none.
        audioButton.setAlpha(count > 1 ? 1f : 0.5f);
    }

    /**
     * The equalizer follows the player's audio session when the user has it on.
     */
    public void applyAudioSession(int session) {
        // Session 0 means the player has none yet.
        if (session == 0)
            return;
        SharedPreferences prefs = PreferenceUtils.getPreferences(AppContext.application);
        // Both settings must be on; "switch" defaults to on, "effect_adjusted" to off.
        if (!prefs.getBoolean("switch", true) || !prefs.getBoolean("effect_adjusted", false))
            return;
        // The saved preset is loaded and the equalizer attached and enabled on this session, which
        // is then stored.
        EqualizerHelper.loadSettings(PreferenceUtils.getSavedPreset(AppContext.application));
        EqualizerHelper.init(session);
        EqualizerHelper.setEnabled(true);
        PreferenceUtils.resetEqualizerPrefs(AppContext.application);
        PreferenceUtils.saveSessionId(session);
        PreferenceUtils.setEqualizerPrefEnabled(true);
    }

    /**
     * A track was chosen in the audio popup; the user is told which one plays now.
     */
    public void notifyAudioChanged(int oldState) {
        ITrackInfo[] tracks = videoView.getTrackInfo();
        int selected = videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        // The first change away from the file's own track is logged under its own name.
        Analytics.logEvent("PlayPage", oldState == AUDIO_DEFAULT ? "AudioTrack/First" : "AudioTrack");
        // A hint only for a selected index within the track list.
        if (tracks != null && selected >= 0 && selected < tracks.length)
            showHint(activity.getString(R.string.audio_track) + ": " + tracks[selected].getInfoInline());
    }

    public void requestAudioFocus() {
        // Full focus on the music stream; changes come back to onAudioFocusChange.
        if (audioManager != null)
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonAudioFocus() {
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (finished)
            return;
        switch (focusChange) {
            // Ducking mutes completely.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                volumeDucked = true;
                videoView.setVolume(0);
                break;
            // Gaining focus only restores a ducked volume; a pause from an earlier loss is not
            // undone.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (volumeDucked) {
                    volumeDucked = false;
                    videoView.setVolume(1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // In background play the video keeps playing through a loss.
                if (!audioMode) {
                    videoView.pause();
                    menuHelper.updatePausePlay();
                }
                break;
        }
    }

    // ---------------------------------------------------------------- sleep timer

    public void showSleepTimerPopup() {
        String minutes = activity.getString(R.string.minutes);
        // Rows: off, 15, 30, 45 and 60 minutes, then the end of this video; SleepTimerItemListener
        // turns the row into a call.
        String[] items = {activity.getString(R.string.off), "15 " + minutes, "30 " + minutes, "45 " + minutes,
                "60 " + minutes, activity.getString(R.string.timer_after_this)};
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_timer_layout, null, false);
        ListView list = content.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.list_timer_item, items));
        list.setOnItemClickListener(new SleepTimerItemListener(this));
        content.findViewById(R.id.close).setOnClickListener(new DismissOnClickListener(this));
        sleepTimerPopup = new PopupWindow(content, FileUtils.dpToPx(activity, 300f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sleepTimerPopup.setBackgroundDrawable(new ColorDrawable());
        sleepTimerPopup.setOnDismissListener(new PopupCloseListener(this, false));
        // The bars stay up while the popup shows.
        setMenuOpen(true);
        sleepTimerPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Stops playback after ms, or at the end of this video when atEnd is set (the remaining time
     * is then shown from the player's position). Shares the app's one timer with the music player.
     */
    public void startSleepTimer(long ms, boolean atEnd) {
        // Negative durations are ignored.
        if (ms < 0)
            return;
        AppContext app = AppContext.instance;
        // Any running timer is cancelled first, so the app has one timer; initialized marks
        // end-of-video mode, which needs no countdown and is read by handleMessage and
        // onCompletion.
        app.timerRunning = false;
        app.cancelTimer();
        app.initialized = atEnd;
        app.timerRunning = true;
        if (!atEnd) {
            // Counts ms down in 1000 ms steps.
            app.timer = new AppCountDownTimer(app, ms, 1000L);
            app.timer.start();
        }
        // Closed once a choice is made.
        if (sleepTimerPopup != null)
            sleepTimerPopup.dismiss();
        refreshSleepTimerViews();
        showSleepTimerRemaining(ms);
    }

    public void refreshSleepTimerViews() {
        // A missing AppContext instance counts as no timer.
        boolean running = AppContext.instance != null && AppContext.instance.timerRunning;
        sleepTimerActiveView.setVisibility(running ? View.VISIBLE : View.GONE);
        sleepTimerIdleView.setVisibility(running ? View.GONE : View.VISIBLE);
    }

    public void showSleepTimerRemaining(long ms) {
        // Example: 125000 ms shows 02:05; minutes aren't capped at 59, so 90 minutes shows 90:00.
        long total = Math.max(ms, 0);
        ((TextView) sleepTimerActiveView).setText(String.format(Locale.ENGLISH, "%02d:%02d", total / 60000L, total / 1000L % 60L));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTick(CountdownEvent event) {
        // After destroy the event is ignored.
        if (finished)
            return;
        // Time is up: the position is saved and the timer views return to idle.
        if (event.finished) {
            // Time is up: the video stops where it is.
            videoView.pause();
            saveState();
            menuHelper.updatePausePlay();
            refreshSleepTimerViews();
        } else {
            // Otherwise the countdown text is updated.
            showSleepTimerRemaining(event.remaining);
        }
    }

    // ---------------------------------------------------------------- subtitles

    public void showSubtitleMenu(View anchor) {
        // Each item's clicks go to one SubtitleMenuClickListener.
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_subtitle_menu, null, false);
        SubtitleMenuClickListener listener = new SubtitleMenuClickListener(this);
        int[] ids = {R.id.subtitle_select, R.id.subtitle_personality, R.id.subtitle_open_from, R.id.subtitle_download,
                R.id.subtitle_adjust, R.id.subtitle_turn_off, R.id.subtitle_turn_on};
        for (int id : ids)
            content.findViewById(id).setOnClickListener(listener);
        // Subtitles count as on with an enabled embedded track or a forced external file; just one
        // of turn off and turn on is shown.
        boolean on = (trackManager != null && trackManager.isEnabled()) || (currentSubtitle != null && currentSubtitle.isForced());
        content.findViewById(R.id.subtitle_turn_off).setVisibility(on ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.subtitle_turn_on).setVisibility(on ? View.GONE : View.VISIBLE);
        // Adjust applies only to an external file.
        content.findViewById(R.id.subtitle_adjust).setVisibility(currentSubtitle != null ? View.VISIBLE : View.GONE);
        popupWindow = new PopupWindow(content, FileUtils.dpToPx(activity, 240f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xF0303030));
        popupWindow.setOnDismissListener(new PopupCloseListener(this, false));
        // The bars stay up while the menu shows.
        setMenuOpen(true);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Shows embedded text track trackIndex (-1 none) in place of the one shown before.
     */
    public void selectSubtitleTrack(int trackIndex, boolean fromChooser) {
        // Text of the previous track is cleared so it doesn't stay on screen.
        if (subtitleView != null)
            subtitleView.setText(null);
        videoView.setSubtitleTrack(trackIndex);
        videoView.setSubtitleVisible(true);
        // Logged only when the user chose it.
        if (fromChooser)
            Analytics.logEvent("Subtitle", trackIndex >= 0 ? "Track" : "NoTrack");
    }

    /**
     * Loads a subtitle file for this video. converted says path is already a UTF-8 file; other
     * files get a UTF-8 copy first (SubtitleCache.loadCached). forced turns it on in place of an
     * embedded track; delayMs shifts it.
     */
    public void openSubtitle(String subtitlePath, boolean converted, boolean forced, int delayMs) {
        // After destroy, or with no path, nothing loads.
        if (finished || subtitlePath == null)
            return;
        // Before prepare the request is parked for onPrepared; a second early request replaces the
        // first.
        if (!videoView.isInPlaybackState()) {
            pendingSubtitlePath = subtitlePath;
            pendingSubtitleForced = forced;
            pendingSubtitleDelay = delayMs;
            return;
        }
        // Kept for onResult, which for an unconverted file runs later, once SubtitleCache has its
        // copy.
        pendingSubtitleForced = forced;
        pendingSubtitleDelay = delayMs;
        if (converted)
            onResult(subtitlePath, subtitlePath);
        else
            SubtitleCache.loadCached(subtitlePath, this);
    }

    /**
     * The UTF-8 file of a subtitle is ready (null: the file is gone): it becomes a track of the
     * player and the current subtitle.
     */
    @Override
    public void onResult(String originalPath, String resultPath) {
        // After destroy the result is dropped.
        if (finished)
            return;
        if (resultPath == null) {
            FileUtils.showToastResource(R.string.subtitle_load_failed);
            return;
        }
        // A negative index means the player did not add the file.
        int track = videoView.addSubtitleSource(resultPath);
        if (track < 0) {
            FileUtils.showToastResource(R.string.subtitle_load_failed);
            return;
        }
        // Keeps the user's original path rather than the UTF-8 copy, so that is the path
        // remembered below.
        SubtitleCache subtitle = new SubtitleCache(originalPath, pendingSubtitleForced, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, track);
        subtitle.setDelay(pendingSubtitleDelay);
        currentSubtitle = subtitle;
        // A forced file switches the embedded tracks off.
        if (trackManager != null && pendingSubtitleForced)
            trackManager.setEnabled(false);
        videoView.setSubtitleVisible(true);
        subtitle.applyTrack(videoView);
        // Remembered only with the setting on; see rememberSubtitle.
        rememberSubtitle(originalPath);
        FileUtils.showToastResource(R.string.subtitle_loaded);
    }

    /**
     * With "remember subtitle" on, the subtitle opens again with this video next time.
     */
    public void rememberSubtitle(String subtitlePath) {
        // Streams and a page without media store nothing.
        if (path == null || isNetworkStream
                || !PreferenceUtils.getPreferences(AppContext.application).getBoolean("yw1w9Q6K", false))
            return;
        // Keyed by the video's path, one entry per video; the last file opened replaces the
        // earlier one.
        activity.getSharedPreferences(SUBTITLE_STORE, Context.MODE_PRIVATE).edit().putString(path, subtitlePath).apply();
    }

    public String getRememberedSubtitle() {
        if (path == null || isNetworkStream
                || !PreferenceUtils.getPreferences(AppContext.application).getBoolean("yw1w9Q6K", false))
            return null;
        // null when nothing was stored for this path.
        return activity.getSharedPreferences(SUBTITLE_STORE, Context.MODE_PRIVATE).getString(path, null);
    }

    public void closeStylePanel() {
        // Nothing to close before the panel was built.
        if (stylePanel == null || stylePanel.rootView == null)
            return;
        // The preview hides and the real subtitle text shows again.
        stylePanel.rootView.setVisibility(View.GONE);
        if (stylePanel.previewText != null)
            stylePanel.previewText.setVisibility(View.GONE);
        subtitleView.setVisibility(View.VISIBLE);
        // The panel paused playback when it opened if it was playing.
        if (stylePanel.suppressCallbacks) {
            // Cleared before resuming, so a second close does not resume again.
            stylePanel.suppressCallbacks = false;
            onDialogClosed(CLOSED_UNCHANGED);
        }
    }

    // ---------------------------------------------------------------- other buttons

    @Override
    public void onClick(View v) {
        // After destroy clicks do nothing.
        if (finished)
            return;
        int id = v.getId();
        // Any button but play/pause shows the controls and restarts their hide timeout first;
        // play/pause shows them after toggling, so the icon is current.
        if (id != R.id.play_pause)
            menuHelper.show();
        if (id == R.id.back) {
            activity.onBackPressed();
        } else if (id == R.id.play_pause) {
            togglePlayPause();
            menuHelper.show();
        } else if (id == R.id.prev) {
            Analytics.logEvent("PlayPage", "Previous");
            // At the start of the list outside loop mode, prev restarts the current video.
            if (!playPrevious())
                seekTo(0);
        } else if (id == R.id.next) {
            Analytics.logEvent("PlayPage", "Next");
            // No next video: a toast, playback goes on.
            if (!playNext())
                FileUtils.showToastResource(R.string.no_next_video);
        } else if (id == R.id.subtitle_menu) {
            showSubtitleMenu(v);
        } else if (id == R.id.audio_track) {
            Analytics.logEvent("PlayPage", "Audio");
            showAudioPopup(v);
        } else if (id == R.id.more) {
            showToolsMenu(v);
        } else if (id == R.id.play_menu) {
            showPlayMenu(v);
        } else if (id == R.id.lock) {
            setLocked(true);
        } else if (id == R.id.unlock) {
            setLocked(false);
        } else if (id == R.id.aspect_ratio) {
            // Steps through 0, 1, 3, 4, 5 and back to 0; the hint comes from a string array read
            // at the same index, so it needs one name per mode.
            aspectIndex = (aspectIndex + 1) % ASPECT_MODES.length;
            videoView.setAspectRatio(ASPECT_MODES[aspectIndex]);
            showHint(activity.getResources().getStringArray(R.array.aspect_ratio_names)[aspectIndex]);
        } else if (id == R.id.ab_repeat || id == R.id.ab_repeat_text) {
            Analytics.logEvent("PlayPage", "ABRepeat");
            toggleAbRepeat();
        } else if (id == R.id.sleep_timer || id == R.id.sleep_timer_count) {
            Analytics.logEvent("PlayPage", "Timer");
            showSleepTimerPopup();
        } else if (id == R.id.screenshot) {
            takeScreenshot();
        } else if (id == R.id.background_play) {
            // Only the mode flips here; the hand-off itself happens in onStop.
            audioMode = !audioMode;
            v.setSelected(audioMode);
            FileUtils.showToastResource(audioMode ? R.string.background_play_on : R.string.background_play_off);
        } else if (id == R.id.play_list) {
            // The list is rebuilt each time the panel is toggled.
            playListView.setVisibility(playListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            refreshPlayList();
        }
    }

    public void refreshPlayList() {
        // Not set up yet.
        if (playListItems == null)
            return;
        ArrayList<String> names = new ArrayList<>();
        if (playlist != null) {
            for (VideoPlayListBean bean : playlist)
                names.add(bean.name != null ? bean.name : new File(bean.path).getName());
        }
        playListItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        playListItems.setAdapter(new ArrayAdapter<>(activity, R.layout.popup_white_radio_button_items, android.R.id.text1, names));
        // The current entry is checked; -1 checks none.
        if (currentIndex >= 0 && currentIndex < names.size())
            playListItems.setItemChecked(currentIndex, true);
        TextView count = playListView.findViewById(R.id.play_list_count);
        count.setText(String.valueOf(names.size()));
        TextView name = playListView.findViewById(R.id.play_list_title);
        // Private mode shows the private-videos title instead of the list's name.
        name.setText(isPrivateMode() ? activity.getString(R.string.private_videos) : playlistTitle);
    }

    /**
     * Locked, the screen ignores gestures and shows only the unlock button.
     */
    public void setLocked(boolean lock) {
        // Locking hides the controls, unlocking shows them; the lock button shows the state.
        locked = lock;
        if (lock)
            menuHelper.hide();
        else
            menuHelper.show();
        lockButton.setSelected(lock);
        unlockButton.setVisibility(lock ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the current frame as a JPEG under the pictures folder; a preview shrinks away.
     */
    public void takeScreenshot() {
        Analytics.logEvent("PlayPage", "Screenshot");
        // null when the view can't give a frame.
        Bitmap bitmap = videoView.getBitmap();
        if (bitmap == null) {
            FileUtils.showToastResource(R.string.screenshot_failed);
            return;
        }
        // The preview covers the page inside a 48 dp margin.
        ImageView preview = new ImageView(activity);
        preview.setImageBitmap(bitmap);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int margin = FileUtils.dpToPx(activity, 48f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(margin, margin, margin, margin);
        rootView.addView(preview, lp);
        // Removed after 800 ms by ScreenshotAnimRemover.
        handler.postDelayed(new ScreenshotAnimRemover(preview, rootView), 800);
        // The bitmap is written on its own thread by ScreenshotSaver.
        new ScreenshotSaver(bitmap, 0).start();
    }

    public void showHint(String text) {
        hintView.setText(text);
        hintView.setVisibility(View.VISIBLE);
        // The hide is rescheduled, so the hint lasts a second after the latest text.
        handler.removeMessages(MSG_HIDE_HINT);
        handler.sendEmptyMessageDelayed(MSG_HIDE_HINT, 1000);
    }

    /**
     * The system bars follow the controls; the info overlay shows while both are hidden.
     */
    public void onControlsVisibilityChanged(boolean visible) {
        if (systemUiController != null) {
            // The controller is called only when its state differs from the wanted one.
            if (visible && !systemUiController.systemUiVisible)
                systemUiController.showSystemUi();
            else if (!visible && systemUiController.systemUiVisible)
                systemUiController.hideSystemUi();
        }
        // Never shown in picture-in-picture.
        if (infoOverlay != null)
            infoOverlay.setVisible(!visible && !inPip);
        // Shown controls start the progress loop, so the seek bar is current.
        if (visible)
            scheduleProgress();
    }

    @Override
    public void onSystemUiVisibilityChanged(boolean visible) {
        // System bars appearing bring the controls back, except while locked.
        if (visible && !menuHelper.isShowing() && !locked)
            menuHelper.show();
    }

    // ---------------------------------------------------------------- gestures

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // After destroy touches fall through to the view.
        if (finished)
            return false;
        // Locked: every touch is consumed; lifting a finger shows the unlock button.
        if (locked) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP)
                unlockButton.setVisibility(View.VISIBLE);
            return true;
        }
        // Taps only reach the tap detector when the swipe detector did not take the event.
        boolean swiping = swipeDetector.onTouchEvent(v, event);
        if (!swiping)
            tapDetector.onTouchEvent(event);
        // Always consumed, so the view keeps getting the rest of the gesture.
        return true;
    }

    public void onSingleTap() {
        // A tap first closes an open play list, without toggling the controls.
        if (playListView.getVisibility() == View.VISIBLE) {
            playListView.setVisibility(View.GONE);
            return;
        }
        menuHelper.toggle();
    }

    /**
     * With "double-tap fast forward" on, the left third goes back, the right third forward and the
     * middle plays or pauses; otherwise any double tap plays or pauses.
     */
    public void onDoubleTapAt(float x) {
        // The zones setting defaults to on.
        boolean zones = PreferenceUtils.getPreferences(AppContext.application).getBoolean("FFOJyafO", true);
        int width = videoView.getWidth();
        // Example: with width 1080, x below 360 goes back 10 s, above 720 goes forward, and
        // between them play toggles. A width of 0 always toggles.
        if (zones && width > 0 && x < width / 3f) {
            seekTo(getCurrentPosition() - SEEK_STEP);
            showHint("-" + SEEK_STEP / 1000 + "s");
        } else if (zones && width > 0 && x > width * 2 / 3f) {
            // Forward stops at the duration when it is known.
            int target = getCurrentPosition() + SEEK_STEP;
            int duration = getDuration();
            seekTo(duration > 0 ? Math.min(target, duration) : target);
            showHint("+" + SEEK_STEP / 1000 + "s");
        } else {
            togglePlayPause();
            menuHelper.show();
        }
    }

    @Override
    public void onSwipeStart(int kind) {
        switch (kind) {
            case SwipeGestureDetector.KIND_SEEK:
                // The seek starts from the current position; target equals start until the finger
                // moves.
                swipeStartPosition = getCurrentPosition();
                swipeTargetPosition = swipeStartPosition;
                break;
            case SwipeGestureDetector.KIND_BRIGHTNESS:
                float current = activity.getWindow().getAttributes().screenBrightness;
                // A negative window brightness means it follows the system; 0.5 is used then.
                swipeBrightness = current >= 0f ? current : 0.5f;
                break;
            case SwipeGestureDetector.KIND_VOLUME:
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The current stream volume as a fraction; a max of 0 gives 0.
                swipeVolume = max > 0 ? (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
                break;
        }
    }

    /**
     * A full-width swipe moves 2 minutes (at most the length of the video); a full-height one the
     * whole brightness or volume range.
     */
    @Override
    public void onSwipe(int kind, float delta) {
        switch (kind) {
            case SwipeGestureDetector.KIND_SEEK: {
                // No duration, no seek preview.
                int duration = getDuration();
                if (duration <= 0)
                    return;
                // Example: duration 600000, start 100000, delta 0.25: range 120000, target 130000,
                // hint +30s. A 60 s video uses 60000 as range; the target stays within 0 and the
                // duration.
                int range = Math.min(duration, 120000);
                swipeTargetPosition = Math.max(0, Math.min(duration, swipeStartPosition + (int) (delta * range)));
                // Integer division truncates toward zero, so -1500 ms shows -1s.
                int diff = (swipeTargetPosition - swipeStartPosition) / 1000;
                showHint(String.format(Locale.ENGLISH, "%s / %s  [%s%ds]", FileFormatter.formatDuration(swipeTargetPosition),
                        FileFormatter.formatDuration(duration), diff >= 0 ? "+" : "", diff));
                break;
            }
            case SwipeGestureDetector.KIND_BRIGHTNESS:
                // Kept between 0.01 and 1.
                swipeBrightness = Math.max(0.01f, Math.min(1f, swipeBrightness + delta));
                setBrightness(swipeBrightness);
                showHint(activity.getString(R.string.brightness_hint, Math.round(swipeBrightness * 100)));
                break;
            case SwipeGestureDetector.KIND_VOLUME: {
                swipeVolume = Math.max(0f, Math.min(1f, swipeVolume + delta));
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Example: fraction 0.5 with a maximum of 15 sets 8 (7.5 rounded); flag 0 shows no
                // system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(swipeVolume * max), 0);
                showHint(activity.getString(R.string.volume_hint, Math.round(swipeVolume * 100)));
                break;
            }
        }
    }

    @Override
    public void onSwipeEnd(int kind) {
        // Seeks only when the swipe ends and only if the target moved; a brightness swipe is saved
        // when rememberBright is on.
        if (kind == SwipeGestureDetector.KIND_SEEK && swipeTargetPosition != swipeStartPosition)
            seekTo(swipeTargetPosition);
        else if (kind == SwipeGestureDetector.KIND_BRIGHTNESS
                && PreferenceUtils.getPreferences(AppContext.application).getBoolean("rememberBright", true))
            PreferenceUtils.getPreferences(AppContext.application).edit().putFloat(PREF_BRIGHTNESS, swipeBrightness).apply();
    }

    public void setBrightness(float brightness) {
        // Brightness is set for this window only.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.screenBrightness = brightness;
        activity.getWindow().setAttributes(attrs);
    }

    // ---------------------------------------------------------------- lifecycle

    public void onStart() {
        // EventBus throws on a second register of the same object, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The timer may have started or ended while the screen was away.
        refreshSleepTimerViews();
    }

    /**
     * Coming back to a screen whose player was released: a video handed to background play is
     * taken back from where it got to, any other starts again from where it was left.
     */
    public void onResume() {
        // Reset on each return.
        equalizerOpened = false;
        // Reloads only when the player was released, isn't preparing, didn't fail, and there is
        // media.
        if (!videoView.isInPlaybackState() && videoView.currentState != XVideoView.STATE_PREPARING
                && !activity.playFailed && path != null) {
            // In background play the background player's item and position are taken back first.
            if (audioMode)
                takeBackFromBackground();
            titleView.setText(title);
            refreshPlayList();
            startMedia(startPosition);
        }
    }

    public void onPause() {
        // startPosition is where onResume starts over if the player is released meanwhile.
        saveState();
        if (videoView.isInPlaybackState())
            startPosition = videoView.getCurrentPosition();
    }

    /**
     * Leaving the screen: with background play on, the play list goes on in PlaybackManager from
     * the same point; otherwise the video pauses (picture-in-picture keeps playing).
     */
    public void onStop() {
        // Sleep timer events stop while the screen is away; onStart registers again.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Picture-in-picture keeps playing.
        if (inPip)
            return;
        // Background play takes over only when the user isn't leaving and the media is prepared.
        if (audioMode && !exiting && videoView.isInPlaybackState()) {
            handToBackground();
        } else if (videoView.isPlaying()) {
            videoView.pause();
            menuHelper.updatePausePlay();
        }
    }

    public void handToBackground() {
        // Without a list or a current entry, a one-entry list of this video is built.
        ArrayList<VideoPlayListBean> list = playlist;
        int index = currentIndex;
        if (list == null || index < 0) {
            VideoPlayListBean bean = new VideoPlayListBean();
            bean.path = path;
            bean.name = title;
            bean.duration = getDuration();
            list = new ArrayList<>();
            list.add(bean);
            index = 0;
        }
        // Read before stopPlayback releases the player.
        final int position = videoView.getCurrentPosition();
        saveState();
        videoView.stopPlayback();
        // onResume starts from here when the background player is not taken back.
        startPosition = position;
        final PlaybackManager manager = PlaybackManager.getInstance();
        // A copy of the list, so later changes to this page's list don't reach the background
        // player.
        manager.play(activity, new ArrayList<>(list), playlistTitle != null ? playlistTitle : title, index);
        manager.sourceType = activity.sourceType;
        // A position of 0 needs no seek.
        if (position > 0)
            manager.addListener(new ResumeAtListener(manager, position));
        FileUtils.showToastResource(R.string.background_play_on);
    }

    public void onDestroy() {
        // Set first, so callbacks arriving during teardown return early.
        finished = true;
        // Drops pending progress, hint and refresh messages and the controls' hide runnable.
        handler.removeCallbacksAndMessages(null);
        menuHelper.handler.removeCallbacksAndMessages(null);
        if (infoOverlay != null)
            infoOverlay.stopUpdates();
        if (syncController != null)
            syncController.hide();
        if (popupWindow != null)
            popupWindow.dismiss();
        if (sleepTimerPopup != null)
            sleepTimerPopup.dismiss();
        // After a background hand-off the position was already saved, unless the user is leaving.
        if (!audioMode || exiting)
            saveState();
        // The player is stopped and focus given back in every case.
        videoView.stopPlayback();
        abandonAudioFocus();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Back closes the play list first; nothing while the screen is locked.
     */
    public boolean onBackPressed() {
        // While locked, back is consumed and does nothing.
        if (locked)
            return true;
        if (playListView.getVisibility() == View.VISIBLE) {
            playListView.setVisibility(View.GONE);
            return true;
        }
        // Returning false lets the activity go on with back; exiting tells onStop and onDestroy
        // this is no background hand-off.
        exiting = true;
        return false;
    }

    /**
     * Seeks the background player to the video's position once it has the media loaded, then
     * stops listening.
     */
    public static class ResumeAtListener implements PlaybackManager.StateListener {
        /**
         * Each instance seeks once, to one position in one manager.
         */
        public final PlaybackManager manager;
        public final int position;

        public ResumeAtListener(PlaybackManager manager, int position) {
            this.manager = manager;
            this.position = position;
        }

        /**
         * Both playing and each tick try the seek; the first call that finds a duration does it.
         */
        @Override
        public void onPlaying() {
            tryResume();
        }

        @Override
        public void onStopped() {
            // A stop before loading unregisters with no seek.
            manager.removeListener(this);
        }

        /**
         * Nothing to do while paused; a tick or play does the seek.
         */
        @Override
        public void onPaused() {
        }

        @Override
        public void onTick2(long time) {
            tryResume();
        }

        /**
         * Asks the manager for tick callbacks, which drive tryResume.
         */
        @Override
        public boolean wantsUpdates() {
            return true;
        }

        public void tryResume() {
            // A duration above 0 counts as loaded; removing itself makes the seek happen once.
            if (manager.player != null && manager.player.getDuration() > 0) {
                manager.player.seekTo(position);
                manager.removeListener(this);
            }
        }
    }

    /**
     * The MIME type of the media being played: the resolver's type of a content URI, else the
     * type of the file extension.
     */
    public static class MediaDetails {
        /**
         * null when no type could be found.
         */
        public final String mimeType;

        public MediaDetails(Context context, String uri) {
            String type = null;
            if (uri != null) {
                // Only content URIs ask the resolver; a RuntimeException from it is logged and the
                // extension is tried instead.
                if (uri.startsWith("content://")) {
                    try {
                        type = context.getContentResolver().getType(Uri.parse(uri));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                if (type == null) {
                    // Example: a path ending in Movie.MKV gives MKV, lowercased to mkv before the
                    // lookup; an empty result from MimeTypeMap falls back to
                    // FileUtils.getExtension.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
                    if (extension == null || extension.isEmpty())
                        extension = FileUtils.getExtension(uri);
                    if (extension != null)
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
                }
            }
            // Set once in the constructor.
            mimeType = type;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
