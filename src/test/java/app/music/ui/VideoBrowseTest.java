/*
 * Robolectric tests of browsing from a cold start, driven by taps on visible text. setUp rebuilds
 * the emulated external storage with three 2048-byte videos, two in Movies and one in Camera, and
 * creates a fresh Device. Tests launch either with storage already granted (start) or without
 * (launch). They then reach row actions through more(), fill in dialogs, and check three things:
 * the files on disk, the texts on screen, and the intents the app hands out. The share checks read
 * each shared item back through the app's content provider, getting its display name and size the
 * way a receiving app would.
 */
package app.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bridania.xdplayer.ShareProvider;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.bridania.xdplayer.content.MediaFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.playlist.FolderItem;
import app.playlist2.SystemUiCompat;
import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

/**
 * The browsing jobs from the start: the app is launched as the launcher does, on three videos in
 * two folders of the external storage, and driven by taps.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowseTest {

    /**
     * The same path every test, since the app reads it only once per process; only its contents
     * are rebuilt.
     */
    public File root;
    public Device device;

    @Before
    public void setUp() throws IOException {
        // the internal storage root is read once per process (SystemUiCompat): the emulated
        // external storage is kept there, emptied, for every test
        root = new File(SystemUiCompat.INTERNAL_ROOT_PATH);
        // The previous test's files are removed so each test sees exactly three videos.
        delete(root);
        root.mkdirs();
        // The emulated external storage is pointed at the rebuilt root.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        Device.media(new File(root, "Movies/holiday.mp4"), 2048);
        Device.media(new File(root, "Movies/beach.mp4"), 2048);
        Device.media(new File(root, "Camera/clip1.mp4"), 2048);
        // The Device is created only after the media files exist.
        device = new Device();
    }

    public static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first so each directory is empty when it is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Starts the app with the storage permission already granted. */
    public FileExplorerActivity start() {
        // Granting before launch skips the permission screen that
        // firstStartAsksPermissionThenShowsFolders expects.
        Device.allowStorage();
        return (FileExplorerActivity) launch();
    }

    public Activity launch() {
        return device.launchApp();
    }

    public Fragment body() {
        // Throws ClassCastException if the top activity is not the explorer, for example while the
        // player is open.
        return ((FileExplorerActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.body);
    }

    public List<String> texts() {
        return device.texts();
    }

    /** Taps the more button of the row that shows this name. */
    public void more(String name) {
        // The named text view is found anywhere in the window. The loop then climbs parents until
        // one holds a more button, which is the row; it assumes some ancestor has one.
        View row = find(device.top().getWindow().getDecorView(), name);
        assertNotNull(name + " not on screen: " + texts(), row);
        while (row.findViewById(R.id.more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.more).performClick();
        device.settle();
    }

    public static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches its plain string
        // too.
        return Device.first(view, shown -> shown instanceof TextView && text.contentEquals(((TextView) shown).getText()));
    }

    public EditText typeName(String name) {
        // the dialog, not the error popup a refused name leaves showing
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.rename_edit);
        edit.setText(name);
        // The edit is returned so the caller can read the error a refused name leaves on it.
        device.tap("OK");
        return edit;
    }

    @Test
    public void firstStartAsksPermissionThenShowsFolders() {
        Activity top = launch();
        assertTrue(top instanceof FileExplorerActivity);
        assertTrue(body() instanceof PermissionFragment);
        device.tap("Allow");
        assertTrue(body() instanceof VideoFolderFragment);
        List<String> texts = texts();
        // Each folder shows its count, and "All videos" shows the total of 3.
        assertTrue(texts.toString(), texts.containsAll(List.of("All videos", "3 videos", "Camera", "1 video", "Movies", "2 videos")));
        // the title reads on the toolbar
        Toolbar toolbar = top.findViewById(R.id.toolbar);
        TextView title = (TextView) find(toolbar, "XD Player");
        // The title's text colour must differ from the toolbar's background colour.
        assertNotEquals(((ColorDrawable) toolbar.getBackground()).getColor(), title.getCurrentTextColor());
    }

    @Test
    public void openFolderAndPlayVideo() {
        start();
        device.tap("Movies");
        assertTrue(body() instanceof FileListFragment);
        assertTrue(texts().toString(), texts().containsAll(List.of("beach.mp4", "holiday.mp4")));
        device.tap("holiday.mp4");
        Activity player = device.top();
        assertTrue(player instanceof PlayerActivity);
        Intent intent = player.getIntent();
        // The player gets the file's absolute path, the folder's two videos as the play list, and
        // the folder name.
        assertEquals(new File(root, "Movies/holiday.mp4").getAbsolutePath(), intent.getStringExtra("path"));
        assertEquals(2, intent.getParcelableArrayListExtra("playList").size());
        assertEquals("Movies", intent.getStringExtra("listName"));
    }

    @Test
    public void switchTabs() {
        start();
        device.tap("Music");
        assertTrue(String.valueOf(body()), body() instanceof MusicTabsFragment);
        device.tap("Playlist");
        assertTrue(String.valueOf(body()), body() instanceof PlaylistFragment);
        device.tap("Video");
        assertTrue(body() instanceof VideoFolderFragment);
        assertTrue(texts().contains("Movies"));
    }

    @Test
    public void renameVideo() {
        start();
        device.tap("Movies");
        more("holiday.mp4");
        device.tap("Rename");
        typeName("summer.mp4");
        // The file is renamed on disk and the list is refreshed to show the new name.
        assertFalse(new File(root, "Movies/holiday.mp4").exists());
        assertTrue(new File(root, "Movies/summer.mp4").exists());
        assertTrue(texts().toString(), texts().contains("summer.mp4"));
        assertFalse(texts().contains("holiday.mp4"));
    }

    @Test
    public void renameToEmptyOrExistingNameIsRefused() {
        start();
        device.tap("Movies");
        more("holiday.mp4");
        device.tap("Rename");
        // A blank name gets the same error as a name containing a slash.
        EditText edit = typeName("  ");
        assertEquals("Enter a name without \"/\"", String.valueOf(edit.getError()));
        edit = typeName("beach.mp4");
        assertEquals("A file with this name already exists", String.valueOf(edit.getError()));
        // After two refused names the dialog is still open, and neither file was touched.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(root, "Movies/holiday.mp4").exists());
        assertTrue(new File(root, "Movies/beach.mp4").exists());
    }

    @Test
    public void deleteVideo() {
        start();
        device.tap("Movies");
        more("holiday.mp4");
        device.tap("Delete");
        // The first tap picks the menu item; the second confirms in the dialog.
        device.tap("Delete");
        assertFalse(new File(root, "Movies/holiday.mp4").exists());
        assertFalse(texts().contains("holiday.mp4"));
        assertTrue(texts().contains("beach.mp4"));
    }

    @Test
    public void shareVideo() {
        start();
        device.tap("Movies");
        more("holiday.mp4");
        device.tap("Share");
        Intent send = sent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI resolves through the provider to the file's name and its 2048-byte size.
        assertEquals("holiday.mp4 2048", shared((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    /** The intent handed to the system's share chooser. */
    public Intent sent() {
        // The last intent the Device recorded leaving the app, so call this right after the share.
        Intent chooser = device.departures.get(device.departures.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The name and size of a shared file as the receiving app reads them, through the app's provider. */
    public static String shared(Uri uri) {
        // The URI must belong to the app's own share provider.
        assertEquals(ShareProvider.AUTHORITY, uri.getAuthority());
        // try-with-resources closes the cursor; the first row carries the display name and size
        // columns.
        try (Cursor cursor = Device.application().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
                    + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    @Test
    public void videoProperties() {
        start();
        device.tap("Movies");
        more("holiday.mp4");
        device.tap("Properties");
        List<String> texts = texts();
        // The dialog title comes first, and each label is followed by its value.
        assertEquals("Properties", texts.get(0));
        assertEquals("holiday.mp4", texts.get(texts.indexOf("Name") + 1));
        assertEquals(new File(root, "Movies").getAbsolutePath(), texts.get(texts.indexOf("Location") + 1));
        // 2048 bytes is shown rounded as "2 kB", with the exact count in brackets.
        assertEquals("2 kB (2,048 bytes)", texts.get(texts.indexOf("Size") + 1));
        assertEquals("mp4", texts.get(texts.indexOf("Format") + 1));
    }

    @Test
    public void selectedVideosProperties() {
        start();
        device.tap("Movies");
        // a long press selects the video and starts the select mode; a tap adds another
        View row = find(device.top().getWindow().getDecorView(), "beach.mp4");
        // Climbs from the text to the first ancestor that takes long clicks, which is the row.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        device.settle();
        device.tap("holiday.mp4");
        // In select mode the title reports the number of selected videos.
        assertEquals("2 selected", texts().get(0));
        device.tap("Properties");
        List<String> texts = texts();
        assertEquals("2 videos", texts.get(texts.indexOf("Contains") + 1));
        // Two 2048-byte videos add up to 4096 bytes, shown as "4 kB".
        assertEquals("4 kB", texts.get(texts.indexOf("Size") + 1));
    }

    @Test
    public void renameFolder() throws IOException {
        // CameraRoll begins with "Camera". Renaming Camera must not rewrite the paths of this
        // folder's videos.
        Device.media(new File(root, "CameraRoll/roll.mp4"), 2048);
        start();
        more("Camera");
        device.tap("Rename");
        typeName("Clips");
        assertTrue(new File(root, "Clips/clip1.mp4").exists());
        // a folder whose name begins with the old name keeps its videos' paths
        for (FolderItem folder : ((VideoFolderFragment) body()).folders) {
            for (MediaFileInfo video : folder.files) {
                assertTrue(video.path, new File(video.path).exists());
            }
        }
        assertTrue(texts().toString(), texts().contains("Clips"));
        assertFalse(texts().contains("Camera"));
        device.tap("Clips");
        assertTrue(texts().toString(), texts().contains("clip1.mp4"));
    }

    @Test
    public void deleteFolder() {
        start();
        more("Movies");
        device.tap("Delete");
        // The second Delete confirms, and the whole Movies folder goes.
        device.tap("Delete");
        assertFalse(new File(root, "Movies/holiday.mp4").exists());
        assertFalse(texts().toString(), texts().contains("Movies"));
        assertTrue(texts().contains("Camera"));
    }

    @Test
    public void shareFolder() {
        start();
        more("Movies");
        device.tap("Share");
        Intent send = sent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both Movies files are shared in one SEND_MULTIPLE, beach.mp4 first.
        assertEquals(2, uris.size());
        assertEquals("beach.mp4 2048", shared(uris.get(0)));
        assertEquals("holiday.mp4 2048", shared(uris.get(1)));
    }

    @Test
    public void hideFolderThenUnhide() {
        start();
        more("Camera");
        device.tap("Hide");
        // The second Hide confirms; OK closes the dialog that follows.
        device.tap("Hide");
        device.tap("OK");
        assertFalse(texts().toString(), texts().contains("Camera"));
        // Camera's one video leaves the total, so "All videos" drops from 3 to 2.
        assertTrue(texts().contains("2 videos"));
        assertFalse(texts().contains("3 videos"));
        // the scan list shows the hidden folder, to be shown again
        device.tap("Settings");
        device.tap("Manage scan list");
        List<String> texts = texts();
        String camera = new File(root, "Camera").getAbsolutePath();
        // In the scan list each folder path is followed by its action: "Show" for the hidden
        // Camera, "Hide" for Movies, which is still listed.
        assertEquals(texts.toString(), "Show", texts.get(texts.indexOf(camera) + 1));
        String movies = new File(root, "Movies").getAbsolutePath();
        assertEquals("Hide", texts.get(texts.indexOf(movies) + 1));
        device.tap("Show");
        // pulled to refresh, the folder shown again is listed once
        int rows = Collections.frequency(texts(), "Hide");
        ((MediaTabsFragment) body()).videoFragment.onRefresh();
        device.settle();
        assertEquals(texts().toString(), rows, Collections.frequency(texts(), "Hide"));
        back();
        // Two backs return from the scan list through the settings to the folders.
        back();
        assertTrue(body() instanceof VideoFolderFragment);
        // Camera is listed again and the total is back to 3.
        assertTrue(texts().toString(), texts().containsAll(List.of("Camera", "3 videos")));
    }

    public void back() {
        device.top().onBackPressed();
        device.settle();
    }

    @Test
    public void lockVideoThenUnlock() {
        start();
        device.tap("Movies");
        more("holiday.mp4");
        device.tap("Lock");
        device.tap("Lock");
        // Locking moves the file out of Movies, so it is gone from both the disk path and the
        // list.
        assertFalse(new File(root, "Movies/holiday.mp4").exists());
        assertFalse(texts().contains("holiday.mp4"));
        back();
        // no PIN yet: it is set, twice, with a recovery address, then the private list opens
        device.tap("Private videos");
        // The first PIN entry sets the code and the second confirms it.
        pin("1234");
        pin("1234");
        EditText email = device.top().findViewById(R.id.email_text);
        email.setText("me@example.com");
        // The recovery address is typed on two screens, Next then Done, before the private list
        // opens.
        device.tap("Next");
        email.setText("me@example.com");
        device.tap("Done");
        assertTrue(body() instanceof FileListFragment);
        assertEquals("Private videos", texts().get(0));
        assertTrue(texts().toString(), texts().contains("holiday.mp4"));
        more("holiday.mp4");
        device.tap("Unlock");
        // Unlocking puts the file back at its original path and removes it from the private list.
        assertTrue(new File(root, "Movies/holiday.mp4").exists());
        assertFalse(texts().contains("holiday.mp4"));
        // the next time, the PIN is asked for
        back();
        device.tap("Private videos");
        // With a PIN already set, the private folder now asks for it instead of starting the
        // setup.
        assertTrue(texts().contains("Enter your PIN"));
        pin("1234");
        assertTrue(body() instanceof FileListFragment);
        back();
        device.tap("Movies");
        assertTrue(texts().toString(), texts().contains("holiday.mp4"));
    }

    @Test
    public void wrongPinIsRefused() {
        // A stored PIN and recovery address make the app skip setup and go straight to the PIN
        // prompt. commit writes synchronously, before launch.
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit()
                .putString("_pin", "1234").putString("_email", "me@example.com").commit();
        start();
        device.tap("Private videos");
        pin("4321");
        assertTrue(body() instanceof PinFragment);
        // A wrong PIN keeps the PIN screen open with an error and does not open the list.
        assertTrue(texts().toString(), texts().contains("Wrong PIN"));
        pin("1234");
        assertTrue(body() instanceof FileListFragment);
    }

    /** Types a PIN on the PIN screen's keys. */
    public void pin(String digits) {
        for (char digit : digits.toCharArray()) {
            // Each key is found by its digit label and tapped in turn; the screen settles once,
            // after the last digit.
            find(device.top().getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
        device.settle();
    }

    @Test
    public void chooseStorage() {
        start();
        device.tap("Storage");
        // Choosing the internal storage lists every video under the root, from both folders.
        device.tap("Internal storage");
        // every video under the storage's root
        assertTrue(body() instanceof FileListFragment);
        assertTrue(texts().containsAll(List.of("beach.mp4", "holiday.mp4", "clip1.mp4")));
    }

    @Test
    public void searchVideosByName() {
        start();
        device.tap("Search");
        EditText search = device.top().findViewById(R.id.search_keyword);
        // "HOL" matches holiday.mp4, so the search ignores case, and beach.mp4 is filtered out.
        search.setText("HOL");
        device.settle();
        assertTrue(texts().contains("holiday.mp4"));
        assertFalse(texts().contains("beach.mp4"));
        device.tap("holiday.mp4");
        assertTrue(device.top() instanceof PlayerActivity);
    }
}
