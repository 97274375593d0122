package app.playlist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bridania.xdplayer.content.MediaFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.context.AppContext;
import app.playlist.LibraryFixture;
import app.playlist.MusicLibrary;
import player.videoplayer.xdplayer.R;

/**
 * The music scan the songs and folders tabs start: MediaScanner merges the system media store, the
 * app's music_storage database and a walk of the storage into one list without repeats, then
 * stores that list for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    private File music;

    @Before
    public void setUp() {
        LibraryFixture.mediaStore();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
    }

    @Test
    public void theThreeSourcesGiveOneListWithoutRepeats() throws Exception {
        // known to the media store only as far as the walk goes: no readable length in the file
        File store = song("store.mp3", 0);
        LibraryFixture.AudioStore.rows.add(new Object[]{11, store.getAbsolutePath(), "Store", "Singer", 2, "Album", 5,
                200_000L, 60_000L, 1, 1_600_000_000L});
        // in the media store and found by the walk
        File both = song("both.mp3", 120_000);
        LibraryFixture.AudioStore.rows.add(new Object[]{12, both.getAbsolutePath(), "Both", "Band", 3, "Record", 6,
                120_000L, 60_000L, 1, 1_600_000_000L});
        // found by the walk only; a short one is not kept
        File walked = song("walked.mp3", 90_000);
        song("jingle.mp3", 30_000);
        // in the app's database only; a row whose file is gone is not kept
        File stored = song("stored.mp3", 0);
        storeRow(stored.getAbsolutePath(), 95_000);
        storeRow(new File(music, "gone.mp3").getAbsolutePath(), 95_000);

        final List<Integer> causes = new ArrayList<>();
        final List<ArrayList<MediaFileInfo>> lists = new ArrayList<>();
        MediaScanner scanner = new MediaScanner();
        // the sources one after another, the walk of the storage last as it is on a device
        scanner.threadPool = new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        };
        scanner.startScan(new ResultCallback<MediaFileInfo>() {
            @Override
            public void onItemsLoaded(ArrayList<MediaFileInfo> items, int cause) {
                causes.add(cause);
                lists.add(new ArrayList<>(items));
            }

            @Override
            public void onLoadFinished() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, causes.size());
        assertEquals(5, (int) causes.get(3));

        ArrayList<MediaFileInfo> songs = lists.get(3);
        assertEquals(paths(songs).toString(), 4, songs.size());
        // in path order
        assertEquals(both.getAbsolutePath(), songs.get(0).path);
        assertEquals(store.getAbsolutePath(), songs.get(1).path);
        assertEquals(stored.getAbsolutePath(), songs.get(2).path);
        assertEquals(walked.getAbsolutePath(), songs.get(3).path);
        assertEquals("Singer", songs.get(1).musicInfo.artist);
        assertEquals(5, songs.get(1).musicInfo.albumId);
        assertEquals(95_000, songs.get(2).duration);
        assertEquals(AppContext.application.getString(R.string.unknown), songs.get(3).musicInfo.artist);
        assertEquals(4, scanner.getMediaFiles().size());

        // the merged list is what the app's database holds for the next start
        assertEquals(paths(songs), storedPaths(scanner));
    }

    @Test
    public void aLaterScanKeepsWhatEarlierScansStoredAndFindsSongsAddedDeepDown() throws Exception {
        long earlier = System.currentTimeMillis() - 3_600_000;
        File store = song("store.mp3", 0);
        LibraryFixture.AudioStore.rows.add(new Object[]{11, store.getAbsolutePath(), "Store", "Singer", 2, "Album", 5,
                200_000L, 60_000L, 1, 1_600_000_000L});
        // found by an earlier walk only, so only the app's database still knows it
        File stored = song("stored.mp3", 0);
        storeRow(stored.getAbsolutePath(), 95_000);
        // added since the last scan, two levels down; the Music folder keeps its old time
        new File(music, "Album").mkdirs();
        File added = song("Album/added.mp3", 120_000);
        assertTrue(store.setLastModified(earlier) && stored.setLastModified(earlier) && music.setLastModified(earlier));
        PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit()
                .putLong("time_scanned", earlier + 60_000).commit();

        MediaScanner scanner = new MediaScanner();
        // the walk reports before the app's database has been read
        final List<Runnable> tasks = new ArrayList<>();
        scanner.threadPool = new Executor() {
            @Override
            public void execute(Runnable task) {
                tasks.add(task);
            }
        };
        scanner.startScan(new ResultCallback<MediaFileInfo>() {
            @Override
            public void onItemsLoaded(ArrayList<MediaFileInfo> items, int cause) {
            }

            @Override
            public void onLoadFinished() {
            }
        });
        tasks.get(0).run();
        tasks.get(2).run();
        tasks.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(paths(scanner.getMediaFiles()).toString(), 3, scanner.getMediaFiles().size());
        assertTrue(paths(scanner.getMediaFiles()).contains(added.getAbsolutePath()));
        assertEquals(paths(scanner.getMediaFiles()), storedPaths(scanner));
    }

    @Test
    public void aFileDeletedSinceTheScanLeavesTheList() throws Exception {
        File kept = song("kept.mp3", 0);
        File deleted = song("deleted.mp3", 0);
        MediaScanner scanner = new MediaScanner();
        assertNull("nothing merged yet", scanner.getMediaFiles());
        storeRow(kept.getAbsolutePath(), 95_000);
        storeRow(deleted.getAbsolutePath(), 95_000);
        new MediaScanner.CacheLoadTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, scanner.getMediaFiles().size());

        assertTrue(deleted.delete());
        ArrayList<MediaFileInfo> songs = scanner.getMediaFiles();
        assertNotNull(songs);
        assertEquals(1, songs.size());
        assertEquals(kept.getAbsolutePath(), songs.get(0).path);
    }

    private File song(String name, long durationMs) throws Exception {
        File file = LibraryFixture.file(music, name, 60_000);
        if (durationMs > 0) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        }
        return file;
    }

    private static void storeRow(String path, long durationMs) {
        SQLiteDatabase db = new MusicLibrary.MusicDbHelper(AppContext.application).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("name", new File(path).getName());
        values.put("duration", durationMs);
        values.put("size", 60_000);
        values.put("artist", "Stored");
        values.put("album", "Kept");
        values.put("album_id", 9);
        db.insert("music_list", null, values);
        db.close();
    }

    /** The paths music_list holds, in order, once the scanner's rewrite has run. */
    private static List<String> storedPaths(MediaScanner scanner) throws Exception {
        ((ExecutorService) scanner.singleExecutor).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        List<String> storedPaths = new ArrayList<>();
        SQLiteDatabase db = new MusicLibrary.MusicDbHelper(AppContext.application).getReadableDatabase();
        try (Cursor cursor = db.query("music_list", new String[]{"path"}, null, null, null, null, "path")) {
            while (cursor.moveToNext()) {
                storedPaths.add(cursor.getString(0));
            }
        }
        return storedPaths;
    }

    private static List<String> paths(List<MediaFileInfo> songs) {
        List<String> paths = new ArrayList<>();
        for (MediaFileInfo info : songs) {
            paths.add(info.path);
        }
        return paths;
    }
}
