/*
 * Each test puts four songs, a to d, on emulated storage, turns them into a play queue through
 * MediaUtils, and drives the PlaybackManager singleton with play, playNext and playPrevious, then
 * reads path, player and playlist. Time moves only when idle advances the main looper, so a song's
 * end or a scheduled decoder error fires at a known point. The repeat mode is written straight to
 * the default preferences before play. Because this instance registers on the default EventBus in
 * setUp, every ErrorEvent is collected into errors in the order it arrives.
 */
package app.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import app.playlist2.MediaUtils;
import app.playlist2.event.ErrorEvent;

import com.bridania.inplayer.bean.VideoPlayListBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import player.videoplayer.xdplayer.Device;

/** The play queue's rules: repeat modes at the ends, shuffle, songs that are gone or cannot play. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {

    /**
     * Songs a, b, c, d in that order; the indexes passed to play and files.get follow it.
     */
    private final List<File> files = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (String name : new String[] {"a", "b", "c", "d"}) {
            files.add(Songs.put("Music/" + name + ".mp3"));
        }
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onError(ErrorEvent event) {
        errors.add(event.track);
    }

    private ArrayList<VideoPlayListBean> queue() {
        ArrayList<com.bridania.xdplayer.content.MediaFileInfo> infos = new ArrayList<>();
        for (File file : files) {
            infos.add(MediaUtils.createFileInfo(file.getPath()));
        }
        // Built anew from the current file list on every call, so a test can play it several times
        // or take a sublist of it.
        return MediaUtils.toPlayListBeans(infos);
    }

    private static void repeatMode(int mode) {
        // commit rather than apply, so the mode is already stored when the next play call runs.
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit().putInt("sKrMspmkr", mode).commit();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then, such
        // as completion and error callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void inOrderTheLastSongEndsPlaybackAndRepeatListStartsOver() {
        PlaybackManager manager = PlaybackManager.getInstance();
        // Starts at index 3, the last song, in the default mode; one second past
        // Device.MEDIA_DURATION_MS lets it finish, after which player and playlist are expected to
        // be released.
        manager.play(Device.application(), queue(), "queue", 3);
        idle(Device.MEDIA_DURATION_MS + 1000);
        assertFalse(manager.isPlaying());
        assertNull(manager.player);
        assertNull(manager.playlist);

        repeatMode(3);
        // Under mode 3 the same ending is expected to wrap to a, and playPrevious from a to wrap
        // back to d.
        manager.play(Device.application(), queue(), "queue", 3);
        idle(Device.MEDIA_DURATION_MS + 1000);
        assertEquals(files.get(0).getPath(), manager.path);
        assertTrue(manager.isPlaying());
        assertTrue(manager.playPrevious());
        assertEquals(files.get(3).getPath(), manager.path);
    }

    @Test
    public void shufflePlaysEverySongOnceAndPreviousGoesBack() {
        repeatMode(1);
        PlaybackManager manager = PlaybackManager.getInstance();
        // Start index -1 under mode 1; whatever order is picked, four steps must reach four
        // distinct paths, so no song repeats before all have played.
        manager.play(Device.application(), queue(), "queue", -1);
        List<String> played = new ArrayList<>();
        played.add(manager.path);
        for (int i = 0; i < 3; i++) {
            assertTrue(manager.playNext());
            played.add(manager.path);
        }
        Set<String> distinct = new HashSet<>(played);
        assertEquals(played.toString(), 4, distinct.size());
        // Previous retraces the played history, played[3] back to played[2] and then played[1],
        // rather than making a new pick.
        assertTrue(manager.playPrevious());
        assertEquals(played.get(2), manager.path);
        assertTrue(manager.playPrevious());
        assertEquals(played.get(1), manager.path);
    }

    @Test
    public void aSongWhoseFileIsGoneIsSkipped() {
        PlaybackManager manager = PlaybackManager.getInstance();
        manager.play(Device.application(), queue(), "queue", 0);
        // b is deleted after the queue was built, so playNext from a must skip it to c, and
        // playPrevious from c must skip it back to a.
        assertTrue(files.get(1).delete());
        assertTrue(manager.playNext());
        assertEquals(files.get(2).getPath(), manager.path);
        assertTrue(manager.playPrevious());
        assertEquals(files.get(0).getPath(), manager.path);
    }

    private void cannotOpen(File file) {
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("unreadable"));
        ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + file.getPath()), new IOException("unreadable"));
    }

    @Test
    public void aSongThatCannotPlayOrCannotBeOpenedIsReportedAndTheNextPlays() {
        // The decoder gives up on b right after it starts, and can't open c at all.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(Device.MEDIA_DURATION_MS, 0);
        // The error fires 100 ms into b's playback, with 1 and -1004 passed as its what and extra
        // values.
        broken.scheduleErrorAtOffset(100, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files.get(1).getPath()), broken);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + files.get(1).getPath()), broken);
        cannotOpen(files.get(2));

        PlaybackManager manager = PlaybackManager.getInstance();
        // Starting at b: b fails after 100 ms and c cannot be opened, so after one second errors
        // holds b.mp3 then c.mp3, and d is playing.
        manager.play(Device.application(), queue(), "queue", 1);
        idle(1000);
        assertEquals(java.util.Arrays.asList("b.mp3", "c.mp3"), errors);
        assertEquals(files.get(3).getPath(), manager.path);
        assertTrue(manager.isPlaying());

        // Alone in its queue, it stops playback.
        ArrayList<VideoPlayListBean> alone = new ArrayList<>(queue().subList(1, 2));
        // A queue holding only b: its error is the third, and with nothing else left to play the
        // player is released.
        manager.play(Device.application(), alone, "queue", 0);
        idle(1000);
        assertEquals(3, errors.size());
        assertNull(manager.player);

        // A repeating queue where nothing can be opened stops instead of going round it.
        repeatMode(3);
        for (File file : files) {
            cannotOpen(file);
        }
        // No idle follows: with every file unopenable and repeat on, play itself is expected to
        // give up and clear player and playlist.
        manager.play(Device.application(), queue(), "queue", 0);
        assertNull(manager.player);
        assertNull(manager.playlist);
    }
}
