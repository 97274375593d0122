/*
 * Robolectric tests for the music tab of the main screen, run against four songs that setUp
 * creates in three folders: two in Rock, one in Jazz and one in Podcasts. openMusicTab launches
 * FileExplorerActivity and taps "Music"; tabs() then finds the tab's fragment, and the helpers
 * read or tap rows in its songs and folders lists. The tests check playback state through the
 * PlaybackManager singleton, the song order that the sort keeps, select mode, deletion, search
 * with its history, and hiding a folder. Each check comes after device.settle() or a tap, so the
 * posted UI work has run before it.
 */
package app.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.player.PlaybackManager;
import app.audio.player.Songs;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.MusicPlayActivity;
import com.bridania.xdplayer.service.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

/** The music tab of the main screen: songs and folders over one scan, their menus and search. */
@RunWith(RobolectricTestRunner.class)
public class MusicTabsTest {

    /**
     * A new Device for each test, since JUnit makes a fresh instance per test method.
     */
    private final Device device = new Device();
    /**
     * Set by openMusicTab; tabs() and menu() read it, so those helpers need that call first.
     */
    private FileExplorerActivity explorer;
    private File alpha, bravo, charlie, delta;

    @Before
    public void setUp() throws Exception {
        // Two songs share Rock, so its folder row counts 2 until one is deleted or the folder is
        // hidden.
        alpha = Songs.put("Music/Rock/alpha.mp3");
        bravo = Songs.put("Music/Rock/bravo.mp3");
        charlie = Songs.put("Music/Jazz/charlie.mp3");
        delta = Songs.put("Podcasts/delta.mp3");
    }

    /** The main screen as the splash screen opens it, with storage allowed, on the music tab. */
    private MusicTabsFragment openMusicTab() {
        // Storage is allowed before the launch, so the scan can see the files created in setUp.
        Device.allowStorage();
        explorer = (FileExplorerActivity) device.launch(new Intent(Device.application(), FileExplorerActivity.class));
        device.tap("Music");
        return tabs();
    }

    private MusicTabsFragment tabs() {
        // Searches every fragment the activity holds, because the tab is not looked up by
        // container id; it fails with an AssertionError when none is present.
        for (Fragment fragment : explorer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicTabsFragment) {
                return (MusicTabsFragment) fragment;
            }
        }
        throw new AssertionError("no music tab");
    }

    private List<String> songNames() {
        RecyclerView list = tabs().songsFragment.recyclerView;
        List<String> names = new ArrayList<>();
        // Reads only the attached children, that is the rows laid out on screen; children without
        // a music_name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.music_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View row(RecyclerView list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(nameId);
            // contentEquals compares the String with the CharSequence from getText() by content,
            // whatever type the text span has.
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test at once, rather than handing a null to the caller.
        throw new AssertionError("no row " + name);
    }

    /** Opens a song's row menu and taps one of its entries. */
    private void songMenu(String song, String entry) {
        row(tabs().songsFragment.recyclerView, R.id.music_name, song).findViewById(R.id.more).performClick();
        // Lets the row menu appear before its entry is tapped.
        device.settle();
        device.tap(entry);
    }

    /** A tap on a toolbar menu entry. */
    private void menu(int id) {
        // Runs the handler of the toolbar item with that id as a tap would; flag 0 asks for no
        // extra menu behaviour.
        explorer.toolbar.getMenu().performIdentifierAction(id, 0);
        device.settle();
    }

    @Test
    public void listsSongsAndFolders() {
        openMusicTab();
        // The default order is ascending by file name.
        assertEquals(java.util.Arrays.asList("alpha.mp3", "bravo.mp3", "charlie.mp3", "delta.mp3"), songNames());
        // The shuffle label counts all four songs.
        assertTrue(device.texts().contains("Shuffle 4"));

        device.tap("Folders");
        RecyclerView folders = tabs().foldersFragment.getView().findViewById(R.id.recycler_view);
        View rock = row(folders, R.id.name, "Rock");
        assertEquals("2", ((TextView) rock.findViewById(R.id.count)).getText().toString());
        assertNotNull(row(folders, R.id.name, "Jazz"));
        assertNotNull(row(folders, R.id.name, "Podcasts"));
    }

    @Test
    public void tapSongPlaysTheListFromItAndTheMiniPlayerShows() {
        openMusicTab();
        // The mini player's "playing" text is absent until something plays.
        assertFalse(device.texts().contains(Device.application().getString(R.string.music_playing)));
        device.tap("alpha.mp3");

        PlaybackManager manager = PlaybackManager.getInstance();
        assertEquals(alpha.getPath(), manager.path);
        // Tapping alpha queues the whole list of four and starts at index 0.
        assertEquals(4, manager.playlist.size());
        assertEquals(0, manager.currentIndex);
        assertTrue(manager.isPlaying());
        assertTrue(device.texts().contains(Device.application().getString(R.string.music_playing)));
        // The playing row shows the bar.
        View playing = row(tabs().songsFragment.recyclerView, R.id.music_name, "alpha.mp3");
        assertEquals(View.VISIBLE, playing.findViewById(R.id.barview).getVisibility());
    }

    @Test
    public void theNotificationOpensTheNowPlayingScreen() throws Exception {
        openMusicTab();
        device.tap("bravo.mp3");
        NotificationManager notifications = (NotificationManager) Device.application().getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's content intent is what a tap on the notification does.
        shadowOf(notifications).getNotification(PlayerService.NOTIFICATION_ID).contentIntent.send();
        device.settle();

        assertTrue(device.top() instanceof MusicPlayActivity);
        assertTrue(device.texts().contains("bravo.mp3"));
        device.tap("Play/Pause");
        // Pausing keeps the current path, so only isPlaying() changes.
        assertFalse(PlaybackManager.getInstance().isPlaying());
        assertEquals(bravo.getPath(), PlaybackManager.getInstance().path);
    }

    @Test
    public void playNextAndAddToQueue() {
        openMusicTab();
        // Queue: alpha (playing), bravo, charlie, delta.
        device.tap("alpha.mp3");
        PlaybackManager manager = PlaybackManager.getInstance();

        // Trace: the queue is [alpha, bravo, charlie, delta]; "Play next" on delta gives [alpha,
        // delta, bravo, charlie], and "Add to queue" on bravo gives [alpha, delta, charlie,
        // bravo]. The size stays 4, so songs already queued are moved rather than added again.
        songMenu("delta.mp3", "Play next");
        assertEquals(delta.getPath(), manager.playlist.get(1).path);
        songMenu("bravo.mp3", "Add to queue");
        assertEquals(bravo.getPath(), manager.playlist.get(manager.playlist.size() - 1).path);
        assertEquals(4, manager.playlist.size());
        assertEquals(alpha.getPath(), manager.path);
        assertEquals(0, manager.currentIndex);

        manager.playNext();
        // delta sits right after the current index, so playNext() goes to it.
        assertEquals(delta.getPath(), manager.path);
    }

    @Test
    public void sortByNameDescendingIsKept() {
        openMusicTab();
        menu(R.id.sort);
        // Picks the descending-by-name option by its string resource, then confirms with OK.
        device.tap(Device.application().getString(R.string.sort_by_name_toast_desc));
        device.tap("OK");
        assertEquals(java.util.Arrays.asList("delta.mp3", "charlie.mp3", "bravo.mp3", "alpha.mp3"), songNames());

        // The next start of the tab sorts the same way.
        device.tap("Video");
        // Leaving the tab and coming back rebuilds the list, which must still sort the same way.
        device.tap("Music");
        assertEquals(java.util.Arrays.asList("delta.mp3", "charlie.mp3", "bravo.mp3", "alpha.mp3"), songNames());
    }

    @Test
    public void selectModeQueuesAndDeletesTheChosenSongs() {
        openMusicTab();
        // charlie plays, which the select-mode Play next and Delete checks below depend on.
        device.tap("charlie.mp3");
        PlaybackManager manager = PlaybackManager.getInstance();

        // Back leaves select mode, not the app.
        menu(R.id.select);
        device.tap("bravo.mp3");
        explorer.onBackPressed();
        device.settle();
        // Back must close select mode; isFinishing() false shows the activity stayed.
        assertFalse(explorer.isFinishing());
        assertFalse(tabs().songsFragment.selectMode);

        menu(R.id.select);
        device.tap("alpha.mp3");
        device.tap("delta.mp3");
        assertEquals(Device.application().getString(R.string.n_selected, 2), explorer.getSupportActionBar().getTitle());
        // A long press on a chosen song keeps it chosen once.
        row(tabs().songsFragment.recyclerView, R.id.music_name, "alpha.mp3").performLongClick();
        device.settle();
        assertEquals(Device.application().getString(R.string.n_selected, 2), explorer.getSupportActionBar().getTitle());
        // Both selected songs are inserted after the current one in list order, and select mode
        // ends.
        menu(R.id.playNext);
        assertFalse(tabs().songsFragment.selectMode);
        // Play next keeps the list order: alpha, then delta, right after charlie.
        assertEquals(charlie.getPath(), manager.path);
        assertEquals(alpha.getPath(), manager.playlist.get(manager.currentIndex + 1).path);
        assertEquals(delta.getPath(), manager.playlist.get(manager.currentIndex + 2).path);

        menu(R.id.select);
        device.tap("bravo.mp3");
        device.tap("charlie.mp3");
        menu(R.id.delete);
        // The second "Delete" confirms in the dialog that the menu item opens.
        device.tap("Delete");
        assertFalse(bravo.exists());
        assertFalse(charlie.exists());
        assertEquals(java.util.Arrays.asList("alpha.mp3", "delta.mp3"), songNames());
        // The playing song was among them: playback stopped.
        assertFalse(manager.isPlaying());
    }

    @Test
    public void deleteASongFromItsMenu() {
        openMusicTab();
        device.tap("alpha.mp3");
        PlaybackManager manager = PlaybackManager.getInstance();
        songMenu("bravo.mp3", "Delete");
        // The song menu's Delete asks first, and this tap confirms.
        device.tap("Delete");

        assertFalse(bravo.exists());
        assertEquals(java.util.Arrays.asList("alpha.mp3", "charlie.mp3", "delta.mp3"), songNames());
        // The queue drops the deleted song while alpha stays current.
        assertEquals(3, manager.playlist.size());
        assertEquals(alpha.getPath(), manager.path);
        // The folders tab counts one song in Rock now.
        device.tap("Folders");
        View rock = row(tabs().foldersFragment.getView().findViewById(R.id.recycler_view), R.id.name, "Rock");
        // The folder count follows the deletion: Rock goes from 2 to 1.
        assertEquals("1", ((TextView) rock.findViewById(R.id.count)).getText().toString());
    }

    /** A tap on the row of a list (the list hears it as an item click). */
    private void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Song result rows use music_name, and search-history rows use history_title.
            TextView name = row.findViewById(R.id.music_name);
            if (name == null) {
                name = row.findViewById(R.id.history_title);
            }
            if (name != null && text.contentEquals(name.getText())) {
                // ListView children are only the visible rows, so the adapter position is the
                // first visible position plus the child index.
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick calls the list's item click listener as a real tap would.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                device.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + device.texts());
    }

    @Test
    public void searchPlaysAMatchAndKeepsTheQueryInHistory() {
        openMusicTab();
        menu(R.id.search);
        EditText box = device.window().findViewById(R.id.search_keyword);
        // The upper-case "RAV" finds "bravo.mp3", so the match ignores case.
        box.setText("RAV");
        device.settle();
        ListView results = device.window().findViewById(R.id.search_result);
        assertTrue(device.texts().contains("bravo.mp3"));
        assertFalse(device.texts().contains("alpha.mp3"));
        tapRow(results, "bravo.mp3");
        assertEquals(bravo.getPath(), PlaybackManager.getInstance().path);

        // The search's own back button returns to the Songs list without finishing the activity.
        device.window().findViewById(R.id.back_search).performClick();
        device.settle();
        assertFalse(explorer.isFinishing());
        assertTrue(device.texts().contains("Songs"));
        menu(R.id.search);
        results = device.window().findViewById(R.id.search_result);
        assertTrue(device.texts().toString(), device.texts().contains("RAV"));
        // Tapping the history entry puts the query back into the box and shows its results again.
        tapRow(results, "RAV");
        box = device.window().findViewById(R.id.search_keyword);
        assertEquals("RAV", box.getText().toString());
        assertTrue(device.texts().contains("bravo.mp3"));
    }

    @Test
    public void hideAFolder() {
        openMusicTab();
        device.tap("Folders");
        RecyclerView folders = tabs().foldersFragment.getView().findViewById(R.id.recycler_view);
        row(folders, R.id.name, "Rock").findViewById(R.id.more).performClick();
        device.settle();
        // Three taps: the menu's Hide, the confirming Hide, then OK.
        device.tap("Hide");
        device.tap("Hide");
        device.tap("OK");

        // Looked up again, because the list may be rebuilt after the folder is hidden.
        folders = tabs().foldersFragment.getView().findViewById(R.id.recycler_view);
        assertNotNull(row(folders, R.id.name, "Jazz"));
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView name = folders.getChildAt(i).findViewById(R.id.name);
            assertFalse(name != null && "Rock".contentEquals(name.getText()));
        }
        // A new scan leaves the folder out too.
        menu(R.id.refresh);
        // After a rescan only charlie and delta remain, so the hidden folder's songs stay out of
        // the list.
        assertEquals(java.util.Arrays.asList("charlie.mp3", "delta.mp3"), songNames());
    }
}
