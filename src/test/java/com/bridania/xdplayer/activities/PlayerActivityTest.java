/*
 * Robolectric tests open PlayerActivity the ways a user does: from the folder list, through a
 * network link, through a VIEW intent with a file: or content: URI, and by coming back from
 * background play. They then drive its controls by tapping on-screen text through the Device
 * helper. setUp grants storage, marks the gesture guide as seen and writes a.mp4, b.mp4 and c.mp4
 * into Movies, so the folder playlist has three entries. Time moves by idling the main looper, and
 * most control taps follow controls(), which touches the video so the menu shows. The nested
 * shadows give MediaPlayer two audio tracks and TextureView a frame for the tests that ask for
 * them.
 */
package com.bridania.xdplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;


import com.bridania.xdplayer.service.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import app.audio.player.PlaybackManager;
import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

/**
 * The video player as the user reaches it: a video tapped in its folder's list, a link, a video
 * shared by another app, the way back from background play; and what the user does there.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** The length the player shows for every media file the emulated decoder plays. */
    static final String LENGTH = String.format(java.util.Locale.ROOT, "%02d:%02d",
            Device.MEDIA_DURATION_MS / 60_000, Device.MEDIA_DURATION_MS / 1000 % 60);
    /**
     * Each test gets its own Device.
     */
    private final Device device = new Device();
    /**
     * This is the folder video() writes into; a test may point it elsewhere before calling
     * video().
     */
    private File folder;

    @Before
    public void setUp() throws IOException {
        // storage was allowed at an earlier start
        Device.allowStorage();
        // the gesture guide was closed at an earlier start
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit().putBoolean("videoGuide", true).commit();
        // Movies under external storage, the same folder name the tests pass to openVideo.
        folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"})
            video(name);
    }

    /**
     * Device.media writes the file with 2048 bytes, the size the properties test expects to see as
     * 2 kB (2,048 bytes).
     */
    private File video(String name) throws IOException {
        return Device.media(new File(folder, name), 2048);
    }

    /** The user touches the video so the controls show. */
    private void controls(PlayerActivity player) {
        // Taps video_view at x = 100, then idles 400 ms so the controls can appear; the assertion
        // fails the test at this point if they did not.
        touch(player.findViewById(R.id.video_view), 100);
        idle(400);
        assertTrue(device.texts().toString(), player.dialogHost.menuHelper.isShowing());
    }

    private static void touch(View view, float x) {
        // A down and an up 50 ms apart at the same point make a tap, always at y = 100.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
    }

    /**
     * Idles the main looper, so posted runnables and timers due within that span run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String title(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.title)).getText().toString();
    }

    /**
     * The playback position in milliseconds, as dialogHost reports it.
     */
    private static int position(PlayerActivity player) {
        return player.dialogHost.getCurrentPosition();
    }

    /** Plays on until the current video has ended (the videos last three minutes). */
    private static void playToEnd(PlayerActivity player) {
        // Idles the remaining time plus one second; for example, 20 000 ms into the video it idles
        // MEDIA_DURATION_MS minus 20 000 plus 1000.
        idle(Device.MEDIA_DURATION_MS - position(player) + 1000);
    }

    @Test
    public void videoTappedInItsFolderPlays() {
        // Removing videoGuide undoes setUp, so this start shows the guide.
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit().remove("videoGuide").commit();
        PlayerActivity player = device.openVideo("Movies", "b.mp4");
        // the first time, the gesture guide shows over the video until it is closed
        device.tap("Next tip");
        device.tap("Got it");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Device.application()).getBoolean("videoGuide", false));
        assertEquals(null, player.findViewById(R.id.guide_title));
        assertEquals("b.mp4", title(player));
        int first = position(player);
        device.settle();
        // One settle must move the position forward.
        assertTrue(position(player) > first);
        assertTrue(player.dialogHost.videoView.isPlaying());
        // The duration label shows LENGTH as mm:ss.
        assertEquals(LENGTH, ((TextView) player.findViewById(R.id.duration_text)).getText().toString());
    }

    @Test
    public void pauseSeekNextAndPreviousInTheFolder() {
        PlayerActivity player = device.openVideo("Movies", "b.mp4");
        controls(player);
        device.tap("Pause");
        int paused = position(player);
        device.settle();
        // Pause holds the position across a settle.
        assertEquals(paused, position(player));

        // the thumb is dragged to the middle of the bar: half the video
        controls(player);
        SeekBar bar = player.findViewById(R.id.seek_bar);
        long now = SystemClock.uptimeMillis();
        // The track runs between the paddings, so its middle is paddingLeft plus half the inner
        // width; for example, width 500 with paddings 20 and 30 gives 20 + 225 = 245.
        float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, middle, bar.getHeight() / 2f, 0));
        idle(200);
        // The new position must be within a second of half the length.
        assertEquals(Device.MEDIA_DURATION_MS / 2, position(player), 1_000);

        // From b, Next goes to c, and two Previous taps go back through b to a.
        device.tap("Next");
        assertEquals("c.mp4", title(player));
        controls(player);
        device.tap("Previous");
        controls(player);
        device.tap("Previous");
        assertEquals("a.mp4", title(player));
        assertTrue(player.dialogHost.videoView.isPlaying());
    }

    @Test
    public void reopenedVideoResumesWhereItWasLeft() {
        PlayerActivity player = device.openVideo("Movies", "b.mp4");
        device.settle();
        device.settle();
        int left = position(player);
        // Two settles play more than five seconds before the player is left.
        assertTrue(left > 5_000);
        // Back returns to the FileExplorerActivity folder list.
        player.onBackPressed();
        device.settle();
        assertTrue(device.top() instanceof FileExplorerActivity);

        device.tap("b.mp4");
        player = device.top(PlayerActivity.class);
        // Reopening b.mp4 starts at or after the position it was left at.
        assertTrue(position(player) >= left);
    }

    @Test
    public void abRepeatLoopsBetweenThePoints() {
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        controls(player);
        // A-B opens the repeat choices; A marks the current time, a settle plays on, and B marks a
        // later one.
        device.tap("A-B");
        device.tap("A");
        device.settle();
        device.tap("B");
        int a = player.dialogHost.abRepeat.pointA;
        int b = player.dialogHost.abRepeat.pointB;
        assertTrue(b > a);
        // Twenty one-second steps; each position must lie between A and B, with 600 ms of slack
        // past B for the jump back.
        for (int i = 0; i < 20; i++) {
            idle(1000);
            int now = position(player);
            assertTrue(now + " outside " + a + "~" + b, now >= a && now <= b + 600);
        }
    }

    @Test
    public void sleepTimerAtTheEndOfTheVideoStopsPlayback() {
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        controls(player);
        device.tap("Sleep timer");
        // After this song stops at the video's end instead of moving to b.mp4; the player stays
        // open, and the sleep_timer view stays visible.
        device.tap("After this song");
        playToEnd(player);
        device.settle();
        assertEquals("a.mp4", title(player));
        assertFalse(player.dialogHost.videoView.isPlaying());
        assertFalse(player.isFinishing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.sleep_timer).getVisibility());
    }

    @Test
    public void sleepTimerAfterMinutesStopsPlayback() {
        // the user asked an earlier video to repeat, so only the timer ends it
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit().putInt("sKrMspmkr", 2).commit();
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        controls(player);
        device.tap("Sleep timer");
        // With repeat one, a.mp4 still plays at 14 minutes; two more minutes pass the 15 minute
        // mark and it has stopped, still on a.mp4.
        device.tap("15 min");
        idle(14 * 60_000);
        assertTrue(player.dialogHost.videoView.isPlaying());
        idle(2 * 60_000);
        assertFalse(player.dialogHost.videoView.isPlaying());
        assertEquals("a.mp4", title(player));
    }

    @Test
    public void repeatOnePlaysTheVideoAgain() {
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        controls(player);
        // Tools, then Repeat mode, then Repeat one stores mode 2 under sKrMspmkr.
        device.tap("Tools");
        device.tap("Repeat mode");
        device.tap("Repeat one");
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(Device.application()).getInt("sKrMspmkr", 0));
        // At the end a.mp4 starts again instead of b.mp4.
        playToEnd(player);
        device.settle();
        assertEquals("a.mp4", title(player));
        assertTrue(player.dialogHost.videoView.isPlaying());
    }

    @Test
    @Config(shadows = TwoAudioTracks.class)
    public void chosenAudioTrackPlaysAndIsKeptForTheNextTime() {
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        controls(player);
        device.tap("Audio");
        List<String> shown = device.texts();
        // Track labels number the audio tracks from 1 and show the type, the codec (N/A here) and
        // the language.
        assertTrue(shown.toString(), shown.contains("Audio track #1 - audio, N/A, eng"));
        device.tap("Audio track #2 - audio, N/A, fre");
        // getSelectedTrack(2) asks for the audio type, and index 2 is the French track in
        // TwoAudioTracks' list.
        assertEquals(2, player.dialogHost.videoView.getSelectedTrack(2));
        assertTrue(player.dialogHost.videoView.isPlaying());
        player.onBackPressed();
        device.settle();
        device.tap("a.mp4");
        player = device.top(PlayerActivity.class);
        device.settle();
        // Reopening from the folder selects track 2 again, so the choice was stored for this file.
        assertEquals(2, player.dialogHost.videoView.getSelectedTrack(2));
    }

    @Test
    @Config(shadows = TwoAudioTracks.class)
    public void propertiesListTheVideoAndItsStreams() {
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        controls(player);
        device.tap("More");
        device.tap("More");
        // Two More taps lead to the Properties item.
        device.tap("Properties");
        List<String> shown = device.texts();
        assertTrue(shown.toString(), shown.contains("a.mp4"));
        assertTrue(shown.toString(), shown.contains(folder.getPath()));
        // The size is shown rounded in kB, with the exact byte count.
        assertTrue(shown.toString(), shown.contains("2 kB (2,048 bytes)"));
        assertTrue(shown.toString(), shown.contains(LENGTH));
        assertTrue(shown.toString(), shown.contains("Stream #1"));
        // the platform names no codec for audio and video streams
        assertTrue(shown.toString(), shown.contains("video, N/A"));
        assertTrue(shown.toString(), shown.contains("audio, N/A, fre"));
        // The dialog pauses the video, and OK resumes it.
        assertFalse(player.dialogHost.videoView.isPlaying());
        device.tap("OK");
        assertTrue(player.dialogHost.videoView.isPlaying());
    }

    @Test
    public void deletingThePlayingVideoPlaysTheNext() {
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        controls(player);
        device.tap("More");
        device.tap("More");
        device.tap("Delete");
        // The first Delete opens a confirmation, and its Delete removes the file.
        device.tap("Delete");
        assertFalse(new File(folder, "a.mp4").exists());
        assertEquals("b.mp4", title(player));
        assertTrue(player.dialogHost.videoView.isPlaying());
        // The folder playlist shrinks from 3 to 2, and playback moves on to b.mp4.
        assertEquals(2, player.dialogHost.playlist.size());
        // the media store hears of the deleted file
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, "a.mp4").getPath()));
    }

    @Test
    public void deletingTheOnlyVideoClosesThePlayer() throws IOException {
        // Points folder at Clips so video() writes a single file there; the player is then reached
        // through the folder list.
        folder = new File(Environment.getExternalStorageDirectory(), "Clips");
        video("only.mp4");
        device.launch(new Intent(Device.application(), FileExplorerActivity.class));
        device.tap("Clips");
        device.tap("only.mp4");
        PlayerActivity player = device.top(PlayerActivity.class);
        controls(player);
        device.tap("More");
        device.tap("More");
        device.tap("Delete");
        device.tap("Delete");
        assertFalse(new File(folder, "only.mp4").exists());
        // With nothing left to play, the player finishes and toasts Deleted.
        assertTrue(player.isFinishing());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = FrameTexture.class)
    public void screenshotIsSaved() {
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        // the system gives the video view its texture once it is drawn
        TextureView texture = player.dialogHost.videoView.renderView;
        // Passing new SurfaceTexture(0) to the video view's listener marks the surface as ready at
        // 320×180.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        controls(player);
        device.tap("Screenshot");
        // Screenshot writes exactly one .jpg into XDPlayer/Screenshot, and the toast ends with
        // that file's path.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "XDPlayer/Screenshot").listFiles();
        assertNotNull(shots);
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg"));
        assertTrue(shots[0].length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(shots[0].getPath()));
    }

    @Test
    public void unplayableFileShowsTheErrorDialog() throws IOException {
        File bad = video("bad.mp4");
        // ShadowMediaPlayer throws this IOException when the player is given this file's path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("unsupported"));
        PlayerActivity player = device.openVideo("Movies", "bad.mp4");
        assertTrue(device.texts().toString(), device.texts().contains("This video can't be played."));
        // playFailed is set, and the error dialog's Help opens SettingWebViewActivity.
        assertTrue(player.playFailed);
        device.tap("Help");
        assertTrue(device.top() instanceof SettingWebViewActivity);
    }

    @Test
    public void networkLinkPlays() {
        String url = "http://127.0.0.1:8080/live/show.mp4";
        // The media info registered for this URL gives it MEDIA_DURATION_MS and no preparation
        // delay, so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(Device.MEDIA_DURATION_MS, 0));
        device.launch(new Intent(Device.application(), FileExplorerActivity.class));
        device.tap("Network stream");
        EditText field = (EditText) device.window().findViewById(R.id.url_input);
        // an address without a path is refused and the dialog stays
        field.setText("example.com");
        device.tap("Play");
        assertTrue(device.texts().toString().contains("Invalid link"));
        field.setText(url);
        device.tap("Play");
        PlayerActivity player = device.top(PlayerActivity.class);
        assertEquals("show.mp4", title(player));
        // sourceType is 3 for a link opened this way, and the title is the URL's last path
        // segment.
        assertEquals(3, player.sourceType);
        assertTrue(player.dialogHost.videoView.isPlaying());
    }

    @Test
    public void videoSharedByAnotherAppPlaysWithItsFolder() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(folder, "b.mp4")), "video/mp4");
        List<android.content.pm.ResolveInfo> found = Device.application().getPackageManager().queryIntentActivities(view, 0);
        // The manifest must route a file: VIEW for video/mp4 to PlayerActivity as the first match;
        // the launch then names that activity explicitly.
        assertEquals(PlayerActivity.class.getName(), found.get(0).activityInfo.name);
        device.launch(view.setClassName(Device.application(), found.get(0).activityInfo.name));
        PlayerActivity player = device.top(PlayerActivity.class);
        assertEquals("b.mp4", title(player));
        // sourceType is 2 for a file shared by another app.
        assertEquals(2, player.sourceType);
        device.settle();
        assertTrue(player.dialogHost.videoView.isPlaying());
        controls(player);
        // The shared file still gets its folder as the playlist, so Next goes from b to c.
        device.tap("Next");
        assertEquals("c.mp4", title(player));
    }

    @Test
    public void videoSharedThroughAContentUriPlays() {
        // what a file manager hands over: its provider's content URI, readable once granted
        Uri shared = Uri.parse("content://player.videoplayer.xdplayer.share/external/Movies/b.mp4");
        // The media info is registered under the key MediaDataSource rather than the URI, so the
        // player can prepare the shared stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MediaDataSource"), new ShadowMediaPlayer.MediaInfo(Device.MEDIA_DURATION_MS, 0));
        device.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "video/mp4")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setClass(Device.application(), PlayerActivity.class));
        PlayerActivity player = device.top(PlayerActivity.class);
        assertEquals("b.mp4", title(player));
        // The mime type of the media info matches the one the intent carried.
        assertEquals("video/mp4", player.dialogHost.mediaInfo.getMimeType());
        device.settle();
        assertTrue(player.dialogHost.videoView.isPlaying());
    }

    @Test
    public void backgroundPlayGoesOnAndComesBackFromTheNotification() {
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        controls(player);
        // Background hands playback to PlaybackManager on the same path at no earlier position,
        // and the video view stops.
        device.tap("Background");
        int left = position(player);
        device.home();
        PlaybackManager manager = PlaybackManager.getInstance();
        assertEquals(new File(folder, "a.mp4").getPath(), manager.path);
        assertTrue(manager.isPlaying());
        assertTrue(manager.player.getCurrentPosition() >= left);
        assertFalse(player.dialogHost.videoView.isPlaying());

        // the background player goes on to the folder's next video
        idle(Device.MEDIA_DURATION_MS);
        assertEquals(new File(folder, "b.mp4").getPath(), manager.path);
        // the system runs the player service, which posts the notification
        device.settle();
        assertNotNull(device.service(PlayerService.class));
        NotificationManager notifications = (NotificationManager) Device.application().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's content intent is the way back into the player.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        int played = (int) manager.player.getCurrentPosition();

        // Launching it brings back the same PlayerActivity instance, now on b.mp4; the background
        // player pauses, and the video view resumes at or after the position it had reached.
        device.launch(back);
        assertTrue(device.top() == player);
        assertEquals("b.mp4", title(player));
        assertFalse(manager.isPlaying());
        device.settle();
        assertTrue(player.dialogHost.videoView.isPlaying());
        assertTrue(position(player) >= played);
    }

    @Test
    public void pointBMustComeAfterPointA() {
        PlayerActivity player = device.openVideo("Movies", "a.mp4");
        controls(player);
        // With the video paused, A and B mark the same time, so B is refused with a toast and no
        // range is set.
        device.tap("Pause");
        controls(player);
        device.tap("A-B");
        device.tap("A");
        device.tap("B");
        assertEquals("Point B must come after point A.", ShadowToast.getTextOfLatestToast());
        assertFalse(player.dialogHost.abRepeat.isRangeSet());
    }

    @Test
    public void lastVideoOfTheFolderClosesThePlayerAndStartsOverNextTime() {
        PlayerActivity player = device.openVideo("Movies", "c.mp4");
        controls(player);
        // c is the last video in order mode, so Next toasts no_next_video and stays on c.
        device.tap("Next");
        assertEquals(Device.application().getString(R.string.no_next_video), ShadowToast.getTextOfLatestToast());
        assertEquals("c.mp4", title(player));
        // Ending the last video finishes the player back to the folder list, and reopening c
        // starts within 5 seconds, not at the position it ended at.
        playToEnd(player);
        device.settle();
        assertTrue(player.isFinishing());
        assertTrue(device.top() instanceof FileExplorerActivity);

        device.tap("c.mp4");
        assertTrue(position(device.top(PlayerActivity.class)) < 5_000);
    }

    @Test
    public void repeatAllGoesFromTheLastVideoToTheFirst() {
        // Mode 3, set before opening, makes Next from c go round to a.
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit().putInt("sKrMspmkr", 3).commit();
        PlayerActivity player = device.openVideo("Movies", "c.mp4");
        controls(player);
        device.tap("Next");
        assertEquals("a.mp4", title(player));
    }

    @Test
    public void cancellingTheErrorDialogClosesThePlayer() throws IOException {
        File bad = video("bad.mp4");
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("unsupported"));
        PlayerActivity player = device.openVideo("Movies", "bad.mp4");
        // Cancelling the error dialog finishes the player.
        ShadowDialog.getLatestDialog().cancel();
        device.settle();
        assertTrue(player.isFinishing());
    }

    /** The device's decoder for files with one video stream and two audio streams (English, French). */
    @Implements(MediaPlayer.class)
    public static class TwoAudioTracks extends ShadowMediaPlayer {
        /**
         * Index of the selected audio track in getTrackInfo's array; it starts at 1, the English
         * track.
         */
        private int audio = 1;

        /**
         * Builds a TrackInfo through reflection from a type and a MediaFormat that holds the mime
         * and language.
         */
        private static MediaPlayer.TrackInfo track(int type, String mime, String language) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            format.setString(MediaFormat.KEY_LANGUAGE, language);
            return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                    ReflectionHelpers.ClassParameter.from(int.class, type),
                    ReflectionHelpers.ClassParameter.from(MediaFormat.class, format));
        }

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            // Index 0 is the video track (type 1); indexes 1 and 2 are the audio tracks (type 2),
            // in English and French.
            return new MediaPlayer.TrackInfo[]{track(1, "video/avc", "und"), track(2, "audio/mp4a-latm", "eng"),
                    track(2, "audio/mp4a-latm", "fre")};
        }

        @Implementation
        protected int getSelectedTrack(int type) {
            // Type 1 gives 0, type 2 gives the stored audio index, and any other type gives -1.
            return type == 1 ? 0 : type == 2 ? audio : -1;
        }

        @Implementation
        protected void selectTrack(int index) {
            // Only the two audio indexes are taken; 0 or any other index leaves the choice
            // unchanged.
            if (index == 1 || index == 2)
                audio = index;
        }

        /**
         * Deselecting does nothing, so the audio choice stays as it is.
         */
        @Implementation
        protected void deselectTrack(int index) {
        }
    }

    /** The device's GPU: the video texture hands back its current frame. */
    @Implements(TextureView.class)
    public static class FrameTexture extends ShadowTextureView {
        @Implementation
        protected Bitmap getBitmap(int width, int height) {
            // Returns an ARGB_8888 bitmap of the asked size, but at least 16×9; for example, 0×0
            // gives 16×9.
            return Bitmap.createBitmap(Math.max(width, 16), Math.max(height, 9), Bitmap.Config.ARGB_8888);
        }
    }
}
