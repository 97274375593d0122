/*
 * Robolectric tests drive the music screens through a Device helper that launches intents, taps
 * views by their text and settles the main looper. They then check the shared PlaybackManager and
 * PlayListManager singletons, the default preferences, notifications and toasts. Most tests open
 * MusicPlayActivity with a VIEW intent for one of three songs in Music/Rock, so the queue built
 * from that folder holds alpha, bravo and charlie in that order, and Music/Jazz/other.mp3 stays
 * out of it. Time passes by idling the main looper, which lets song ends, sleep timers and
 * position updates fire. Every test runs with the DeviceEqualizer shadow.
 */
package com.bridania.xdplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.audio.player.PlaybackManager;
import app.audio.player.Songs;
import app.playlist2.EqualizerHelper;
import app.playlist2.EqualizerHolder;

import com.bridania.xdplayer.content.PlayListManager;
import com.bridania.xdplayer.service.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.DeviceEqualizer;
import player.videoplayer.xdplayer.R;

/** The now-playing screen, opened as another app opens an audio file, and the track picker of playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class MusicActivitiesTest {

    /**
     * Each test gets its own Device; the equalizer test also builds a second one after it calls
     * the application's onCreate again.
     */
    private final Device device = new Device();
    /**
     * The three songs share the Music/Rock folder, and that folder becomes the queue; setUp
     * recreates them before every test.
     */
    private File alpha, bravo, charlie;

    @Before
    public void setUp() throws Exception {
        // Songs.put returns the created File, and its getPath is the value PlaybackManager.path is
        // compared against.
        alpha = Songs.put("Music/Rock/alpha.mp3");
        bravo = Songs.put("Music/Rock/bravo.mp3");
        charlie = Songs.put("Music/Rock/charlie.mp3");
        // A song in another folder: a queue size of 3 shows that only the opened file's folder is
        // queued, while the playlist picker does offer this song.
        Songs.put("Music/Jazz/other.mp3");
    }

    /**
     * Grants storage first so the screen skips the permission prompt, then launches the view
     * intent; the result can be null, as it is for an intent without data.
     */
    private Activity open(File file) {
        Device.allowStorage();
        return device.launch(view(file));
    }

    /**
     * Builds the intent another app sends: ACTION_VIEW with a file: URI and the audio/mpeg type,
     * aimed at MusicPlayActivity by its class name.
     */
    private static Intent view(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg")
                .setClassName(Device.application(), MusicPlayActivity.class.getName());
    }

    /**
     * Stores a repeat mode under the preference key sKrMspmkr before a screen opens, and commit
     * writes it at once. In these tests 2 replays one song and 3 repeats the list. The sleep timer
     * tests set 3 so songs keep following each other and only the timer can stop them.
     */
    private static void repeatMode(int mode) {
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit().putInt("sKrMspmkr", mode).commit();
    }

    @Test
    public void viewIntentAsksForStorageThenQueuesTheFolderFromTheOpenedFile() {
        // Storage is not granted here, unlike in open(), so the launch shows the permission prompt
        // and the test taps Allow itself.
        device.launch(view(bravo));
        device.tap("Allow");
        Activity screen = device.top();

        PlaybackManager manager = PlaybackManager.getInstance();
        assertTrue(screen.getClass() + " " + device.texts(), screen instanceof MusicPlayActivity);
        // The queue holds only the three Music/Rock songs, and playback starts at the opened file,
        // not at the folder's first song.
        assertEquals(3, manager.playlist.size());
        assertEquals(bravo.getPath(), manager.path);
        assertTrue(manager.isPlaying());
        // device.texts() lists the text on screen and doubles as the failure message.
        assertTrue(device.texts().toString(), device.texts().contains("bravo.mp3"));
    }

    @Test
    public void pauseAndResume() {
        open(alpha);
        PlaybackManager manager = PlaybackManager.getInstance();
        assertTrue(manager.isPlaying());

        device.tap("Play/Pause");
        assertFalse(manager.isPlaying());
        // Idling five seconds while paused must leave the position unchanged, which shows the
        // player itself stopped and not only the button state.
        long paused = manager.player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused, manager.player.getCurrentPosition());

        device.tap("Play/Pause");
        assertTrue(manager.isPlaying());
        // Resuming keeps the same song.
        assertEquals(alpha.getPath(), manager.path);
    }

    @Test
    public void nextPreviousAndRepeatModes() {
        open(bravo);
        PlaybackManager manager = PlaybackManager.getInstance();
        device.tap("Next");
        assertEquals(charlie.getPath(), manager.path);
        assertTrue(device.texts().contains("charlie.mp3"));
        // In order mode the last song has no next one.
        device.tap("Next");
        assertEquals(charlie.getPath(), manager.path);
        // The refusal shows as a toast with the no_next_song string, and the path stays on
        // charlie.
        assertEquals(Device.application().getString(player.videoplayer.xdplayer.R.string.no_next_song), ShadowToast.getTextOfLatestToast());
        device.tap("Previous");
        assertEquals(bravo.getPath(), manager.path);

        // order -> shuffle -> repeat one -> repeat list
        device.tap("Repeat mode");
        // manager.mode counts the taps from order mode 0: it is 1 after one tap and 3 after three,
        // and the 3 is also written to the sKrMspmkr preference.
        assertEquals(1, manager.mode);
        device.tap("Repeat mode");
        device.tap("Repeat mode");
        assertEquals(3, manager.mode);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(Device.application()).getInt("sKrMspmkr", 0));
        // From bravo, the first Next goes to charlie and the second goes past the end of the list.
        device.tap("Next");
        device.tap("Next");
        // The list wraps round to the first song.
        assertEquals(alpha.getPath(), manager.path);
    }

    @Test
    public void songEndsAndTheNextPlaysRepeatOneReplays() {
        open(alpha);
        PlaybackManager manager = PlaybackManager.getInstance();
        // Idling one song length plus two seconds lets alpha end, and in order mode its completion
        // starts bravo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.MEDIA_DURATION_MS + 2000));
        assertEquals(bravo.getPath(), manager.path);
        assertTrue(manager.isPlaying());

        device.tap("Repeat mode");
        device.tap("Repeat mode");
        // Two taps from order mode give mode 2; after another full length the path is still bravo
        // and it is playing again.
        assertEquals(2, manager.mode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.MEDIA_DURATION_MS + 2000));
        assertEquals(bravo.getPath(), manager.path);
        assertTrue(manager.isPlaying());
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItEndsAlsoWithTheScreenGone() {
        repeatMode(3);
        MusicPlayActivity screen = (MusicPlayActivity) open(alpha);
        device.tap(Device.application().getString(R.string.sleep_timer_short));
        // timerPopup is read straight from the activity's field.
        PopupWindow popup = screen.timerPopup;
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.list);
        // Item 1 of the popup list is the 15 minute timer that the count and the later idles
        // check.
        list.performItemClick(list.getChildAt(1), 1, 1);
        device.settle();
        assertFalse(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After five seconds a 15 minute timer reads 14:55, so its text starts with 14:5.
        assertTrue(screen.timerCountView.getText().toString(), screen.timerCountView.getText().toString().startsWith("14:5"));

        // Leaving the screen destroys the activity, so the timer has to fire without it.
        device.tap("Navigate up");
        PlaybackManager manager = PlaybackManager.getInstance();
        // Fourteen minutes plus the five seconds already idled stay short of the timer's end, and
        // the next minute passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(manager.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        device.settle();
        assertFalse(manager.isPlaying());
        // Stopping releases the player, and PlayerService stops too.
        assertNull(manager.player);
        assertNull(device.service(PlayerService.class));
    }

    @Test
    public void sleepTimerAfterThisSongStopsWhenTheSongEnds() {
        repeatMode(3);
        MusicPlayActivity screen = (MusicPlayActivity) open(alpha);
        device.tap(Device.application().getString(R.string.sleep_timer_short));
        ListView list = screen.timerPopup.getContentView().findViewById(R.id.list);
        // Item 5 is the after-this-song choice, and it also shows the count view.
        list.performItemClick(list.getChildAt(5), 5, 5);
        device.settle();
        assertEquals(View.VISIBLE, screen.timerCountView.getVisibility());

        // One song length plus a second lets alpha end; even with repeat list set, the timer stops
        // before bravo starts and clears both the player and the path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.MEDIA_DURATION_MS + 1000));
        PlaybackManager manager = PlaybackManager.getInstance();
        assertFalse(manager.isPlaying());
        assertNull(manager.player);
        assertNull(manager.path);
    }

    @Test
    public void favouriteToggleIsSaved() {
        open(alpha);
        // Favourite adds the playing song's path to playlistPaths, and a second tap takes it out.
        device.tap("Favourite");
        assertTrue(PlayListManager.getInstance().playlistPaths.contains(alpha.getPath()));

        // A new process reads it back from the database.
        PlayListManager.instance = null;
        // ensureLoaded makes the fresh instance read the saved paths before the check.
        PlayListManager.getInstance().ensureLoaded();
        assertTrue(PlayListManager.getInstance().playlistPaths.contains(alpha.getPath()));

        device.tap("Favourite");
        PlayListManager.instance = null;
        PlayListManager.getInstance().ensureLoaded();
        // A fresh instance must no longer find the path, so the removal was saved as well.
        assertFalse(PlayListManager.getInstance().playlistPaths.contains(alpha.getPath()));
    }

    @Test
    public void queueSheetPlaysRemovesAndReorders() {
        open(alpha);
        PlaybackManager manager = PlaybackManager.getInstance();
        // The Queue sheet lists every song of the queue.
        device.tap("Queue");
        assertTrue(device.texts().toString(), device.texts().containsAll(java.util.Arrays.asList("alpha.mp3", "bravo.mp3", "charlie.mp3")));

        // Tapping a row plays that song.
        device.tap("charlie.mp3");
        assertEquals(charlie.getPath(), manager.path);

        // Remove bravo: the queue drops it and the playing song stays.
        View list = device.window().findViewById(R.id.play_recycle_list);
        View bravoRow = rowOf((RecyclerView) list, "bravo.mp3");
        // The close button on bravo's row removes it from the queue.
        bravoRow.findViewById(R.id.music_item_close).performClick();
        device.settle();
        assertEquals(2, manager.playlist.size());
        assertEquals(charlie.getPath(), manager.path);
        // With bravo gone from index 1, charlie moves from index 2 to index 1, and currentIndex
        // follows it so the same song keeps playing.
        assertEquals(1, manager.currentIndex);
        assertFalse(device.texts().contains("bravo.mp3"));

        // Drag alpha by its handle below charlie.
        RecyclerView recycler = (RecyclerView) device.window().findViewById(R.id.play_recycle_list);
        View handle = rowOf(recycler, "alpha.mp3").findViewById(R.id.drag_handle);
        // The drop point is ten pixels below charlie's bottom edge, so the drag ends past that
        // row.
        drag(recycler, handle, rowOf(recycler, "charlie.mp3").getBottom() + 10);
        assertEquals(charlie.getPath(), manager.playlist.get(0).path);
        assertEquals(alpha.getPath(), manager.playlist.get(1).path);
        // charlie, still playing, is now first, and currentIndex follows it to 0.
        assertEquals(0, manager.currentIndex);
    }

    /**
     * Searches the list's laid-out children by their music_name text and fails the test with an
     * AssertionError when no row matches; rows that are not laid out are never searched.
     */
    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_name);
            if (name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Presses the handle, moves the finger down to y (in the list) and lets go. */
    private void drag(RecyclerView list, View handle, int toY) {
        int[] inList = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(inList);
        handle.getLocationInWindow(at);
        // Window coordinates of the handle minus the list's origin give the handle's centre inside
        // the list, which is what the list's dispatchTouchEvent expects; for example, a handle at
        // window y 400 that is 40 high, in a list at y 100, gives y = 320.
        float x = at[0] - inList[0] + handle.getWidth() / 2f;
        float y = at[1] - inList[1] + handle.getHeight() / 2f;
        // All events share this down time, and each move adds 16 ms to the event time.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves in 10 pixel steps from the handle's centre towards toY, idling 16 ms after each so
        // the list handles every move; if toY is not below y, no move is sent.
        for (float step = y; step < toY; step += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 16, MotionEvent.ACTION_MOVE, x, step, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The up event lands exactly at toY.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 16, MotionEvent.ACTION_UP, x, toY, 0));
        device.settle();
    }

    @Test
    public void equalizerOnOffAndPresetOnThePlayingSession() {
        open(alpha);
        // Equalizer opens EqualizerActivity above the now-playing screen.
        device.tap("Equalizer");
        EqualizerActivity screen = (EqualizerActivity) device.top();
        // The equalizer is checked on the playing player's audio session, which must be nonzero.
        int session = PlaybackManager.getInstance().player.getAudioSessionId();
        assertTrue(session != 0);
        // EqualizerHelper.equalizer holds the current holder, and its equalizer starts enabled.
        assertTrue(EqualizerHelper.equalizer.equalizer.getEnabled());

        // Two clicks on the switch turn the live equalizer off and then on again, and each state
        // is checked.
        screen.enableSwitch.performClick();
        device.settle();
        assertFalse(EqualizerHelper.equalizer.equalizer.getEnabled());
        screen.enableSwitch.performClick();
        device.settle();
        assertTrue(EqualizerHelper.equalizer.equalizer.getEnabled());

        // Spinner position 2 is Classical and selects device preset 1, so spinner positions and
        // preset numbers differ by one here.
        assertEquals("Classical", screen.presetSpinner.getAdapter().getItem(2));
        screen.presetSpinner.setSelection(2);
        device.settle();
        assertEquals(1, EqualizerHelper.equalizer.equalizer.getCurrentPreset());
        assertLevels(DeviceEqualizer.PRESET_LEVELS[1]);

        // The next song's session gets the saved preset.
        EqualizerHolder first = EqualizerHelper.equalizer;
        // Closing the equalizer screen leaves the now-playing screen on top, where Next is tapped.
        device.top().finish();
        device.settle();
        device.tap("Next");
        assertEquals(bravo.getPath(), PlaybackManager.getInstance().path);

        // The new song gets a new holder, yet it comes up enabled with preset 1's levels.
        assertNotSame(first, EqualizerHelper.equalizer);
        assertTrue(EqualizerHelper.equalizer.equalizer.getEnabled());
        assertLevels(DeviceEqualizer.PRESET_LEVELS[1]);

        // After a restart of the app the saved preset is still what the next song gets.
        Device.application().onCreate();
        new Device().launch(view(charlie));
        assertEquals(charlie.getPath(), PlaybackManager.getInstance().path);
        assertLevels(DeviceEqualizer.PRESET_LEVELS[1]);
    }

    /**
     * Compares each band's level with the expected array from DeviceEqualizer.PRESET_LEVELS and
     * names the band in any failure; bands past the array's length are not checked.
     */
    private static void assertLevels(short[] expected) {
        for (short band = 0; band < expected.length; band++) {
            assertEquals("band " + band, expected[band], EqualizerHelper.equalizer.equalizer.getBandLevel(band));
        }
    }

    @Test
    public void pickTracksForANewPlaylist() {
        // As the playlists tab opens it after the user named a new playlist.
        Device.allowStorage();
        // Only a playlist_name extra is given, which is the case of a new playlist.
        MusicSelectActivity picker = (MusicSelectActivity) device.launch(new Intent(Device.application(), MusicSelectActivity.class)
                .putExtra("playlist_name", "Road trip"));
        // All songs are offered, other.mp3 from another folder included.
        assertTrue(device.texts().toString(), device.texts().containsAll(java.util.Arrays.asList("alpha.mp3", "charlie.mp3", "other.mp3")));
        device.tap("charlie.mp3");
        device.tap("alpha.mp3");
        // The title counts the selection through the n_selected string.
        assertEquals(picker.getString(R.string.n_selected, 2), picker.getSupportActionBar().getTitle());
        // Confirm is run through the toolbar menu by its id.
        picker.toolbar.getMenu().performIdentifierAction(R.id.confirm, 0);
        device.settle();

        assertTrue(picker.isFinishing());
        // The picker finishes with result code 4369.
        assertEquals(4369, shadowOf(picker).getResultCode());
        // Clearing the singleton makes the lookup read the saved playlists again.
        PlayListManager.instance = null;
        PlayListManager.PlayListBean roadTrip = null;
        // The loop keeps the last playlist named Road trip; roadTrip stays null if none was saved.
        for (PlayListManager.PlayListBean list : PlayListManager.getInstance().getPlayLists()) {
            if ("Road trip".equals(list.name)) {
                roadTrip = list;
            }
        }
        java.util.List<String> paths = new java.util.ArrayList<>();
        // loadVideos returns VideoPlayListBean rows, and their paths are collected in the order
        // they come back.
        for (com.bridania.inplayer.bean.VideoPlayListBean song : PlayListManager.getInstance().loadVideos(roadTrip)) {
            paths.add(song.path);
        }
        // In the order picked.
        assertEquals(java.util.Arrays.asList(charlie.getPath(), alpha.getPath()), paths);

        // Adding to it later, as its page does: the songs it has are not offered again.
        picker = (MusicSelectActivity) device.launch(new Intent(Device.application(), MusicSelectActivity.class)
                .putExtra("playListData", roadTrip)
                .putParcelableArrayListExtra("curData", PlayListManager.getInstance().loadVideos(roadTrip)));
        // With the playListData and curData extras, songs already in the list are hidden.
        assertFalse(device.texts().contains("alpha.mp3"));
        assertFalse(device.texts().contains("charlie.mp3"));
        device.tap("bravo.mp3");
        picker.toolbar.getMenu().performIdentifierAction(R.id.confirm, 0);
        device.settle();
        // bravo is added to the two songs already there, making 3.
        assertEquals(3, PlayListManager.getInstance().loadVideos(roadTrip).size());
    }

    @Test
    public void viewIntentWithoutAFileClosesWithAMessage() {
        Device.allowStorage();
        // A VIEW intent that carries no data.
        Activity screen = device.launch(new Intent(Intent.ACTION_VIEW)
                .setClassName(Device.application(), MusicPlayActivity.class.getName()));
        // No activity comes back from the launch, the small_problem toast shows and no player is
        // created.
        assertNull(screen);
        assertEquals(Device.application().getString(R.string.small_problem), ShadowToast.getTextOfLatestToast());
        assertNull(PlaybackManager.getInstance().player);
    }

    @Test
    public void backgroundPlaybackKeepsItsNotification() throws Exception {
        // Opening a song starts PlayerService, whose notification under NOTIFICATION_ID is titled
        // with the song's file name.
        MusicPlayActivity screen = (MusicPlayActivity) open(alpha);
        PlayerService service = device.service(PlayerService.class);
        assertTrue(service != null);
        NotificationManager notifications = (NotificationManager) Device.application().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(PlayerService.NOTIFICATION_ID);
        assertEquals("alpha.mp3", shadowOf(shown).getContentTitle().toString());

        // The screen goes away; the song plays on and the next one follows.
        device.tap("Navigate up");
        // Navigate up destroys the screen while the service keeps playback going.
        assertTrue(screen.isDestroyed());
        // After alpha's length plus two seconds bravo plays, and the notification title changes to
        // bravo.mp3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.MEDIA_DURATION_MS + 2000));
        device.settle();
        PlaybackManager manager = PlaybackManager.getInstance();
        assertEquals(bravo.getPath(), manager.path);
        assertTrue(manager.isPlaying());
        assertTrue(device.service(PlayerService.class) != null);
        shown = shadowOf(notifications).getNotification(PlayerService.NOTIFICATION_ID);
        assertEquals("bravo.mp3", shadowOf(shown).getContentTitle().toString());

        // The notification's buttons: next, then close.
        service.actionIntent(PlayerService.ACTION_NEXT, 3).send();
        device.settle();
        assertEquals(charlie.getPath(), manager.path);
        // Stop ends playback, stops the service and removes the notification.
        service.actionIntent(PlayerService.ACTION_STOP, 4).send();
        device.settle();
        assertFalse(manager.isPlaying());
        assertNull(device.service(PlayerService.class));
        assertNull(shadowOf(notifications).getNotification(PlayerService.NOTIFICATION_ID));
    }
}
