/*
 * Robolectric tests that lock videos into the private folder through a fragment-held VideoLockTask
 * and unlock them through FileOperationHelper. They check where the file ends up, that the saved
 * resume position follows it both ways, and which dialog ends a failed lock. setUp attaches a
 * LockScreen to the fixture activity. Each test then runs the work, drains MediaFileManager's
 * executor and the main looper with finishFileWork, and reads the outcome from LockScreen.locked,
 * the PrivateVideos table, RecentMediaStorage or the latest dialog. The SD-card test drives the
 * move's finishing step by hand and answers the folder picker through LockScreen.onActivityResult.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.bridania.xdplayer.content.MediaFileInfo;
import com.bridania.xdplayer.content.RecentMediaStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.context.AppContext;
import app.music.ui.BaseThemedFragment;
import app.music.ui.FileListFragment;
import app.music.ui.VideoLockTask;
import app.storage.MediaStore2;
import player.videoplayer.xdplayer.R;

/**
 * Locking videos into the private folder and unlocking them back, as the folder screens do it:
 * VideoLockTask over FileOperationHelper and MoveMediaTask, the private list read from
 * PrivateVideos, FileOperationHelper and MediaFileMoveTask for the way back; and the SD-card
 * access the user refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateVideosTest {

    /** A screen that locks videos, as the folder screens do: it hands the grant's result on. */
    public static class LockScreen extends BaseThemedFragment {
        /**
         * Set by prepare and replaced on each call; onActivityResult reaches only this task, so it
         * must exist before a grant is asked for.
         */
        public VideoLockTask lockTask;
        /**
         * Gets one entry per onLocked callback, holding the paths that call reported; an empty
         * list means the lock never reported.
         */
        public final List<Set<String>> locked = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // No layout is needed: the tests only use the fragment as an attached host whose
            // activity starts the picker and receives its result.
            return new FrameLayout(inflater.getContext());
        }

        /**
         * Builds the task without starting it, so a test can fill the task's helper first; lock
         * builds and starts in one step.
         */
        public VideoLockTask prepare(List<MediaFileInfo> files) {
            lockTask = new VideoLockTask(this, files, new VideoLockTask.LockCallback() {
                @Override
                public void onLocked(Set<String> lockedPaths) {
                    locked.add(lockedPaths);
                }
            });
            return lockTask;
        }

        public void lock(List<MediaFileInfo> files) {
            prepare(files).start();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result is passed on only while the task's helper holds a permission helper, that
            // is while a grant is pending; any other result is dropped.
            if (lockTask != null && lockTask.helper.permissionHelper != null) {
                lockTask.onActivityResult(resultCode, data);
            }
        }
    }

    /** Records what an unlock reports. */
    static class Unlocked implements FileOperationHelper.ResultListener {
        /**
         * Stays null until onFilesReady delivers the restored list.
         */
        List<MediaFileInfo> restored;
        boolean failed;

        @Override
        public void onReadComplete() {
        }

        @Override
        public void onError(String path) {
            // Any error marks the unlock as failed; the path itself is not kept.
            failed = true;
        }

        @Override
        public void onFilesReady(List<MediaFileInfo> files) {
            restored = files;
        }

        @Override
        public void onPdfReady(String path) {
        }
    }

    private LockScreen screen;
    private File movies;

    @Before
    public void setUp() {
        LibraryFixture.mediaStore();
        FragmentActivity activity = (FragmentActivity) LibraryFixture.activity();
        screen = new LockScreen();
        // commitNow attaches the fragment synchronously, so getActivity() and the task's host are
        // ready as soon as setUp returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        // Folder on the emulated external storage where the tests create their videos.
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
    }

    @Test
    public void aLockedVideoKeepsItsSavedPositionThereAndBack() throws Exception {
        File video = LibraryFixture.file(movies, "Holiday at the seaside with the whole family, summer of 2024.mp4", 500);
        String original = video.getAbsolutePath();
        RecentMediaStorage storage = new RecentMediaStorage(AppContext.application);
        // Saves a position of 12 000 under the original path before the lock, so the test can
        // follow that value to the locked path and back again.
        new RecentBeanUpdater(storage, -1, original, 12_000).run();

        screen.lock(Collections.singletonList(info(video)));
        // The move runs on MediaFileManager's worker; the callback and UI updates only arrive once
        // the main looper is idled.
        finishFileWork();
        FolderItem privateVideos = FileListFragment.loadPrivateFolder(AppContext.application);
        // a long name still gives one file on one line right in the private folder
        File locked = new File(privateVideos.files.get(0).path);
        // The only locked video sits directly in MediaStore2's private directory, not in a
        // subfolder.
        assertEquals(MediaStore2.getPrivateDir().getAbsolutePath(), locked.getParent());
        assertFalse(locked.getName(), locked.getName().contains("\n"));
        // The position row moves with the file: nothing is left under the original path, and 12
        // 000 is found under the locked one.
        assertNull(storage.findByPath(original));
        assertEquals(12_000, storage.findByPath(privateVideos.files.get(0).path).lastPosition);

        FileOperationHelper helper = new FileOperationHelper();
        Unlocked unlocked = new Unlocked();
        helper.files = new ArrayList<>(privateVideos.files);
        helper.deferred = true;
        helper.callback = unlocked;
        // The helper is filled by hand with the private list, deferred mode and the recording
        // listener before restoreSelected(true) starts the way back.
        helper.restoreSelected(true);
        finishFileWork();
        assertFalse(unlocked.failed);
        // The position is found again under the original path, which shows the file was put back
        // where it came from.
        assertEquals(12_000, storage.findByPath(original).lastPosition);
    }

    @Test
    public void aVideoThatIsGoneIsNotLocked() throws Exception {
        // The file is never created, so the lock has nothing to move.
        File video = new File(movies, "gone.mp4");

        screen.lock(Collections.singletonList(info(video)));
        finishFileWork();

        // A failed source produces no callback, no PrivateVideos row, and a dialog with the
        // lock_storage_full text.
        assertTrue(screen.locked.isEmpty());
        assertTrue(privateRows().isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(AppContext.application.getString(R.string.lock_storage_full), message.getText().toString());
    }

    @Test
    public void refusingSdCardAccessEndsTheLockWithTheCantWriteNote() throws Exception {
        // A path on a removable volume, outside the emulated storage where the fixture works.
        String onCard = "/storage/1A2B-3C4D/Movies/trip.mp4";
        VideoLockTask lockTask = screen.prepare(Collections.singletonList(info(new File(onCard))));
        // These would normally be set when the task starts; the task is never started here, so
        // they are set by hand.
        lockTask.helper.files = lockTask.files;
        lockTask.helper.listener = lockTask;
        // What MoveMediaTask reports when a source it copied cannot be deleted without the card's
        // access (a root host deletes every file, so the report is given here): the result is
        // held while the access is asked for.
        FileOperationHelper.Task task = lockTask.helper.task;
        task.deleteSelectedFiles = true;
        task.paths = new ArrayList<>(Arrays.asList(onCard));
        task.permissionPath = onCard;
        new MoveFinishedTask(task, new HashSet<>(Arrays.asList(onCard)), 1, 0, null, false).run();
        // Idling delivers the tips dialog that the finishing step posted.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = tips.findViewById(R.id.sd_tips);
        // The tips name the volume's root, the part of the path before Movies.
        assertTrue(text.getText().toString(), text.getText().toString().contains("/storage/1A2B-3C4D"));
        // Tapping start opens the system tree picker through the fragment, so LockScreen receives
        // its result.
        LibraryFixture.tap(tips, AppContext.application.getString(R.string.start));
        ShadowActivity.IntentForResult picker = shadowOf(screen.getActivity()).getNextStartedActivityForResult();
        assertNotNull(picker);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // Nothing is reported while the grant is pending: the result is held.
        assertTrue(screen.locked.isEmpty());

        // the user backs out of the folder picker
        shadowOf(screen.getActivity()).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // The cancel reaches the task through LockScreen.onActivityResult and runs the held
        // finish.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one report follows the cancel, and it comes with the cant-write message.
        assertEquals(1, screen.locked.size());
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        TextView message = result.findViewById(android.R.id.message);
        assertEquals(AppContext.application.getString(R.string.delete_failed_cant_write), message.getText().toString());
        // A cancelled picker saves no sdTreeUri.
        assertNull(app.utils.PreferenceUtils.getPreferences(AppContext.application).getString("sdTreeUri", null));
    }

    /**
     * The duration is fixed at 60 000; for a file that does not exist, File.lastModified gives 0.
     */
    private static MediaFileInfo info(File file) {
        MediaFileInfo info = new MediaFileInfo();
        info.setPath(file.getAbsolutePath());
        info.name = file.getName();
        info.duration = 60_000;
        info.dateModified = file.lastModified();
        return info;
    }

    /** Lets MediaFileManager's worker finish, then delivers what it posted to the main thread. */
    private static void finishFileWork() throws Exception {
        // An empty task queued behind the file work returns only after the worker reaches it,
        // provided the executor runs tasks in order; the 20 second limit turns a hang into a
        // failure.
        MediaFileManager.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(20, TimeUnit.SECONDS);
        // Runs the callbacks the worker posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String[]> privateRows() {
        List<String[]> rows = new ArrayList<>();
        // Reads the app's video cache database directly; ordering by id gives the rows in
        // insertion order.
        SQLiteDatabase db = new VideoCacheDao.VideoCacheDbHelper(AppContext.application, null).getReadableDatabase();
        try (Cursor cursor = db.query("PrivateVideos", new String[]{"url", "oldURL", "name"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        db.close();
        return rows;
    }
}
