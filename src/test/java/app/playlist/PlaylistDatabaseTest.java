/*
 * Exercises the playlist database through PlayListManager, PlaylistPicker, PlaylistSync and
 * PlaylistMigrationThread, with real files on Robolectric's external storage and the fake media
 * store from LibraryFixture. Each check that data survives a restart sets PlayListManager.instance
 * to null, so the next getInstance builds a new manager that reads from disk. The helpers
 * playlist, byName, video and song make lists and items; song and video write 2048-byte files so
 * the items' paths exist, since a missing file is dropped when its list is loaded. setUp clears
 * the media store rows before every test.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.PlayListManager;
import com.bridania.xdplayer.content.PlayListManager.PlayListBean;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.context.AppContext;
import app.playlist2.MediaInfoUtils;
import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

/**
 * plist.db as the app uses it: playlists made and filled from the add-to-playlist sheet, the
 * favourites (default) list, rename and copy, files that vanished, the copy kept on shared
 * storage, and the one-time move of the legacy playlist.db into it. Items come back in the order they were added; nothing reorders
 * them in the database (the play queue reorders its own copy).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    /**
     * The Music folder on external storage, made in setUp; song writes its files here, and the
     * legacy test builds a missing path from it.
     */
    private File music;

    @Before
    public void setUp() {
        // Registers the fake provider under the "media" authority with no rows, so each test
        // starts with an empty media store.
        LibraryFixture.mediaStore();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
    }

    @Test
    public void createFromTheSheetRefusesAnEmptyNameThenStoresTheItems() throws IOException {
        Activity activity = LibraryFixture.activity();
        VideoPlayListBean clip = video("clip.mp4");
        VideoPlayListBean song = song("song.mp3", 7);
        VideoPlayListBean song2 = song("song2.mp3", 8);
        // One video and two songs, so the stored counts can be told apart.
        new PlaylistPicker(activity).show(new ArrayList<>(Arrays.asList(clip, song, song2)));
        // the sheet: header, "Create playlist", then the favourites
        LibraryFixture.tap(ShadowDialog.getLatestDialog(), activity.getString(R.string.create_playlist));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.create_playlist);
        Button create = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button follows the name field: disabled while it is empty, enabled once
        // text is typed, and disabled again when it is cleared.
        assertFalse("an empty name cannot be created", create.isEnabled());
        name.setText("Road trip");
        assertTrue(create.isEnabled());
        name.setText("");
        assertFalse(create.isEnabled());
        name.setText("Road trip");
        create.performClick();
        // Idling runs the queued work, so the list is stored and the dialog dismissed before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // read back by a new manager, as after a restart
        PlayListManager.instance = null;
        // byName goes through getInstance, so after the reset above this reads from disk.
        PlayListBean list = byName("Road trip");
        assertNotNull(list);
        // videoCount holds the songs (2) and fileCount the videos (1), as the messages state;
        // coverPath is the path of the first item, the clip.
        assertEquals("songs", 2, list.videoCount);
        assertEquals("videos", 1, list.fileCount);
        assertEquals(clip.path, list.coverPath);
        // Items come back in the order they were added, with the audio fields artist and albumId
        // kept.
        ArrayList<VideoPlayListBean> items = PlayListManager.getInstance().loadVideos(list);
        assertEquals(3, items.size());
        assertEquals(clip.path, items.get(0).path);
        assertFalse(items.get(0).isAudio);
        assertEquals(song.path, items.get(1).path);
        assertTrue(items.get(1).isAudio);
        assertEquals("Artist", items.get(1).artist);
        assertEquals(7, items.get(1).albumId);
        // the sheet's row for it counts songs and videos apart
        new PlaylistPicker(activity).show(new ArrayList<>(Arrays.asList(clip)));
        shadowOf(Looper.getMainLooper()).idle();
        // Device.find returns null when no view shows this text, so this checks the row for the
        // new list reads "2 songs, 1 video".
        assertNotNull(Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2 songs, 1 video"));
    }

    @Test
    public void favouritesAreTheDefaultList() throws IOException {
        PlayListManager manager = PlayListManager.getInstance();
        List<PlayListBean> lists = manager.getPlayLists();
        // A new database holds only the default list, at index 0.
        assertEquals("a new database holds the favourites only", 1, lists.size());
        PlayListBean favourites = lists.get(0);
        assertTrue(favourites.isDefault());

        Activity activity = LibraryFixture.activity();
        VideoPlayListBean clip = video("fav.mp4");
        new PlaylistPicker(activity).show(new ArrayList<>(Arrays.asList(clip)));
        // Tapping the favourites row in the sheet adds the clip to the default list.
        LibraryFixture.tap(ShadowDialog.getLatestDialog(), activity.getString(R.string.my_favorite));
        assertTrue(manager.containsPath(favourites, clip.path));

        PlayListManager.instance = null;
        manager = PlayListManager.getInstance();
        favourites = manager.getPlayLists().get(0);
        assertTrue("the star survives a restart", manager.containsPath(favourites, clip.path));
        assertEquals(1, favourites.fileCount);

        ArrayList<VideoPlayListBean> items = manager.loadVideos(favourites);
        // A copy of the loaded items is passed, so the call removes every item of the list.
        manager.removeVideos(favourites, new ArrayList<>(items), new ArrayList<VideoPlayListBean>(), null);
        assertFalse(manager.containsPath(favourites, clip.path));
        PlayListManager.instance = null;
        manager = PlayListManager.getInstance();
        favourites = manager.getPlayLists().get(0);
        assertFalse(manager.containsPath(favourites, clip.path));
        // After emptying, a restart shows a count of 0 and no cover.
        assertEquals(0, favourites.fileCount);
        assertNull(favourites.coverPath);
    }

    @Test
    public void renameAndCopyKeepTheItemsAndSkipWhatIsThere() throws IOException {
        PlayListManager manager = PlayListManager.getInstance();
        // video("a.mp4") is called twice and rewrites the same file, so both lists hold the same
        // path.
        PlayListBean source = playlist("Mix", video("a.mp4"), song("b.mp3", 1));
        PlayListBean target = playlist("Best", video("a.mp4"));

        // rename, as the playlists tab does it: the name on the bean, the row saved again
        source.name = "Evening mix";
        // A rename stores the bean again under its existing id; the check below finds the old name
        // gone and the id unchanged.
        manager.database.savePlayList(source);
        // copy into another playlist, as its "add to playlist" row does: what is there is skipped
        PlayListManager.AddPlayListResult result = manager.addVideos(target, manager.loadVideos(source), true);
        assertEquals(1, result.total);
        assertEquals(1, result.videoCount);
        assertEquals(0, result.fileCount);

        PlayListManager.instance = null;
        assertNull(byName("Mix"));
        PlayListBean renamed = byName("Evening mix");
        assertEquals(source.id, renamed.id);
        assertEquals(2, PlayListManager.getInstance().loadVideos(renamed).size());
        PlayListBean copy = byName("Best");
        ArrayList<VideoPlayListBean> items = PlayListManager.getInstance().loadVideos(copy);
        assertEquals(2, items.size());
        // The copied song comes after a.mp4, the item that was already there.
        assertEquals("b.mp3", items.get(1).name);
        assertEquals(1, copy.videoCount);
        assertEquals(1, copy.fileCount);
    }

    @Test
    public void aFileThatIsGoneLeavesItsPlaylist() throws IOException {
        VideoPlayListBean gone = video("gone.mp4");
        VideoPlayListBean kept = song("kept.mp3", 3);
        PlayListBean list = playlist("Trip", gone, kept);
        // The file is deleted after it was added, as if removed outside the app.
        assertTrue(new File(gone.path).delete());

        PlayListManager.instance = null;
        list = byName("Trip");
        // Before the items are loaded, the stored row still names the deleted video as the cover.
        assertEquals(gone.path, list.coverPath);
        // Loading skips the missing file and returns only the song.
        ArrayList<VideoPlayListBean> items = PlayListManager.getInstance().loadVideos(list);
        assertEquals(1, items.size());
        assertEquals(kept.path, items.get(0).path);
        // the row went too, the counts and the cover follow
        PlayListManager.instance = null;
        // A second restart shows the pruned row: no videos, one song, and a cover taken from the
        // song's album 3.
        list = byName("Trip");
        assertEquals(0, list.fileCount);
        assertEquals(1, list.videoCount);
        assertEquals(MusicLibrary.albumArtUri(3), list.coverPath);
        assertEquals(1, PlayListManager.getInstance().loadVideos(list).size());
    }

    @Test
    public void theDatabaseIsKeptOnSharedStorageAndComesBackFromThere() throws Exception {
        // The write gives the database content to copy out.
        playlist("Kept", video("kept.mp4"));
        // after writes the main screen has plist.db copied out
        PlaylistSync.scheduleSync();
        ((ExecutorService) PlaylistSync.executor).submit(new Runnable() {
            // An empty task submitted after scheduleSync; the test waits up to 10 s for it as a
            // marker that the queued sync has run.
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
        // The copy now exists at the sync path, and the changed flag is cleared.
        assertTrue(new File(PlaylistSync.dbPath).isFile());
        assertFalse(PlaylistDao.changed.get());

        // the app's own copy is gone (a new install): the next start restores it
        PlayListManager.getInstance().database.helper.close();
        // The helper is closed before the app's file is deleted; delete returning true confirms
        // the file was there.
        assertTrue(AppContext.application.getDatabasePath("plist.db").delete());
        PlayListManager.instance = null;
        // The new manager finds no local file and must restore it from the shared copy.
        PlayListBean kept = byName("Kept");
        assertNotNull(kept);
        assertEquals(1, PlayListManager.getInstance().loadVideos(kept).size());
    }

    @Test
    public void legacyPlaylistsMoveIntoTheDatabase() throws Exception {
        // The song's own album id is 0; the media store row below, whose _data matches its path,
        // has album_id 4 in column 6, and the migration is expected to take that value.
        VideoPlayListBean one = song("one.mp3", 0);
        // known to the media store, which gives its album
        LibraryFixture.AudioStore.rows.add(new Object[]{21, one.path, "One", "Singer", 2, "First", 4,
                200_000L, 60_000L, 1, 1_600_000_000L});
        // Not in the media store, so it keeps what the migration can give it without an album.
        VideoPlayListBean two = song("two.mp3", 0);
        VideoPlayListBean loved = video("loved.mp4");
        File legacy = new File(app.utils.PreferenceUtils.getLegacyDir(), "playlist.db");
        legacy.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        // The legacy schema: table music_playlist, one row per list, with the file paths joined in
        // file_path.
        old.execSQL("create table music_playlist(_ID integer primary key autoincrement, list_id integer, list_name varchar(255), file_path text)");
        ContentValues row = new ContentValues();
        row.put("list_id", 1);
        row.put("list_name", "Old songs");
        // one row holds a whole list; a path whose file is gone is dropped
        row.put("file_path", one.path + ":" + music + "/missing.mp3:" + two.path);
        old.insert("music_playlist", null, row);
        old.close();
        // The legacy default list is a JSON array of paths stored in shared preferences.
        AppContext.application.getSharedPreferences(LegacyDefaultList.PREFS, 0).edit()
                .putString(LegacyDefaultList.KEY, "[\"" + loved.path + "\"]").commit();

        PlaylistMigrationThread thread = new PlaylistMigrationThread();
        thread.start();
        // The migration runs on its own thread; join waits up to 10 s, then the main looper runs
        // any work it posted.
        thread.join(10_000);
        shadowOf(Looper.getMainLooper()).idle();

        PlayListManager.instance = null;
        PlayListManager manager = PlayListManager.getInstance();
        PlayListBean list = byName("Old songs");
        ArrayList<VideoPlayListBean> items = manager.loadVideos(list);
        assertEquals(2, items.size());
        assertEquals(one.path, items.get(0).path);
        // Album 4 comes from the media store row, not from the bean, whose album id was 0.
        assertEquals(4, items.get(0).albumId);
        assertEquals(MusicLibrary.albumArtUri(4), list.coverPath);
        assertEquals(two.path, items.get(1).path);
        // The path from the legacy preference lands in the default list at index 0.
        assertTrue(manager.containsPath(manager.getPlayLists().get(0), loved.path));
        // After the move, the legacy file, any playlist.db in the app's database folder and the
        // saved preference paths are all gone.
        assertFalse("the legacy database is gone", legacy.exists());
        assertFalse(AppContext.application.getDatabasePath("playlist.db").exists());
        assertNull(LegacyDefaultList.getPaths());
    }

    /**
     * Adds a new list with the given name, then its items through addVideos with the same flag as
     * the copy test.
     */
    private PlayListBean playlist(String name, VideoPlayListBean... items) {
        PlayListBean bean = new PlayListBean();
        bean.name = name;
        PlayListManager.getInstance().addPlayList(bean);
        PlayListManager.getInstance().addVideos(bean, new ArrayList<>(Arrays.asList(items)), true);
        return bean;
    }

    /**
     * A linear search by name through the current manager; it returns null when no list has that
     * name.
     */
    private PlayListBean byName(String name) {
        for (PlayListBean bean : PlayListManager.getInstance().getPlayLists()) {
            if (name.equals(bean.name)) {
                return bean;
            }
        }
        return null;
    }

    private VideoPlayListBean video(String name) throws IOException {
        // A 2048-byte zero-filled file in Movies, turned into a playlist item by MediaInfoUtils
        // from its path and size.
        File file = LibraryFixture.file(new File(Environment.getExternalStorageDirectory(), "Movies"), name, 2048);
        MediaFileInfo info = new MediaFileInfo();
        info.setPath(file.getAbsolutePath());
        info.setSize(file.length());
        return MediaInfoUtils.toPlayListBean(info);
    }

    private VideoPlayListBean song(String name, int albumId) throws IOException {
        // An audio item with a fixed artist and album; it gets its album id only from the
        // argument, as the media store holds no row for it.
        File file = LibraryFixture.file(music, name, 2048);
        VideoPlayListBean bean = new VideoPlayListBean();
        bean.path = file.getAbsolutePath();
        bean.name = name;
        bean.isAudio = true;
        bean.artist = "Artist";
        bean.album = "Album";
        bean.albumId = albumId;
        return bean;
    }
}
