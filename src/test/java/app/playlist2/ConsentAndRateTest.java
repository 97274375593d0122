/*
 * Robolectric tests of what the explorer shows right after launch. The SIM country, set through
 * TelephonyManager's shadow, decides whether the consent dialog appears, and its answer is stored
 * in the consent preferences. After a video has played to its end, the explorer shows the rate
 * prompt, and the counters and keys for that prompt live in default shared preferences. Device
 * handles the launches, taps and settling, and the tests read prefs after the app has written
 * them.
 */
package app.playlist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.PlayerActivity;

import app.utils.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

/**
 * The consent dialog the explorer shows in the consent countries, and the five-star rate prompt
 * its resume posts once the counters the app keeps reach their thresholds.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndRateTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Device.
     */
    private final Device device = new Device();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Storage is allowed before any launch, because every test starts the explorer.
        Device.allowStorage();
        prefs = PreferenceManager.getDefaultSharedPreferences(Device.application());
    }

    private FileExplorerActivity launch() {
        Activity top = device.launchApp();
        // The cast throws if another activity is on top, so each launch also checks that the
        // explorer is the first screen.
        return (FileExplorerActivity) top;
    }

    private void simCountry(String country) {
        TelephonyManager telephony = (TelephonyManager) Device.application().getSystemService(Context.TELEPHONY_SERVICE);
        // The country is given as a lowercase ISO code, as TelephonyManager reports it.
        shadowOf(telephony).setSimCountryIso(country);
    }

    private String consentStatus() {
        // Null while no consent answer has been saved.
        return SettingsHelper.getConsentPreferences(Device.application()).getString("gdpr_status", null);
    }

    @Test
    public void consentContinueSavesTheStatusAndIsNotAskedAgain() {
        simCountry("de");
        FileExplorerActivity explorer = launch();
        assertTrue(device.texts().contains("Welcome to XD Player"));
        // Tapping continue saves EXPLICIT_YES and closes the dialog; the second launch then shows
        // no welcome text.
        device.tap(explorer.getString(R.string.gdpr_continue));
        assertEquals("EXPLICIT_YES", consentStatus());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clears the dialog record, so the second launch's check is not confused by the first
        // dialog.
        ShadowDialog.reset();
        launch();
        assertFalse(device.texts().contains("Welcome to XD Player"));
    }

    @Test
    public void consentLeftWithBackIsSavedToo() {
        simCountry("fr");
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling, as Back does, saves the same EXPLICIT_YES status as continue.
        dialog.cancel();
        device.settle();
        assertEquals("EXPLICIT_YES", consentStatus());
    }

    @Test
    public void noConsentDialogOutsideTheConsentCountries() {
        simCountry("us");
        launch();
        // With "us", no dialog is shown and no status is written.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(consentStatus());
    }

    /** Plays the video from the open folder to the end; the player closes and the folder comes back. */
    private void watchToTheEnd() {
        // Taps the clip in the folder that is open; callers must have opened Movies first.
        device.tap("Clip.mp4");
        PlayerActivity player = device.top(PlayerActivity.class);
        // Seeking to 500 ms before the end lets playback complete while settle runs; the player
        // then closes itself.
        player.dialogHost.videoView.seekTo(Device.MEDIA_DURATION_MS - 500);
        device.settle();
        assertTrue(device.top() instanceof FileExplorerActivity);
    }

    @Test
    public void ratePromptAfterAVideoWatchedToItsEnd() throws IOException {
        Device.media(new File(Environment.getExternalStorageDirectory(), "Movies/Clip.mp4"), 64 * 1024);
        FileExplorerActivity explorer = launch();
        // The first launch shows no prompt; only the finished video brings it up.
        assertNull(ShadowDialog.getLatestDialog());
        device.tap("Movies");
        watchToTheEnd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the rate prompt", dialog);
        assertTrue(device.texts().contains(explorer.getString(R.string.lib_rate_tip, explorer.getString(R.string.app_name))));
        // The prompt is counted and the counter starts again.
        assertEquals(1, prefs.getInt("showRateCount", 0));
        // Showing the prompt removes xkJaZTb9 and sets showRateCount to 1.
        assertFalse(prefs.contains("xkJaZTb9"));
    }

    @Test
    public void cancelledPromptComesBackOnlyAfterTwoMoreVideos() throws IOException {
        Device.media(new File(Environment.getExternalStorageDirectory(), "Movies/Clip.mp4"), 64 * 1024);
        launch();
        device.tap("Movies");
        watchToTheEnd();
        Dialog first = ShadowDialog.getLatestDialog();
        first.cancel();
        device.settle();
        // A cancel does not count as rated, and the count stays at 1.
        assertFalse(prefs.getBoolean("hasRated", false));
        assertEquals(1, prefs.getInt("showRateCount", 0));

        // The second prompt needs two videos watched to the end.
        ShadowDialog.reset();
        watchToTheEnd();
        // The first later video brings no prompt; the second one does, and raises the count to 2.
        assertNull(ShadowDialog.getLatestDialog());
        watchToTheEnd();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(2, prefs.getInt("showRateCount", 0));
    }

    @Test
    public void noPromptWithinTenMinutesOfTheStoredTimesOrAfterFour() {
        // Stores 5 under xkJaZTb9 and the current time under QUQA7jhq; with these values the
        // launch shows no prompt.
        prefs.edit().putInt("xkJaZTb9", 5).putLong("QUQA7jhq", System.currentTimeMillis()).apply();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // With the time removed but showRateCount at 4, there is still no prompt, and xkJaZTb9
        // keeps its 5.
        prefs.edit().remove("QUQA7jhq").putInt("showRateCount", 4).apply();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(5, prefs.getInt("xkJaZTb9", 0));
    }
}
