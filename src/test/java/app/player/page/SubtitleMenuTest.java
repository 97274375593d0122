/*
 * Drives the player's subtitle menu through a PlayerUser under Robolectric and checks the effects
 * where the app keeps them: the video view's selected track of type 3, the host's current subtitle
 * (path, offset, forced flag), the subtitle line view, the cache of re-encoded copies and the
 * default shared preferences. Most tests start from playWithSubtitle, which leaves the user and
 * subtitle fields set. playerShowsCue, touch and keyRight stand in for input the emulated device
 * does not produce by itself: a decoder cue, a press held across a main-looper idle, and seek bar
 * key steps.
 */
package app.player.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import app.subtitle.SubtitleSearchDialog;
import app.utils.PreferenceUtils;

import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player's subtitle menu while a video plays: open a file, the chooser, style, timing, turn
 * off and on, and the search languages.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleMenuTest {
    // Windows-1252 text: é and è are single bytes that are not UTF-8.
    static final String SRT = "1\n00:00:01,000 --> 00:00:04,000\nCafé crème, s'il vous plaît.\n\n"
            + "2\n00:00:05,000 --> 00:00:08,000\nVoilà, très bien. Merci à vous.\n\n";

    /**
     * Set by each test, either through playWithSubtitle or directly; JUnit makes a new instance
     * per test, so nothing carries over between tests.
     */
    PlayerUser user;
    File subtitle;

    /** Plays a video with a Windows-1252 subtitle beside it and opens that file from the menu. */
    void playWithSubtitle() throws Exception {
        // play registers an hour-long media info for this path, so the emulated player accepts the
        // bytes whatever they hold.
        File video = PlayerUser.videoFile("Big Movie.mp4", 100_000, 1);
        // Same base name in the same Movies folder, so the file browser opened from the menu lists
        // it next to the video.
        subtitle = PlayerUser.write(new File(video.getParentFile(), "Big Movie.srt"), SRT, "windows-1252");
        user = new PlayerUser().play(video);
        user.menu("Open subtitle file");
        // The message is the full list of texts on screen, so a failure shows what the browser
        // offered instead.
        assertTrue(user.device.texts().toString(), user.device.texts().contains("Big Movie.srt"));
        user.device.tap("Big Movie.srt");
        // Loading runs off the main thread; waitFor polls up to 200 times at 50 ms (about 10 s),
        // idling the main looper each round.
        user.waitFor(() -> user.host.currentSubtitle != null);
    }

    /** The decoder reports a text cue of the selected track, as the device's player does. */
    void playerShowsCue(String text) {
        // The video view's player is cast to IjkMediaPlayer and its mediaPlayer field is taken:
        // the platform MediaPlayer whose timed-text callback the app registered.
        MediaPlayer player = ((IjkMediaPlayer) user.host.videoView.mediaPlayer).mediaPlayer;
        // Reading the platform's private listener field sends the cue through the app's own
        // callback; if none was set, the next line throws.
        MediaPlayer.OnTimedTextListener listener = ReflectionHelpers.getField(player, "mOnTimedTextListener");
        listener.onTimedText(player, new TimedText(text, null));
    }

    /**
     * A press at (1, 1) whose up comes 20 ms after the down, with the main looper idled in
     * between.
     */
    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The finger stays down for a moment: the first step is made.
        shadowOf(Looper.getMainLooper()).idle();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Converts sp to pixels with the app's display metrics, because TextView.getTextSize reports
     * pixels; the result depends on the density and font scale of the run.
     */
    static float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, Device.application().getResources().getDisplayMetrics());
    }

    /**
     * Each DPAD_RIGHT key down moves the bar by one key increment, as a user with a remote would.
     */
    static void keyRight(SeekBar bar, int times) {
        for (int i = 0; i < times; i++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
    }

    @Test
    public void openedFileBecomesTheSelectedTrackFromAUtf8Copy() throws Exception {
        playWithSubtitle();
        // The host records the original file's path, not the path of the UTF-8 copy.
        assertEquals(subtitle.getAbsolutePath(), user.host.currentSubtitle.getPath());
        assertEquals("Subtitle loaded", PlayerUser.toast());
        // The file browser paused the video; choosing the file plays it on.
        assertTrue(user.host.videoView.isPlaying());

        // The Windows-1252 file was read as such and written again as UTF-8 for the player.
        File[] copies = new File(PreferenceUtils.getSubtitleCacheDir()).listFiles();
        // Exactly one copy is in the cache, the one made for this file.
        assertEquals(1, copies.length);
        // The decoded copy equals SRT only if é, è, à and î were read as Windows-1252 bytes before
        // being written as UTF-8.
        assertEquals(SRT, new String(Files.readAllBytes(copies[0].toPath()), StandardCharsets.UTF_8));

        // Type 3 is queried throughout; a non-negative index means a track of that type is
        // selected, and -1 means none.
        int track = user.host.videoView.getSelectedTrack(3);
        assertTrue(track >= 0);
        user.menu("Select subtitle");
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        // The chooser lists "None" first, then the loaded file by absolute path; the checked
        // position 1 marks that file as the current one.
        assertEquals(Arrays.asList("None", subtitle.getAbsolutePath()),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        assertEquals(1, list.getCheckedItemPosition());

        // "None" takes it off.
        user.device.tap("None");
        // After "None" no track of type 3 is selected, and playback continues.
        assertEquals(-1, user.host.videoView.getSelectedTrack(3));
        assertTrue(user.host.videoView.isPlaying());
    }

    @Test
    public void chosenSizeAndColourReachTheLineThePlayerShows() throws Exception {
        user = new PlayerUser().play(PlayerUser.videoFile("Big Movie.mp4", 100_000, 1));
        // With no subtitle on, the style panel opens.
        user.menu("Subtitle style");
        // The panel is a view inside the player screen, not a dialog, so its visibility is checked
        // directly.
        View panel = user.host.stylePanel.rootView;
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Five steps from the starting size; the label read next is later expected to read "30".
        keyRight((SeekBar) panel.findViewById(R.id.subtitle_size_seek_bar), 5);
        String size = ((android.widget.TextView) panel.findViewById(R.id.size)).getText().toString();
        // The colour row's swatches carry their colour int as tag, so findViewWithTag finds this
        // one by value.
        int yellow = -68352;
        panel.findViewById(R.id.hList).findViewWithTag(yellow).performClick();
        user.device.tap("Close");
        assertEquals(View.GONE, panel.getVisibility());
        // The default of 0 in this read would show the colour was never saved.
        assertEquals(yellow, PreferenceManager.getDefaultSharedPreferences(Device.application()).getInt("subtitleColor", 0));

        File video = user.video;
        // Same name as before, but UTF-8 this time, so the cache should stay empty.
        subtitle = PlayerUser.write(new File(video.getParentFile(), "Big Movie.srt"), SRT, "UTF-8");
        user.menu("Open subtitle file");
        user.device.tap("Big Movie.srt");
        user.waitFor(() -> user.host.currentSubtitle != null);
        // A UTF-8 file is given to the player as it is.
        assertEquals(0, new File(PreferenceUtils.getSubtitleCacheDir()).list().length);
        // The cue must appear in the host's subtitle line, in the saved colour and at the chosen
        // size.
        playerShowsCue("Café crème");
        android.widget.TextView line = user.host.subtitleView;
        assertEquals("Café crème", line.getText().toString());
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(yellow, line.getCurrentTextColor());
        assertEquals("30", size);
        // A 0.5 px tolerance absorbs rounding in the sp-to-pixel conversion.
        assertEquals(sp(30), line.getTextSize(), 0.5f);

        // The player's own subtitle now opens the font scale (of 20 sp), which sizes the same line.
        user.menu("Subtitle style");
        // lastWindow takes the topmost window, which here is the font-scale popup rather than the
        // style panel.
        View popup = user.lastWindow();
        // Four steps reach "120%"; the line then measures 20 sp × 1.2 = 24 sp, and its colour
        // stays as it was.
        keyRight((SeekBar) popup.findViewById(R.id.subtitle_size_seek_bar), 4);
        String percent = ((android.widget.TextView) popup.findViewById(R.id.size)).getText().toString();
        assertEquals("120%", percent);
        assertEquals(sp(24), line.getTextSize(), 0.5f);
        assertEquals(yellow, line.getCurrentTextColor());
    }

    @Test
    public void timingPanelShiftsTheSubtitle() throws Exception {
        playWithSubtitle();
        user.menu("Adjust subtitle timing");
        EditText field = user.activity.findViewById(R.id.adjust_text);
        // The field shows the delay in seconds, starting at "0.0".
        assertEquals("0.0", field.getText().toString());
        // Each add press moves the offset by 100 ms: two make 200, one reduce brings it back to
        // 100.
        touch(user.activity.findViewById(R.id.adjust_add));
        touch(user.activity.findViewById(R.id.adjust_add));
        user.device.settle();
        assertEquals(200, user.host.currentSubtitle.getOffset());
        touch(user.activity.findViewById(R.id.adjust_reduce));
        assertEquals(100, user.host.currentSubtitle.getOffset());
        // Setting the text applies it at once, seconds to milliseconds: "-1.5" becomes -1500.
        field.setText("-1.5");
        assertEquals(-1500, user.host.currentSubtitle.getOffset());
        // Text that is no number leaves the delay as it was.
        field.setText("-");
        assertEquals(-1500, user.host.currentSubtitle.getOffset());
        user.device.tap("Close");

        user.menu("Adjust subtitle timing");
        // Reopening the panel shows the offset kept from before, formatted back as seconds.
        assertEquals("-1.5", field.getText().toString());
    }

    @Test
    public void turnOffAndOn() throws Exception {
        playWithSubtitle();
        // The track index is kept so that "Turn on" can be checked to restore the same one.
        int track = user.host.videoView.getSelectedTrack(3);
        // A cue is shown first, so that clearing the line on "Turn off" can be observed.
        playerShowsCue("Café crème");
        user.menu("Turn off");
        assertEquals(-1, user.host.videoView.getSelectedTrack(3));
        assertEquals("", user.host.subtitleView.getText().toString());
        // Turn off clears the forced flag; Turn on below sets it again.
        assertFalse(user.host.currentSubtitle.isForced());

        user.menu("Turn on");
        assertEquals(track, user.host.videoView.getSelectedTrack(3));
        assertTrue(user.host.currentSubtitle.isForced());
        // The menu offers the way back each time.
        user.menu("Turn off");
        assertEquals(-1, user.host.videoView.getSelectedTrack(3));
    }

    @Test
    public void searchLanguagesAreChosenAndSaved() throws Exception {
        user = new PlayerUser().play(PlayerUser.videoFile("Big Movie.mp4", 100_000, 1));
        user.menu("Download subtitles");
        // The search dialog's language row starts with English alone.
        assertTrue(user.device.texts().toString(), user.device.texts().contains("Languages: English"));
        user.device.tap("Languages: English");
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = languages.getListView();
        // setSelection scrolls the list to French so its row is laid out; a ListView only makes
        // views for visible rows, and the tap finds rows by text.
        int french = Arrays.asList(SubtitleSearchDialog.localeNames).indexOf("French");
        list.setSelection(french);
        user.device.settle();
        user.device.tap("French");
        user.device.tap("OK");

        // The choice is saved as language codes under subSearchLan, and the dialog's row text is
        // updated at once.
        assertEquals(new HashSet<>(Arrays.asList("en", "fr")), PreferenceManager.getDefaultSharedPreferences(Device.application())
                .getStringSet("subSearchLan", null));
        assertTrue(user.device.texts().toString(), user.device.texts().contains("Languages: English, French"));
        // Cancel closes the search dialog; opening it again must read the saved set back.
        user.device.tap("Cancel");

        user.menu("Download subtitles");
        assertTrue(user.device.texts().toString(), user.device.texts().contains("Languages: English, French"));
    }
}
