/*
 * setUp builds a fixed library: three videos and a text file in Movies, one video in DCIM/Camera,
 * one in a dot folder, one in a folder holding .nomedia, and one in the app's private directory.
 * load queues a PlaylistLoader on PathCollator's executor, waits for it, drains the main looper,
 * and returns the folder list from the single message received, so each test reads the result
 * synchronously. Saved positions and extra settings are written beforehand by calling the
 * updaters' run directly.
 */
package app.common.core.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.RecentMediaStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.context.AppContext;
import app.playlist.FolderItem;
import app.playlist.LibraryFixture;
import app.playlist.PathCollator;
import app.playlist.RecentBeanUpdater;
import app.playlist.RecentExInfoUpdater;
import app.storage.MediaStore2;
import app.utils.PreferenceUtils;

/**
 * The video library the splash waits for: PlaylistLoader on PathCollator's executor walks the
 * external storage and hands the folders, each file with its saved position, to the handler as
 * message 294. Also how the updaters keep a saved position and a video's extra settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistLoaderTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        LibraryFixture.mediaStore();
        root = Environment.getExternalStorageDirectory();
        LibraryFixture.file(new File(root, "Movies"), "b.mp4", 300);
        LibraryFixture.file(new File(root, "Movies"), "a10.mp4", 100);
        LibraryFixture.file(new File(root, "Movies"), "a9.mp4", 200);
        LibraryFixture.file(new File(root, "Movies"), "notes.txt", 10);
        LibraryFixture.file(new File(root, "DCIM/Camera"), "c.mkv", 400);
        LibraryFixture.file(new File(root, ".secret"), "h.mp4", 10);
        LibraryFixture.file(new File(root, "Clips"), "n.mp4", 10);
        LibraryFixture.file(new File(root, "Clips"), ".nomedia", 0);
        LibraryFixture.file(MediaStore2.getPrivateDir(), "locked.mp4", 10);
    }

    @Test
    public void theSplashGetsTheFoldersWithTheirSavedPositions() throws Exception {
        String a9 = new File(root, "Movies/a9.mp4").getAbsolutePath();
        RecentMediaStorage storage = new RecentMediaStorage(AppContext.application);
        // run is called inline instead of through an executor; id -1 creates a new record holding
        // 42,000 for a9.
        new RecentBeanUpdater(storage, -1, a9, 42_000).run();
        new RecentExInfoUpdater(storage, a9, 3).run();

        List<FolderItem> folders = load();

        // "All videos" first, then the folders in natural order of their paths
        assertEquals(names(folders).toString(), 4, folders.size());
        assertTrue(folders.get(0).isAllVideos);
        assertNull(folders.get(0).path);
        // 5 counts a9, a10, b, c and n, every video outside the dot folder and the private
        // directory.
        assertEquals(5, folders.get(0).size());
        // Clips, DCIM/Camera, then Movies in path order, each folder named by the last segment of
        // its path.
        assertEquals("Clips", folders.get(1).name);
        assertEquals("Camera", folders.get(2).name);
        FolderItem movies = folders.get(3);
        assertEquals("Movies", movies.name);
        assertEquals(new File(root, "Movies").getAbsolutePath(), movies.path);
        assertEquals(3, movies.size());
        // Natural order puts a9 before a10, where a plain string comparison would put a10 first.
        assertEquals("a9.mp4", movies.files.get(0).name);
        assertEquals("a10.mp4", movies.files.get(1).name);
        assertEquals("b.mp4", movies.files.get(2).name);
        MediaFileInfo saved = movies.files.get(0);
        assertEquals(200, saved.size);
        // Only a9 has a saved record, so its bean carries 42,000 and mode 3, while a10's is null.
        assertNotNull(saved.dbBean);
        assertEquals(42_000, saved.dbBean.lastPosition);
        assertEquals(3, saved.dbBean.exInfo.mode);
        assertNull(movies.files.get(1).dbBean);
        // PathCollator keeps the three real folder paths, not the All videos entry.
        assertEquals(3, PathCollator.getFolderPaths().size());
    }

    @Test
    public void hiddenAndNoMediaFoldersFollowTheSettings() throws Exception {
        // by default dot folders stay out and folders with a .nomedia are shown
        List<String> shown = names(load());
        assertTrue(shown.toString(), shown.contains("Clips"));
        assertTrue(shown.toString(), !shown.contains(".secret"));

        PreferenceUtils.getPreferences(AppContext.application).edit()
                .putBoolean("lH9wboin", true).putBoolean("ml5vN2yI", false).commit();
        shown = names(load());
        assertTrue(shown.toString(), shown.contains(".secret"));
        assertTrue(shown.toString(), !shown.contains("Clips"));
    }

    @Test
    public void aSavedPositionIsOneRecordThatMovesOn() {
        String path = new File(root, "Movies/b.mp4").getAbsolutePath();
        RecentMediaStorage storage = new RecentMediaStorage(AppContext.application);
        // extra settings for a video never played are not kept
        new RecentExInfoUpdater(storage, path, 2).run();
        assertNull(storage.findByPath(path));

        new RecentBeanUpdater(storage, -1, path, 1_000).run();
        RecentMediaStorage.DBBean first = storage.findByPath(path);
        // Passing the existing id updates that record in place; the later extra-settings write
        // attaches to it, so one record ends up holding 5,000 and mode 2.
        new RecentBeanUpdater(storage, first.id, path, 5_000).run();
        new RecentExInfoUpdater(storage, path, 2).run();
        RecentMediaStorage.DBBean bean = storage.findByPath(path);
        assertEquals(first.id, bean.id);
        assertEquals(5_000, bean.lastPosition);
        assertEquals(2, bean.exInfo.mode);
    }

    /** What SplashActivity does: PlaylistLoader on the executor, message 294 to the handler. */
    private List<FolderItem> load() throws Exception {
        final List<Message> received = new ArrayList<>();
        // Replaces the static handler that receives the loader's result; each message is copied
        // with Message.obtain because the original is recycled once handleMessage returns.
        PathCollator.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
        PathCollator.executor.execute(new PlaylistLoader());
        // Waits, for at most 20 s, on the future of an empty task queued after the loader.
        PathCollator.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(20, TimeUnit.SECONDS);
        // The loader's message is posted to the main looper, so it is delivered only when the
        // looper is drained here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(294, received.get(0).what);
        // The message's obj is taken to be the folder list, an unchecked cast.
        return (List<FolderItem>) received.get(0).obj;
    }

    private static List<String> names(List<FolderItem> folders) {
        List<String> names = new ArrayList<>();
        for (FolderItem folder : folders) {
            names.add(folder.name);
        }
        return names;
    }
}
