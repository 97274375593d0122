/*
 * Robolectric tests that use the playlists tab as a user would, after setUp writes four 64 KiB
 * media files and a saved playback position for Clip.mp4, then launches the app and taps
 * "Playlist". create() builds a playlist through the name dialog and the track picker. The tests
 * then open the detail, play, favourite, rename, copy, delete and queue through the rows' "More"
 * sheets. Results are checked on screen and in PlayListManager: playlist() finds a playlist by
 * name, and paths() lists the file names of its items. Some tests set PlayListManager.instance to
 * null so the lookups that follow go through a new manager instance.
 */
package app.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.bridania.xdplayer.content.PlayListManager;
import com.bridania.xdplayer.content.RecentMediaStorage;
import com.bridania.xdplayer.service.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.player.PlaybackManager;
import app.player.page.DialogHost;
import app.storage.MediaStore2;
import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

/**
 * The playlists tab as a user runs it: the app started from the launcher (storage allowed before),
 * the Playlist tab tapped, then the tab's dialogs and sheets, the track picker, the playlist detail
 * and playback. Two songs and two videos lie on the emulated external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {

    /**
     * Created in setUp only after the files and the saved record exist, so the launch sees them.
     */
    private Device device;

    @Before
    public void setUp() throws IOException {
        // storage was allowed at an earlier start
        Device.allowStorage();
        File root = Environment.getExternalStorageDirectory();
        // Two songs and two videos, so the picker has entries in both its songs and videos tabs.
        Device.media(new File(root, "Music/Alpha.mp3"), 64 * 1024);
        Device.media(new File(root, "Music/Beta.mp3"), 64 * 1024);
        Device.media(new File(root, "Movies/Clip.mp4"), 64 * 1024);
        Device.media(new File(root, "Movies/Reel.mp4"), 64 * 1024);
        // the video was watched up to 0:20 at an earlier start
        RecentMediaStorage.DBBean seen = new RecentMediaStorage.DBBean();
        seen.path = new File(root, "Movies/Clip.mp4").getPath();
        seen.duration = Device.MEDIA_DURATION_MS;
        // 20_000 ms is 0:20; the player test expects this value back as the "seenTime" extra.
        seen.lastPosition = 20_000;
        new RecentMediaStorage(Device.application()).save(seen);
        device = new Device();
        device.launchApp();
        // Every test starts on the playlists tab.
        device.tap("Playlist");
    }

    /** Types into the edit field of the top window, as the keyboard would. */
    private void type(String text) {
        ((EditText) Device.first(device.window(), view -> view instanceof EditText)).setText(text);
        // Lets listeners on the text change run, such as the one that enables a dialog button,
        // before the test checks them.
        device.settle();
    }

    /** Taps the "More" button of the list row that shows the text. */
    private void more(String rowText) {
        // String.valueOf turns a missing description into "null", so only a view described as
        // "More" matches.
        View button = Device.first(row(rowText), view -> "More".contentEquals(String.valueOf(view.getContentDescription())));
        // performClick() is true only when a click listener handled the click.
        assertTrue("no More button in the row of " + rowText, button != null && button.performClick());
        device.settle();
    }

    /** The list row that shows the text. */
    private View row(String text) {
        View row = Device.first(device.window(), view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
        // Climbs from the first matching TextView in the window up to the direct child of the
        // RecyclerView, which is the row itself.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static PlayListManager.PlayListBean playlist(String name) {
        // Calls getInstance() on each lookup, so it uses the new instance after a test clears the
        // old one; it returns null when no playlist has the name.
        for (PlayListManager.PlayListBean bean : PlayListManager.getInstance().getPlayLists()) {
            if (name.equals(bean.name)) {
                return bean;
            }
        }
        return null;
    }

    private static List<String> paths(PlayListManager.PlayListBean bean) {
        List<String> out = new ArrayList<>();
        for (VideoPlayListBean item : PlayListManager.getInstance().loadVideos(bean)) {
            // Keeps only the file name, so checks do not depend on the storage root.
            out.add(new File(item.path).getName());
        }
        return out;
    }

    /** Creates a playlist from the tab: name dialog, then the picker's songs and videos tabs. */
    private void create(String name, String... picks) {
        device.tap("Create playlist");
        type(name);
        device.tap("Create");
        // A pick may be the "Video" tab label, which switches the picker before the video names
        // are tapped.
        for (String pick : picks) {
            device.tap(pick);
        }
        device.tap("OK");
    }

    @Test
    public void createPlaylistWithSongsAndVideos() {
        create("Road trip", "Alpha.mp3", "Video", "Clip.mp4");
        // The items keep the order in which they were picked.
        assertEquals(Arrays.asList("Alpha.mp3", "Clip.mp4"), paths(playlist("Road trip")));
        List<String> shown = device.texts();
        // The count includes the built-in "My favorite" playlist, so one new playlist shows "2
        // playlists".
        assertTrue(shown.toString(), shown.contains("Road trip") && shown.contains("2 playlists"));
    }

    @Test
    public void openPlaylistAndPlaySongThenFavouriteIt() throws Exception {
        create("Songs", "Alpha.mp3", "Beta.mp3");
        device.tap("Songs");
        device.tap("Beta.mp3");
        PlaybackManager manager = PlaybackManager.getInstance();
        assertTrue(manager.path, manager.path.endsWith("Beta.mp3"));
        assertTrue(manager.isPlaying());
        // Playing from a playlist queues only that playlist's two songs.
        assertEquals(2, manager.playlist.size());

        // Favourite on the now-playing screen goes to My favorite, not into the playing playlist.
        NotificationManager notifications = (NotificationManager) Device.application().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(PlayerService.NOTIFICATION_ID).contentIntent.send();
        device.settle();
        device.tap("Favourite");
        PlayListManager.PlayListBean favorites = null;
        for (PlayListManager.PlayListBean bean : PlayListManager.getInstance().getPlayLists()) {
            // The favourites list is found as the playlist for which isDefault() is true.
            favorites = bean.isDefault() ? bean : favorites;
        }
        assertEquals(Arrays.asList("Beta.mp3"), paths(favorites));
        assertEquals(Arrays.asList("Alpha.mp3", "Beta.mp3"), paths(playlist("Songs")));
        device.tap("Favourite");
        // A second tap removes the song from the favourites again, while "Songs" keeps both songs.
        assertEquals(new ArrayList<String>(), paths(favorites));
        assertEquals(Arrays.asList("Alpha.mp3", "Beta.mp3"), paths(playlist("Songs")));
    }

    @Test
    public void openVideoPlaylistPlaysInThePlayer() {
        create("Films", "Video", "Clip.mp4");
        device.tap("Films");
        device.tap("Clip.mp4");
        Activity player = device.top();
        assertTrue(player.toString(), player instanceof PlayerActivity);
        assertTrue(player.getIntent().getStringExtra("path").endsWith("Movies/Clip.mp4"));
        assertEquals(1, player.getIntent().getParcelableArrayListExtra("playList").size());
        // seenTime comes from the record saved in setUp, so the video resumes at 0:20.
        assertEquals("it goes on where it was left", 20_000, player.getIntent().getLongExtra("seenTime", 0));
    }

    @Test
    public void theNextVideoOfAPlaylistKeepsItsOwnRecord() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/Clip.mp4");
        create("Films", "Video", "Clip.mp4", "Reel.mp4");
        device.tap("Films");
        device.tap("Clip.mp4");
        PlayerActivity player = device.top(PlayerActivity.class);
        device.settle();
        // Moves the player to Reel.mp4 before leaving, so both videos should have a record.
        player.dialogHost.playNext();
        device.settle();
        player.onBackPressed();
        device.settle();
        // Waits for an empty task on DialogHost.STORAGE_EXECUTOR before the records are read.
        DialogHost.STORAGE_EXECUTOR.submit(() -> { }).get();
        RecentMediaStorage records = new RecentMediaStorage(Device.application());
        // Clip's record must not fall below its earlier 20_000 ms, and Reel must get a position of
        // its own.
        assertTrue(records.findByPath(clip.getPath()).lastPosition >= 20_000);
        assertTrue(records.findByPath(new File(clip.getParentFile(), "Reel.mp4").getPath()).lastPosition > 0);
    }

    @Test
    public void removeAnItemFromTheDetail() {
        create("Songs", "Alpha.mp3", "Beta.mp3");
        device.tap("Songs");
        more("Alpha.mp3");
        device.tap("Remove from playlist");
        assertFalse(device.texts().contains("Alpha.mp3"));
        assertEquals(Arrays.asList("Beta.mp3"), paths(playlist("Songs")));
        // back on the tab the row counts one song
        device.top().onBackPressed();
        device.settle();
        // The tab's row count follows the removal, from two songs to one.
        assertTrue(device.texts().contains("1 song"));
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void renameRefusesAnEmptyName() {
        create("Songs", "Alpha.mp3");
        more("My favorite");
        // The "My favorite" sheet offers no Rename; the sheet is dismissed before the next one
        // opens.
        assertFalse("the favourites are never renamed", device.texts().contains("Rename"));
        ShadowDialog.getLatestDialog().dismiss();
        more("Songs");
        device.tap("Rename");
        Button rename = dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // The confirm button stays disabled while the name is unchanged or empty.
        assertFalse("the name as it is", rename.isEnabled());
        type("");
        assertFalse("an empty name", rename.isEnabled());
        type("Evening");
        assertTrue(rename.isEnabled());
        rename.performClick();
        device.settle();
        assertTrue(device.texts().toString(), device.texts().contains("Evening"));
        // Clearing the instance makes the lookups below go through a new manager rather than the
        // one the screens used.
        PlayListManager.instance = null;
        assertEquals(null, playlist("Songs"));
        assertEquals(Arrays.asList("Alpha.mp3"), paths(playlist("Evening")));
    }

    @Test
    public void copyIntoAnotherPlaylistAndIntoANewOne() {
        create("Mix", "Alpha.mp3", "Beta.mp3");
        create("Best", "Beta.mp3");
        more("Mix");
        device.tap("Add to playlist");
        device.tap("Best");
        // Best already held Beta, so only Alpha is appended: [Beta, Alpha].
        assertEquals("what is there is not added twice", Arrays.asList("Beta.mp3", "Alpha.mp3"), paths(playlist("Best")));

        more("Mix");
        device.tap("Add to playlist");
        // Choosing "Create playlist" in the copy dialog creates a playlist that gets all of Mix's
        // items, in order.
        device.tap("Create playlist");
        type("Mix copy");
        device.tap("Create");
        assertTrue(device.texts().contains("Mix copy"));
        assertEquals(Arrays.asList("Alpha.mp3", "Beta.mp3"), paths(playlist("Mix copy")));
    }

    @Test
    public void deleteAPlaylist() {
        create("Old", "Alpha.mp3", "Beta.mp3");
        // The id is taken before the delete, so the item table can be queried for it afterwards.
        int id = playlist("Old").id;
        more("My favorite");
        assertFalse("the favourites are never deleted", device.texts().contains("Delete"));
        ShadowDialog.getLatestDialog().dismiss();
        more("Old");
        device.tap("Delete");
        device.tap("Delete");
        assertFalse(device.texts().contains("Old"));
        assertTrue(device.texts().contains("1 playlist"));
        PlayListManager.instance = null;
        assertEquals(null, playlist("Old"));
        // Reads the "pdata" table directly; rows whose pid equals the deleted playlist's id would
        // be its items.
        Cursor rows = PlayListManager.getInstance().database.helper.getReadableDatabase()
                .query("pdata", null, "pid=?", new String[]{String.valueOf(id)}, null, null, null);
        assertEquals("its items went with it", 0, rows.getCount());
        rows.close();
    }

    @Test
    public void shuffleAPlaylist() {
        create("Songs", "Alpha.mp3", "Beta.mp3");
        more("Songs");
        device.tap("Shuffle play");
        PlaybackManager manager = PlaybackManager.getInstance();
        assertTrue(manager.isPlaying());
        assertEquals(2, manager.playlist.size());
        // The message names mode 1 as shuffle.
        assertEquals("shuffle", 1, manager.mode);
        // The playlist being played is recorded in MediaStore2.currentPlayListId.
        assertEquals(playlist("Songs").id, MediaStore2.currentPlayListId);
    }

    @Test
    public void addASongFromTheMusicList() {
        create("Songs", "Alpha.mp3");
        device.tap("Music");
        more("Beta.mp3");
        device.tap("Add to playlist");
        device.tap("Songs");
        // Back on the playlists tab, the row counts the song added from the music list.
        device.tap("Playlist");
        assertTrue(device.texts().contains("2 songs"));
        assertEquals(Arrays.asList("Alpha.mp3", "Beta.mp3"), paths(playlist("Songs")));
    }

    @Test
    public void detailAddsThroughThePickerAndCopiesASelectionToANewPlaylist() {
        create("Mix", "Alpha.mp3");
        device.tap("Mix");
        device.tap("Add");
        device.tap("Beta.mp3");
        device.tap("OK");
        assertTrue(device.texts().toString(), device.texts().contains("Beta.mp3"));
        assertEquals(Arrays.asList("Alpha.mp3", "Beta.mp3"), paths(playlist("Mix")));

        // The long press starts a selection holding Beta, and the detail's toolbar action copies
        // only that selection.
        row("Beta.mp3").performLongClick();
        device.settle();
        PlayListDetailFragment detail = (PlayListDetailFragment) ((FragmentActivity) device.top())
                .getSupportFragmentManager().findFragmentById(R.id.body);
        detail.toolbar.getMenu().performIdentifierAction(R.id.add_to_playlist, 0);
        device.settle();
        device.tap("Create playlist");
        type("Pick");
        device.tap("Create");
        assertEquals(Arrays.asList("Beta.mp3"), paths(playlist("Pick")));
    }

    @Test
    public void leavingThePickerCreatesNothing() {
        device.tap("Create playlist");
        Button create = dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // The create button is disabled until a name is typed.
        assertFalse("no name yet", create.isEnabled());
        type("Unsaved");
        device.tap("Create");
        // Backing out of the picker drops the named playlist, leaving only "My favorite".
        device.top().onBackPressed();
        device.settle();
        assertEquals(null, playlist("Unsaved"));
        assertTrue(device.texts().toString(), device.texts().contains("1 playlist"));
    }

    @Test
    public void queueAndPlayNextFromTheSheet() {
        create("Songs", "Alpha.mp3", "Beta.mp3");
        create("Films", "Video", "Clip.mp4");
        device.tap("Songs");
        device.tap("Alpha.mp3");
        device.top().onBackPressed();
        device.settle();
        PlaybackManager manager = PlaybackManager.getInstance();

        more("Films");
        device.tap("Add to queue");
        // "Add to queue" appends Films' one video after the playing list: [Alpha, Beta, Clip].
        assertEquals(Arrays.asList("Alpha.mp3", "Beta.mp3", "Clip.mp4"), names(manager.playlist));
        more("Films");
        device.tap("Play next");
        // "Play next" moves Clip right after the playing Alpha: [Alpha, Clip, Beta]. The size
        // stays 3, so Clip is moved rather than added twice.
        assertEquals(Arrays.asList("Alpha.mp3", "Clip.mp4", "Beta.mp3"), names(manager.playlist));
        assertTrue(manager.path.endsWith("Alpha.mp3"));
    }

    private static List<String> names(List<VideoPlayListBean> items) {
        // Same naming as paths(), but for a list that is already loaded, such as the playback
        // queue.
        List<String> out = new ArrayList<>();
        for (VideoPlayListBean item : items) {
            out.add(new File(item.path).getName());
        }
        return out;
    }
}

