/*
 * Runs one shared audio queue. play or playIndex releases any old player and passes a playlist
 * entry to startPlayback, which builds an ijk player, or a SystemPlayer for .mid files, prepares
 * it asynchronously and attaches the shared completion and info listeners. Completion and error
 * callbacks feed back into playIndex, playNext or stop according to mode, so the queue moves on by
 * itself. State changes reach the registered StateListeners through notifyState, and a main-looper
 * handler re-posts STATE_POSITION ticks that drive progress updates, A–B loop seeking and a
 * watchdog that restarts the service when ticks run late.
 */
package app.audio.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.core.util.Pair;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.bridania.xdplayer.content.RecentMediaStorage;
import com.bridania.xdplayer.service.PlayerService;

import app.context.AppContext;
import app.player.page.UriMediaDataSource;
import app.playlist2.Analytics;
import app.playlist2.EqualizerHelper;
import app.playlist2.FileUtils;
import app.playlist2.MediaInfoUtils;
import app.playlist2.event.ErrorEvent;
import app.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import player.videoplayer.xdplayer.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class PlaybackManager {
    /**
     * Handler message codes and notifyState arguments; STATE_POSITION arrives only through handler
     * messages as a progress tick.
     */
    private static final int STATE_PAUSED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_POSITION = 4;

    /**
     * Shared instance, created lazily by getInstance with a double check under the class lock.
     */
    public static PlaybackManager instance;
    public boolean randomized;
    // 1: shuffle, 2: repeat current item, 3: repeat list
    public int mode;
    /**
     * A–B loop bounds in milliseconds of playback position; hasLoopRange is true only while
     * seekPosition < endPosition, so the default -1/-1 means no loop, and startPlayback resets
     * both.
     */
    public int seekPosition = -1, endPosition = -1;
    public ArrayList<VideoPlayListBean> playlist;
    /**
     * Playback speed in tenths: 10 is normal, and startPlayback hands speed / 10f to an ijk
     * player, so 15 plays at 1.5x.
     */
    public int speed = 10;
    /**
     * Only used to label analytics events through FileUtils.getSourceName.
     */
    public byte sourceType = 0;
    public String title, path, pendingPath;
    public String listName;
    /**
     * -1 when no entry is selected; playNext and playPrevious step from it, and updateCurrentIndex
     * finds it again by path.
     */
    public int currentIndex = -1;
    public IMediaPlayer player;
    /**
     * Audio track to select once the item at pendingPath is prepared; -2 means none, and
     * onPrepared sets it back to -2 after use.
     */
    public int pendingTrack = -2;
    /**
     * Shared completion handler. When the app's timerRunning and initialized flags are both set,
     * it clears them and stops instead of advancing; mode 2 replays the current entry; otherwise
     * the queue advances, and any failure to start something stops playback.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Ignore this event after playback has been stopped
            if (!hasPlayer() || player != mp)
                return;

            AppContext app = AppContext.instance;
            if (app.timerRunning && app.initialized) {
                app.timerRunning = false;
                app.initialized = false;
                stop(app, true);
            } else if (mode == 2) {
                if (!playIndex(currentIndex))
                    stop(AppContext.instance, true);
            } else if (!playNext()) {
                stop(AppContext.instance, true);
            }
        }
    };
    /**
     * Bound to the main looper, so every delayed STATE_POSITION tick and the notifyState call it
     * makes run on the UI thread.
     */
    public Handler handler = new Handler(AppContext.application.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyState(msg.what);
        }
    };
    /**
     * Late ticks in a row counted by notifyState; once the count passes 5, stopWithAlarm restarts
     * the service.
     */
    public int errorCount = 0;
    /** Items in a row whose player could not be set up; a success or a new list resets it. */
    public int openFailures = 0;
    public long lastTickTime = 0;
    public long startTime;
    public List<StateListener> listeners = new LinkedList<>();
    /**
     * Number of registered listeners whose wantsUpdates returned true; ticks are scheduled only
     * while this is above zero or a loop range is set.
     */
    public int activeListeners = 0;
    /**
     * Mirrors the last PLAYING, PAUSED or STOPPED notice and picks the idle tick delay in
     * scheduleProgressUpdate.
     */
    public boolean playing;
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Info code 304 is reported as a pause; every other code, rendering start included,
            // reports playing only if the player is actually playing at that moment.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    break;
                case 304:
                    notifyState(STATE_PAUSED);
                    return false;
            }
            if (mp.isPlaying())
                notifyState(STATE_PLAYING);
            return false;
        }
    };
    public ItemChangeListener itemListener;

    /**
     * Steps forward from currentIndex, using MediaInfoUtils for the shuffle offset, and tries each
     * candidate with playIndex until one starts. It wraps to 0 only in modes 2 and 3. Example: 3
     * entries, currentIndex 2, mode 3 tries 0, 1, then 2, and if none starts the loop ends back at
     * 2 and playback stops. Past the end in any other mode it returns false without stopping.
     */
    public boolean playNext() {
        if (playlist == null || !hasPlayer()) return false;
        int nextIndex = currentIndex;
        do {
            if (mode == 1)
                nextIndex = MediaInfoUtils.getIndexOffset(playlist, nextIndex, 1);
            else
                ++nextIndex;
            if (nextIndex >= playlist.size()) {
                if (mode == 3 || mode == 2)
                    nextIndex = 0;
                else
                    return false;
            }
            if (playIndex(nextIndex))
                return true;
        }
        while (nextIndex != currentIndex);
        stop(AppContext.application, true);
        return false;
    }

    /**
     * Mirror of playNext going backward, wrapping to the last entry in modes 2 and 3; with 3
     * entries, currentIndex 0 and mode 3 it tries 2, 1, then 0.
     */
    public boolean playPrevious() {
        if (playlist == null || !hasPlayer()) return false;
        int prevIndex = currentIndex;
        do {
            if (mode == 1)
                prevIndex = MediaInfoUtils.getIndexOffset(playlist, prevIndex, -1);
            else
                --prevIndex;
            if (prevIndex < 0) {
                if (mode == 3 || mode == 2)
                    prevIndex = playlist.size() - 1;
                else
                    return false;
            }
            if (playIndex(prevIndex))
                return true;
        }
        while (prevIndex != currentIndex);
        stop(AppContext.application, true);
        return false;
    }

    /**
     * Scans the whole list, so with duplicate paths the last match wins, and if path is absent
     * currentIndex keeps its old value. It also clears every entry's playedFlag.
     */
    public void updateCurrentIndex() {
        if (playlist != null) {
            String path = this.path;
            int i = 0, n = playlist.size();
            while (i < n) {
                VideoPlayListBean bean = playlist.get(i);
                if (bean.path.equals(path))
                    currentIndex = i;
                ++i;
            }
            resetPlayedFlags();
        }
    }

    /**
     * Installs the shared listeners on the new player. An ijk player takes a single completion
     * listener, while a SystemPlayer keeps a list, so the contains check stops the same listener
     * being added twice. Any player that is not an IjkMediaPlayer must be a SystemPlayer, or the
     * cast throws. Passing null only clears the field.
     */
    public final void attachPlayer(IMediaPlayer player) {
        this.player = player;
        if (player != null) {
            player.setOnInfoListener(infoListener);
            if (player instanceof IjkMediaPlayer)
                ((IjkMediaPlayer) player).setOnCompletionListener(completionListener);
            else {
                SystemPlayer systemPlayer = (SystemPlayer) player;
                if (!systemPlayer.completionListeners.contains(completionListener))
                    systemPlayer.completionListeners.add(completionListener);
            }
        }
    }

    public void notifyState(int what) {
        // With no player attached, only STATE_STOPPED gets through.
        if (this.player == null && what != STATE_STOPPED)
            return;
        // Listeners are called on a snapshot, so one may add or remove itself during its callback.
        ArrayList<StateListener> listeners = new ArrayList<>(this.listeners);
        switch (what) {
            case STATE_PLAYING:
                playing = true;
                for (StateListener listener : listeners) {
                    listener.onPlaying();
                }
                scheduleProgressUpdate();
                break;
            case STATE_PAUSED:
                playing = false;
                for (StateListener listener : listeners) {
                    listener.onPaused();
                }
                scheduleProgressUpdate();
                break;
            case STATE_POSITION:
                for (StateListener listener : listeners) {
                    listener.onTick2(-1);
                }
                // With no loop range, or while the position is still before endPosition, the next
                // tick is scheduled. Otherwise the player jumps back to seekPosition and a tick is
                // forced in 500 ms so the loop check runs again. Example: seek 10000, end 20000,
                // position 20050 seeks back to 10000.
                if (!hasLoopRange() || (int) player.getCurrentPosition() < endPosition) {
                    scheduleProgressUpdate();
                    // Restart the service when progress ticks keep arriving late
                    if (player != null && player.isPlaying()) {
                        // A tick more than 1200 ms after the previous one counts as late; the
                        // sixth late tick in a row while playing calls stopWithAlarm, and any tick
                        // on time resets the count.
                        long time = System.currentTimeMillis();
                        if (time - lastTickTime > 1200) {
                            if (++errorCount > 5) {
                                stopWithAlarm(AppContext.application);
                                errorCount = 0;
                            }
                        } else {
                            errorCount = 0;
                        }
                        lastTickTime = time;
                    }
                } else {
                    player.seekTo(seekPosition);
                    handler.sendEmptyMessageDelayed(STATE_POSITION, 500);
                }
                break;
            case STATE_STOPPED:
                playing = false;
                // Cancelling the pending tick keeps a stopped player from being polled.
                handler.removeMessages(STATE_POSITION);
                for (StateListener listener : listeners) {
                    listener.onStopped();
                }
                break;
            default:
                break;
        }
    }

    /*
    bean: video bean
     */
    public final void startPlayback(final VideoPlayListBean bean) {
        // Clears the loop range and records the path and title. The decoder comes from the
        // DefaultDecoder preference (1 means software) unless the entry's saved exInfo.decoder
        // overrides it. A saved audio track is kept in pendingTrack and pendingPath for
        // onPrepared.
        endPosition = seekPosition = -1;
        Analytics.logEvent("PlayAudio", FileUtils.getSourceName(sourceType));
        setPlaybackInfo(bean.path, bean.name, randomized, speed);
        SharedPreferences prefs = PreferenceUtils.getPreferences(AppContext.application);
        boolean useSoftwareDecoder = prefs.getInt("DefaultDecoder", 0) == 1;
        RecentMediaStorage.ExInfo exInfo = bean.exInfo;
        if (exInfo != null) {
            if (exInfo.audioTrack >= 0) {
                String path = bean.path;
                pendingTrack = exInfo.audioTrack;
                pendingPath = path;
            }
            if (exInfo.decoder != -1)
                useSoftwareDecoder = (exInfo.decoder == 1);
        }
        final Uri uri = Uri.parse(bean.path);
        try {
            // If the native libraries fail to load, playback stops and a not-supported toast is
            // shown instead of creating a player.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        } catch (Throwable e) {
            e.printStackTrace();
            String msg = e.getLocalizedMessage();
            stop(AppContext.instance, true);
            FileUtils.showToastResource(R.string.not_support);
            return;
        }
        // On any error it logs the failure and posts an ErrorEvent with the current title, then
        // tries the next entry. A list of one entry or none, or a failed advance, stops playback.
        // Returning true tells the player the error was handled.
        final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final IMediaPlayer mp, int what, int extra) {
                Analytics.logEvent("PlayAudioFailed", FileUtils.getSourceName(sourceType));
                EventBus.getDefault().post(new ErrorEvent(title));
                ArrayList<VideoPlayListBean> playlist = PlaybackManager.this.playlist;
                if (playlist == null || playlist.size() <= 1 || !playNext())
                    stop(AppContext.application, true);
                return true;
            }
        };
        IMediaPlayer player = null;
        try {
            // The extension is taken from the raw string for plain paths and from the decoded URI
            // path otherwise, so escaped names still match; only "mid", in any case, selects the
            // platform player wrapper.
            String fix = "";
            if (uri != null) {
                if (uri.toString().startsWith("/"))
                    fix = uri.toString();
                else {
                    fix = Uri.decode(uri.getEncodedPath());
                }
            }
            fix = FileUtils.getExtension(fix);
            if (fix != null && fix.toLowerCase().equals("mid")) {
                player = new SystemPlayer();
            } else {
                boolean useHardware = !useSoftwareDecoder;
                if (uri != null) {
                    IjkMediaPlayer ijkPlayer = new IjkMediaPlayer();
                    IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
                    // Hardware decoding follows the decoder choice above; the remaining options
                    // are set the same way for every item.
                    if (useHardware) {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "use-hw", 1);
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "use-hw-size", 1);
                    } else {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "use-hw", 0);
                    }
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 0);
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "draw-subtitle", 0);
                    if (MediaInfoUtils.isSoundTouchEnabled())
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
                    player = ijkPlayer;
                }
            }
            // Listeners go on before prepareAsync, which calls them back later.
            player.setOnErrorListener(errorListener);
            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Starts at once. The saved equalizer preset and virtualizer are applied only
                    // when the session id is non-zero and both the switch and effect_adjusted
                    // preferences are true.
                    mp.start();
                    boolean isChanged = PreferenceUtils.getPreferences(AppContext.application).getBoolean("effect_adjusted", false);
                    int session = mp.getAudioSessionId();
                    boolean enabled = PreferenceUtils.getPreferences(AppContext.application).getBoolean("switch", true);
                    if (session != 0 && enabled && isChanged) {
                        int savedEq = PreferenceUtils.getSavedPreset(AppContext.application);
                        // Apply equalizer.
                        EqualizerHelper.loadSettings(savedEq);
                        EqualizerHelper.init(session);
                        EqualizerHelper.setEnabled(true);
                        // Set pref as enabled.
                        PreferenceUtils.resetEqualizerPrefs(AppContext.application);
                        PreferenceUtils.saveSessionId(session);
                        PreferenceUtils.setEqualizerPrefEnabled(true);
                        // Apply virtualizer.
                        FileUtils.loadVirtualizerStrength(AppContext.application);
                        FileUtils.initVirtualizer(session);
                        FileUtils.setVirtualizerEnabled(true);

                        // Set pref as enabled.
                        PreferenceUtils.resetVirtualizerPrefs(AppContext.application);
                        PreferenceUtils.saveVirtualizerSession(session);
                        PreferenceUtils.setVirtualizerPrefEnabled(true);
                    }
                    notifyState(STATE_PLAYING);
                    // The saved track is applied only if this prepared item is still the one it
                    // was saved for; switching track restarts from 0, and pendingTrack returns to
                    // -2 either way.
                    if (pendingPath != null && pendingPath.equals(path)) {
                        pendingPath = null;
                        if (pendingTrack >= 0 && mp instanceof IjkMediaPlayer) {
                            IjkMediaPlayer ijkMP = (IjkMediaPlayer) mp;
                            int track = ijkMP.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                            if (track != pendingTrack) {
                                ijkMP.selectTrack(pendingTrack);
                                mp.seekTo(0);
                            }
                        }
                        pendingTrack = -2;
                    }
                    if (mp instanceof IjkMediaPlayer
                            && PreferenceManager.getDefaultSharedPreferences(AppContext.application).getInt("vboost", 0) > 0) {
                        AudioManager manager = (AudioManager) AppContext.application.getSystemService(Context.AUDIO_SERVICE);
                        int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int curVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
            });
            if (uri.toString().startsWith("content://") && !(player instanceof SystemPlayer))
                player.setDataSource(new UriMediaDataSource(AppContext.instance.getContentResolver(), uri));
            else {
                player.setDataSource(AppContext.instance, uri);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            if (this.speed != 10 && player instanceof IjkMediaPlayer) {
                IjkMediaPlayer ijkMP = (IjkMediaPlayer) player;
                ijkMP.setSpeed(this.speed / 10f);
            }
            player.prepareAsync();
            // The player is attached only after setup succeeds.
            attachPlayer(player);
            // A successful setup clears the run of open failures.
            openFailures = 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures go through the same path as runtime errors, so a broken item advances
            // to the next one in a multi-item list: its player is attached for playNext to move on
            // from, unless every item in a row has failed to open, which stops playback.
            boolean advance = playlist != null && ++openFailures < playlist.size();
            attachPlayer(advance ? player : null);
            if (!advance && player != null)
                player.release();
            // The item listener sees the failed entry before the error handler may move on to
            // another one.
            if (this.itemListener != null) {
                this.itemListener.onItemChanged(bean);
            }
            errorListener.onError(player, 0, -1);
            return;
        }
        if (this.itemListener != null) {
            this.itemListener.onItemChanged(bean);
        }
    }

    /**
     * Turns off the audio effects, releases them and clears their saved preferences before
     * cleaning up the player, so onPrepared sets them up again for the next audio session. The
     * player field is cleared through attachPlayer(null).
     */
    public final void releasePlayer() {
        if (EqualizerHelper.enabled) {
            EqualizerHelper.setEnabled(false);
            EqualizerHelper.release();
        }
        if (PreferenceUtils.virtualizerPrefEnabled) {
            PreferenceUtils.setVirtualizerPrefEnabled(false);
            PreferenceUtils.clearVirtualizerPrefs();
        }
        if (FileUtils.virtualizerEnabled) {
            FileUtils.setVirtualizerEnabled(false);
            FileUtils.releaseVirtualizer();
        }
        if (PreferenceUtils.equalizerPrefEnabled) {
            PreferenceUtils.setEqualizerPrefEnabled(false);
            PreferenceUtils.clearEqualizerPrefs();
        }

        if (player != null) {
            if (player.isPlaying())
                player.stop();
            MediaInfoUtils.cleanupPlayer(player, path, false);
            attachPlayer(null);
        }
    }

    /**
     * Returns 1 when the entry now sits right after the current one, or already is the current
     * one, and 0 when there is no list or no current index. An existing copy with the same path is
     * removed first and currentIndex recomputed, so the entry moves instead of appearing twice.
     * Example: [A,B,C] with B current and A inserted gives [B,A,C].
     */
    public int insertAfterCurrent(VideoPlayListBean bean) {
        if (bean == null || playlist == null)
            return 0;
        if (path != null && path.equals(bean.path))
            return 1;
        for (int i = 0; i < playlist.size(); ++i) {
            VideoPlayListBean old = playlist.get(i);
            if (old.path.equals(bean.path)) {
                playlist.remove(old);
                break;
            }
        }
        updateCurrentIndex();
        int index = currentIndex;
        if (index < 0)
            return 0;
        if (this.playlist.size() == 0)
            this.playlist.add(bean);
        else {
            this.playlist.add(index + 1, bean);
        }
        return 1;
    }

    /**
     * Builds the PlayerActivity intent for background mode with the current title and path; a
     * click adds fromNotification and FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an
     * existing instance.
     */
    public Intent createNotificationIntent(Context context, boolean clicked) {
        Intent intent = new Intent(context, PlayerActivity.class)
                .putExtra("backgroundMode", true)
                .putExtra("name", title)
                .putExtra("path", path);
        if (clicked)
            intent.putExtra("fromNotification", true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Starts a new list. It reads mode from preferences, turns index -1 into a random entry in
     * shuffle mode or 0 otherwise, releases the old player, and resets speed, randomized and
     * sourceType before startPlayback. Unlike playIndex, it does not check that the file exists.
     */
    public void play(Context ctx, ArrayList<VideoPlayListBean> playlist, String listName, int index) {
        if (playlist == null || playlist.isEmpty())
            return;
        resetPlayedFlags();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.application);
        this.mode = prefs.getInt("sKrMspmkr", 0);
        int selectedMode = this.mode;
        if (index == -1) {
            if (selectedMode == 1) {
                index = MediaInfoUtils.randomIndex(playlist);
            } else {
                index = 0;
            }
        }
        releasePlayer();
        VideoPlayListBean bean = playlist.get(index);
        boolean randomized = bean.isAudio;
        setPlaylist(index, playlist, listName);
        this.randomized = false;
        this.speed = 10;
        this.sourceType = 0;
        startPlayback(bean);
        // The service starts after startPlayback, and the playing notice goes out before
        // preparation finishes.
        PlayerService.start(ctx);
        notifyState(STATE_PLAYING);
    }

    /**
     * Moves or adds the entry to the end, with the same return codes as insertAfterCurrent;
     * currentIndex is found again afterwards because removing an earlier copy shifts it.
     */
    public int appendToPlaylist(VideoPlayListBean bean) {
        if (bean == null || playlist == null)
            return 0;
        if (path != null && path.equals(bean.path))
            return 1;
        for (int i = 0; i < playlist.size(); ++i) {
            VideoPlayListBean old = playlist.get(i);
            if (old.path.equals(bean.path)) {
                playlist.remove(old);
                break;
            }
        }
        playlist.add(bean);
        updateCurrentIndex();
        return 1;
    }

    public void resetPlayedFlags() {
        if (playlist == null || playlist.isEmpty())
            return;

        for (VideoPlayListBean bean : playlist) {
            if (bean != null) {
                bean.playedFlag = -1;
            }
        }
    }

    /**
     * Returns whether a player existed. With reset, the player and effects are released; without
     * it, the player is only detached. Either way the service stops, listeners get onStopped, and
     * path, title, speed and playlist are cleared, so a later playNext returns false.
     */
    public boolean stop(Context context, boolean reset) {
        boolean playerCouldBeStarted = player != null;
        if (reset)
            releasePlayer();
        else {
            if (playerCouldBeStarted) {
                if (player instanceof IjkMediaPlayer)
                    ((IjkMediaPlayer) player).setOnCompletionListener(completionListener);
                else {
                    SystemPlayer systemPlayer = (SystemPlayer) player;
                    if (systemPlayer.completionListeners.contains(completionListener))
                        systemPlayer.completionListeners.remove(completionListener);
                }
            }
        }
        attachPlayer(null);
        PlayerService.stop(context);
        // Goes out after the player is detached; notifyState lets STATE_STOPPED through even then.
        notifyState(STATE_STOPPED);
        setPlaybackInfo(null, null, false, 10);
        setPlaylist(0, null, null);
        return playerCouldBeStarted;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public void resume() {
        if (player == null || player.isPlaying())
            return;
        player.start();
        notifyState(STATE_PLAYING);
    }

    /**
     * Returns true only when something was actually playing and got paused.
     */
    public boolean pause() {
        if (player == null || !player.isPlaying())
            return false;
        player.pause();
        notifyState(STATE_PAUSED);
        return true;
    }

    public static PlaybackManager getInstance() {
        if (instance == null) {
            synchronized (PlaybackManager.class) {
                if (instance == null) {
                    instance = new PlaybackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when it paused, and false when it started playback or there is no player.
     */
    public boolean togglePlayPause() {
        if (player == null)
            return false;
        if (player.isPlaying()) {
            player.pause();
            notifyState(STATE_PAUSED);
            return true;
        } else {
            player.start();
            notifyState(STATE_PLAYING);
            return false;
        }
    }

    /**
     * While playing, the next tick lines up with the next whole second of position: at 3400 ms it
     * waits 600 ms. Within a second of endPosition it waits exactly until endPosition so the loop
     * check fires on time, e.g. 700 ms at 19300 with end 20000. Otherwise the delay is 1000 or
     * 10000 ms by the playing flag.
     */
    public final void scheduleProgressUpdate() {
        int duration = (playing ? 1000 : 10000);
        if (player != null && player.isPlaying()) {
            long current = player.getCurrentPosition();
            int rest;
            if (!hasLoopRange() || (endPosition - current) >= 1000)
                rest = (current > 0 ? (int) ((1000 - current % 1000)) : duration);
            else {
                rest = (int) (endPosition - current);
            }
            duration = rest;
        }
        // Keeps at most one pending tick, however often this is called.
        handler.removeMessages(STATE_POSITION);

        if (activeListeners > 0 || hasLoopRange()) {
            handler.sendEmptyMessageDelayed(STATE_POSITION, duration);
        }
    }

    public final boolean hasLoopRange() {
        return seekPosition < endPosition;
    }

    public final void setPlaylist(int currentIndex, ArrayList<VideoPlayListBean> playlist, String listName) {
        this.playlist = playlist;
        this.listName = listName;
        this.currentIndex = currentIndex;
        this.openFailures = 0;
    }

    public final void setPlaybackInfo(String path, String title, boolean randomized, int speed) {
        this.title = title;
        this.path = path;
        this.randomized = randomized;
        this.speed = speed;
    }

    /**
     * Returns false without touching the current player when the index is out of range or the
     * entry fails FileUtils.existsAsType, so playNext can skip such entries.
     */
    public boolean playIndex(int index) {
        if (playlist == null || index < 0 || index >= playlist.size())
            return false;
        VideoPlayListBean bean = playlist.get(index);
        if (bean == null || bean.path == null || !FileUtils.existsAsType(bean.path, false))
            return false;
        releasePlayer();
        currentIndex = index;
        startPlayback(bean);
        notifyState(STATE_PLAYING);
        return true;
    }

    /**
     * Inserts from the last entry back, so each insert after the current one leaves the new
     * entries in their given order: [X,Y] into [A] with A current gives [A,X,Y]. The pair counts
     * queued audio entries first and queued other entries second.
     */
    public Pair<Integer, Integer> addAndCount(ArrayList<VideoPlayListBean> paths) {
        int added = 0, skipped = 0;
        if (paths == null || paths.size() == 0 || playlist == null)
            return new Pair<>(added, skipped);
        for (int i = paths.size() - 1; i >= 0; --i) {
            VideoPlayListBean bean = paths.get(i);
            if (insertAfterCurrent(bean) > 0) {
                if (bean.isAudio)
                    added++;
                else {
                    skipped++;
                }
            }
        }
        return new Pair<>(added, skipped);
    }

    /**
     * Stops the service and sets a wakeup alarm to start it again about one second later;
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent. Does nothing without a player.
     */
    public void stopWithAlarm(Context ctx) {
        if (player == null) return;
        ctx.stopService(new Intent(ctx, PlayerService.class));
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null)
            mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
                    PendingIntent.getService(ctx, 789, new Intent(ctx, PlayerService.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Null and duplicates are ignored, and the first listener that wants updates starts the tick
     * loop. wantsUpdates must return the same value here and in removeListener, or activeListeners
     * drifts.
     */
    public void addListener(StateListener listener) {

        if (listener == null || listeners.contains(listener))
            return;
        listeners.add(listener);
        if (listener.wantsUpdates())
            if ((++activeListeners) == 1) {
                scheduleProgressUpdate();
            }
    }

    public Pair<Integer, Integer> appendAllCounted(ArrayList<VideoPlayListBean> beans) {
        int added = 0, skipped = 0;
        if (beans == null || beans.size() == 0 || playlist == null)
            return new Pair<>(added, skipped);
        for (VideoPlayListBean bean : beans) {
            if (appendToPlaylist(bean) > 0) {
                if (bean.isAudio)
                    added++;
                else {
                    skipped++;
                }
            }
        }
        return new Pair<>(added, skipped);
    }

    public void removeListener(StateListener listener) {
        if (listeners.remove(listener)) {
            // When the last listener that wants updates leaves, ticks stop unless a loop range
            // still needs them.
            if (listener.wantsUpdates() && (--activeListeners) == 0) {
                if (!hasLoopRange())
                    handler.removeMessages(STATE_POSITION);
            }
        }
    }

    /**
     * Moves one queue entry from one position to another, as the queue sheet's drag does; the
     * entries between shift by one. currentIndex is left for the caller to find again by path.
     */
    public void moveTo(int from, int to) {
        if (playlist == null || from < 0 || to < 0 || from >= playlist.size() || to >= playlist.size() || from == to)
            return;
        // Example: [A,B,C,D] with moveTo(0, 2) gives [B,C,A,D].
        VideoPlayListBean bean = playlist.remove(from);
        playlist.add(to, bean);
    }

    public VideoPlayListBean getCurrentBean() {
        if (playlist != null && currentIndex >= 0 && currentIndex < playlist.size())
            return playlist.get(currentIndex);
        return null;
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    public interface ItemChangeListener {
        void onItemChanged(VideoPlayListBean bean);
    }

    public interface StateListener {
        void onPlaying();

        void onStopped();

        void onPaused();

        /**
         * notifyState always passes -1; listeners read the position themselves.
         */
        void onTick2(long time);

        boolean wantsUpdates();
    }
}
