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
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.bridania.xdplayer.activities.FileExplorerActivity;

import f.e.e.r.g0.c3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

/**
 * The consent dialog the explorer shows in the consent countries, and the five-star rate prompt
 * its resume posts once the counters the app keeps reach their thresholds.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndRateTest {
    private final Device device = new Device();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.allowStorage();
        prefs = PreferenceManager.getDefaultSharedPreferences(Device.application());
    }

    private FileExplorerActivity launch() {
        Activity top = device.launchApp();
        return (FileExplorerActivity) top;
    }

    private void simCountry(String country) {
        TelephonyManager telephony = (TelephonyManager) Device.application().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso(country);
    }

    private String consentStatus() {
        return c3.b0(Device.application()).getString("gdpr_status", null);
    }

    @Test
    public void consentContinueSavesTheStatusAndIsNotAskedAgain() {
        simCountry("de");
        FileExplorerActivity explorer = launch();
        assertTrue(device.texts().contains("Welcome to XD Player"));
        device.tap(explorer.getString(R.string.gdpr_continue));
        assertEquals("EXPLICIT_YES", consentStatus());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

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
        dialog.cancel();
        device.settle();
        assertEquals("EXPLICIT_YES", consentStatus());
    }

    @Test
    public void noConsentDialogOutsideTheConsentCountries() {
        simCountry("us");
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(consentStatus());
    }

    @Test
    public void ratePromptAfterItsThresholdsThenRating() {
        prefs.edit().putInt("xkJaZTb9", 1).apply();
        FileExplorerActivity explorer = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the rate prompt", dialog);
        assertTrue(device.texts().contains(explorer.getString(R.string.lib_rate_tip, explorer.getString(R.string.app_name))));
        // The prompt is counted and the counter starts again.
        assertEquals(1, prefs.getInt("showRateCount", 0));
        assertFalse(prefs.contains("xkJaZTb9"));

        dialog.findViewById(R.id.rate_star_5).performClick();
        android.widget.TextView button = dialog.findViewById(R.id.lib_rate_button);
        assertEquals(explorer.getString(R.string.lib_rate_button_store).toUpperCase(), button.getText().toString());
        button.performClick();
        assertTrue(prefs.getBoolean("hasRated", false));
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(explorer).getNextStartedActivity();
        assertEquals("market://details?id=" + explorer.getPackageName(), store.getDataString());
    }

    @Test
    public void cancelledPromptComesBackOnlyAtTheNextThreshold() {
        prefs.edit().putInt("xkJaZTb9", 1).apply();
        FileExplorerActivity explorer = launch();
        Dialog first = ShadowDialog.getLatestDialog();
        first.cancel();
        device.settle();
        assertFalse(prefs.getBoolean("hasRated", false));
        assertEquals(1, prefs.getInt("showRateCount", 0));

        // The second prompt needs a count of 2.
        ShadowDialog.reset();
        prefs.edit().putInt("xkJaZTb9", 1).apply();
        explorer.onPause();
        explorer.onResume();
        device.settle();
        assertNull(ShadowDialog.getLatestDialog());
        prefs.edit().putInt("xkJaZTb9", 2).apply();
        explorer.onPause();
        explorer.onResume();
        device.settle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(2, prefs.getInt("showRateCount", 0));
    }

    @Test
    public void noPromptWithinTenMinutesOfTheStoredTimesOrAfterFour() {
        prefs.edit().putInt("xkJaZTb9", 5).putLong("QUQA7jhq", System.currentTimeMillis()).apply();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().remove("QUQA7jhq").putInt("showRateCount", 4).apply();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(5, prefs.getInt("xkJaZTb9", 0));
    }
}
