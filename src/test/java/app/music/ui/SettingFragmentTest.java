/*
 * Robolectric tests that drive the settings screen through the shared Device helper. Each test
 * opens the settings from the folder list's toolbar, taps rows by their visible text, and checks
 * two things: the value saved in the app's preferences, and what the player, folder list or tab
 * bar does with it. Navigation goes through the helpers. openSettings launches the app only once
 * per test, settings() asserts that the settings fragment fills the body, back() presses back and
 * settles, and choose() clicks a row of the latest list dialog. setUp grants storage and writes
 * two videos into Movies, so each test starts on the folder list with a.mp4 followed by b.mp4.
 */
package app.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.bridania.xdplayer.activities.SettingWebViewActivity;
import com.self.promote.activity.PolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.utils.PreferenceUtils;
import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

/**
 * The settings screen, opened from the video folders' toolbar menu: each setting is changed as the
 * user does and seen where the app reads it (the player, the folder list, the tab bar).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets a fresh Device and a
     * started flag that begins false.
     */
    public final Device device = new Device();
    /**
     * Set on the first openSettings call. Later calls skip launchApp and only click the menu of
     * the activity already on top.
     */
    public boolean started;

    @Before
    public void setUp() throws IOException {
        // Storage is granted before launch so the app opens on the folder list rather than the
        // permission screen.
        Device.allowStorage();
        // Two files in one folder: the auto-next test depends on b.mp4 coming after a.mp4.
        video("a.mp4");
        video("b.mp4");
    }

    public static File video(String name) throws IOException {
        // Device.media writes a file of the given byte count (2048 bytes shows as "2 kB" in the
        // browse tests) under the Movies folder of the emulated external storage.
        return Device.media(new File(Environment.getExternalStorageDirectory(), "Movies/" + name), 2048);
    }

    public static SharedPreferences prefs() {
        // These are the same preferences the app writes through PreferenceUtils, so assertions
        // read exactly what the settings saved.
        return PreferenceUtils.getPreferences(Device.application());
    }

    /** Starts the app at the video folders and opens the settings from the toolbar menu. */
    public SettingFragment openSettings() {
        if (!started) {
            started = true;
            device.launchApp();
        }
        // Precondition: the top activity shows the folders' toolbar. settle lets the fragment
        // transaction run before settings() looks it up.
        shadowOf(device.top()).clickMenuItem(R.id.setting);
        device.settle();
        return settings();
    }

    public SettingFragment settings() {
        // Throws ClassCastException if the top activity is not a FileExplorerActivity, for example
        // while the player is still open.
        Object shown = ((FileExplorerActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.body);
        // The failure message lists the on-screen texts to show which screen came up instead.
        assertTrue("not the settings: " + device.texts(), shown instanceof SettingFragment);
        return (SettingFragment) shown;
    }

    public void back() {
        // Settling after back lets a pending finish or fragment pop complete before the next tap.
        device.top().onBackPressed();
        device.settle();
    }

    /** Picks a row of the shown list dialog, as a touch on it does. */
    public void choose(String text) {
        // Reads only the most recently shown dialog, so call this right after the tap that opened
        // the list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // getChildAt indexes only the rows laid out on screen, so the position is shifted
                // by the first visible one. Position 3 with first visible 1 uses child 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                device.settle();
                return;
            }
        }
        // If no row's text matches, the test fails and lists what was on screen.
        throw new AssertionError("no row \"" + text + "\": " + device.texts());
    }

    /** From the folder list: opens Movies and plays the video, past the first-run guide. */
    public PlayerActivity play(String name) {
        // Starts from the folder list and returns the top activity cast to PlayerActivity.
        device.tap("Movies");
        device.tap(name);
        return device.top(PlayerActivity.class);
    }

    @Test
    public void resumeSwitchDecidesWhereAVideoStartsAgain() {
        openSettings();
        // The first openSettings launches the app; going back returns to the folder list so the
        // video can be played.
        back();
        PlayerActivity player = play("a.mp4");
        // Seeking to 30000 ms and leaving the player stores the position that the next play of the
        // same file should resume from.
        player.dialogHost.videoView.seekTo(30000);
        device.settle();
        back();
        player = play("a.mp4");
        assertTrue(player.dialogHost.getCurrentPosition() >= 30000);
        // Two backs: out of the player, then out of the Movies file list to the folders.
        back();
        back();

        // started is already true, so this only opens the menu again without relaunching.
        openSettings();
        device.tap("Resume where you left off");
        // Read with default true, so the assertion passes only if the tap actually wrote false.
        assertFalse(prefs().getBoolean("playResume", true));
        back();
        player = play("a.mp4");
        // With resume off, the video starts before the 30 s position saved earlier.
        assertTrue(player.dialogHost.getCurrentPosition() < 30000);
    }

    @Test
    public void autoNextSwitchDecidesWhatFollowsTheEnd() {
        openSettings();
        back();
        PlayerActivity player = play("a.mp4");
        // Seeking 500 ms before the end lets settle play through to completion. With auto-next on,
        // the player moves on to the folder's next file.
        player.dialogHost.videoView.seekTo(Device.MEDIA_DURATION_MS - 500);
        device.settle();
        assertEquals("b.mp4", ((TextView) player.findViewById(R.id.title)).getText().toString());
        back();
        back();

        openSettings();
        device.tap("Play next video automatically");
        assertFalse(prefs().getBoolean("playNext", true));
        back();
        player = play("a.mp4");
        // Same near-end seek, now with playNext false.
        player.dialogHost.videoView.seekTo(Device.MEDIA_DURATION_MS - 500);
        device.settle();
        // With nothing to follow, the player finishes itself and the folder browser is back on
        // top.
        assertTrue(player.isFinishing() || player.isDestroyed());
        assertTrue(device.top() instanceof FileExplorerActivity);
    }

    @Test
    public void infoOverlayItemsAndPositionShowInThePlayer() {
        openSettings();
        device.tap("On-screen info");
        // the row labels toggle their check boxes
        device.tap("Clock");
        device.tap("Battery");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.position_spinner)).setSelection(1);
        device.tap("OK");
        // The ticked items are saved together as one bit set under "DFWEsdO6": the two rows
        // combine to 2|4 = 6. This happens only on OK.
        assertEquals(2 | 4, prefs().getInt("DFWEsdO6", 0));

        // the dialog shows what was saved
        device.tap("On-screen info");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The remaining-time box is left unticked, which is why remainingText is GONE in the
        // player below.
        assertFalse(((android.widget.CheckBox) dialog.findViewById(R.id.remaining_time_check)).isChecked());
        assertTrue(((android.widget.CheckBox) dialog.findViewById(R.id.clock_check)).isChecked());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.position_spinner)).getSelectedItemPosition());
        device.tap("Cancel");
        back();

        PlayerActivity player = play("a.mp4");
        // the overlay shows once the controls have hidden themselves
        device.settle();
        FrameLayout overlay = player.findViewById(R.id.info_overlay);
        // The overlay frame is visible once the controls have hidden.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TextView info = player.dialogHost.infoOverlay.infoText;
        assertEquals(View.VISIBLE, info.getVisibility());
        // The info text must contain a "%" character; the assertion message carries the full text.
        assertTrue(info.getText().toString(), info.getText().toString().contains("%"));
        // The mask strips any horizontal gravity bits, so only the vertical placement is compared.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) info.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(View.GONE, player.dialogHost.infoOverlay.remainingText.getVisibility());
    }

    @Test
    public void decoderChoiceIsShownAndUsedByThePlayer() {
        SettingFragment settings = openSettings();
        device.tap("Decoder");
        choose("Software decoder");
        // The dialog row index is saved: Software decoder is 1, and the default read here is 0.
        assertEquals(1, prefs().getInt("DefaultDecoder", 0));
        assertEquals("Current: Software decoder",
                ((TextView) settings.rootView.findViewById(R.id.decoder_tv_desc)).getText().toString());
        back();

        PlayerActivity player = play("a.mp4");
        // The player reads the saved choice: its video view is in software mode and its label
        // shows "SW".
        assertTrue(player.dialogHost.videoView.softwareDecoder);
        assertEquals("SW", player.dialogHost.decoderView.getText().toString());
    }

    @Test
    public void languageChoiceRestartsTheAppInIt() {
        // The explorer activity that hosts the settings before the language change.
        Activity before = openSettings().getActivity();
        device.tap("Language");
        choose("Deutsch");

        Activity after = device.top();
        // Picking a different language recreates the screen: a new activity comes to the top and
        // the old one is finishing or destroyed.
        assertNotSame(before, after);
        assertTrue(before.isFinishing() || before.isDestroyed());
        assertEquals(Locale.GERMAN.getLanguage(), after.getResources().getConfiguration().locale.getLanguage());
        // the restarted screen opens the settings again, now naming the language
        assertEquals("Deutsch", ((TextView) settings().rootView.findViewById(R.id.language_tv_desc)).getText().toString());
        // Deutsch is stored as 1, so 1 + 1 = 2. A missing key would give the default -1, and -1 +
        // 1 = 0.
        assertEquals(2, prefs().getInt(app.utils.SettingsHelper.KEY_LANGUAGE, -1) + 1);

        // the language in use only closes the dialog
        device.tap("Language");
        choose("Deutsch");
        // Choosing the language already in use neither restarts nor finishes the current activity.
        assertTrue(device.top() == after && !after.isFinishing());

        // automatic: the device's language, after another restart
        device.tap("Language");
        choose("Auto (English)");
        // Auto also restarts, and the new screen resolves to the device's language, "en" here.
        assertNotSame(after, device.top());
        assertEquals("en", device.top().getResources().getConfiguration().locale.getLanguage());
        assertEquals("Auto", ((TextView) settings().rootView.findViewById(R.id.language_tv_desc)).getText().toString());
    }

    public RecyclerView themeList() {
        // The theme list is the recycler view inside the body container once the theme screen
        // replaces the settings.
        return device.top().findViewById(R.id.body).findViewById(R.id.recycler_view);
    }

    @Test
    public void freeThemeAppliesAndRestartsInItsColours() {
        openSettings();
        Activity before = device.top();
        // The light toolbar colour is captured first so it can be compared with the dark one after
        // the restart.
        int light = ((ColorDrawable) before.findViewById(R.id.toolbar).getBackground()).getColor();
        device.tap("Theme");
        // the cards' pictures load (Glide reads each through a file descriptor)
        assertNotNull(((ThemeFragment.ThemeImageViewHolder) themeList().findViewHolderForAdapterPosition(1)).thumb.getDrawable());
        // rows: follow system, Light, Dark, then the locked ones
        themeList().findViewHolderForAdapterPosition(2).itemView.performClick();
        device.settle();
        // The save menu item applies the choice and restarts the activity.
        shadowOf(device.top()).clickMenuItem(R.id.save);
        device.settle();

        Activity after = device.top();
        assertNotSame(before, after);
        // The theme name is read from the default shared preferences under "T4QHZvAU", not from
        // the PreferenceUtils preferences.
        assertEquals("Dark", android.preference.PreferenceManager.getDefaultSharedPreferences(after).getString("T4QHZvAU", null));
        int dark = ((ColorDrawable) after.findViewById(R.id.toolbar).getBackground()).getColor();
        // The restarted toolbar takes its colour from the dark_primary_dark resource.
        assertEquals(after.getColor(R.color.dark_primary_dark), dark);
        assertTrue(light != dark);
        assertEquals("Dark", ((TextView) settings().rootView.findViewById(R.id.theme_tv_desc)).getText().toString());
    }

    @Test
    public void helpAndPrivacyPagesOpen() {
        openSettings();
        device.tap("Help");
        SettingWebViewActivity help = (SettingWebViewActivity) device.top();
        // Both the title and the loaded address come from the page name: pageUrl("Help") must be
        // exactly what the web view loaded last.
        assertEquals("Help", help.getSupportActionBar().getTitle().toString());
        WebView page = help.findViewById(R.id.web_view);
        assertEquals(SettingWebViewActivity.pageUrl("Help"), shadowOf(page).getLastLoadedUrl());
        back();

        // outside the consent countries the policy is one of the app's pages
        device.tap("Privacy policy");
        SettingWebViewActivity policy = (SettingWebViewActivity) device.top();
        assertEquals("Privacy policy", policy.getSupportActionBar().getTitle().toString());
        // For the policy page, only the page's path suffix is checked.
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl().contains("/Policy.html"));
        back();

        // in one of them it is the promotion library's page
        shadowOf((TelephonyManager) Device.application().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        device.tap("Privacy policy");
        Activity top = device.top();
        assertTrue(top.toString(), top instanceof PolicyActivity);
        // The policy address is passed in the "url" extra and must use https.
        assertTrue(top.getIntent().getStringExtra("url").startsWith("https://"));
    }

    @Test
    public void pageWithoutNetworkShowsTheErrorAndRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) Device.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored for the retry.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openSettings();
        device.tap("Legal");
        SettingWebViewActivity legal = (SettingWebViewActivity) device.top();
        assertEquals(View.VISIBLE, legal.findViewById(R.id.web_error).getVisibility());
        // Offline, the error view shows and nothing is loaded into the web view.
        assertEquals(null, shadowOf(legal.webView).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network restored, retry hides the error and loads the Legal page's address.
        legal.findViewById(R.id.web_retry).performClick();
        assertEquals(View.GONE, legal.findViewById(R.id.web_error).getVisibility());
        assertEquals(SettingWebViewActivity.pageUrl("Legal"), shadowOf(legal.webView).getLastLoadedUrl());
    }

    @Test
    public void feedbackGoesToTheChooserWithTheReport() {
        SettingFragment settings = openSettings();
        // The settings screen shows the app version as "Version 1".
        assertEquals("Version 1", ((TextView) settings.rootView.findViewById(R.id.version)).getText().toString());
        device.tap("Feedback");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // nothing to send until something is typed
        assertFalse(submit.isEnabled());
        ((EditText) dialog.findViewById(R.id.suggest_feedback_et)).setText("Subtitles are late");
        assertTrue(submit.isEnabled());
        // Submitting hands the report to the system chooser rather than sending it directly.
        submit.performClick();

        Intent chooser = shadowOf(Device.application()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("(18)"));
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The report begins with the typed text on its own line, followed by the app and device
        // details.
        assertTrue(report, report.startsWith("Subtitles are late\n"));
        assertTrue(report, report.contains("XPlayer 1_1"));
        assertTrue(report, report.contains("Model:"));
        // The feedback dialog closes after sending.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void musicOffIsConfirmedAndHidesTheMusicTab() {
        SettingFragment settings = openSettings();
        device.tap("Show music");
        // cancelling keeps it on
        device.tap("Cancel");
        // Cancel leaves both the switch and the stored "VR1LMrV3" value on.
        assertTrue(settings.showMusicSwitch.isChecked());
        assertTrue(prefs().getBoolean("VR1LMrV3", true));

        device.tap("Show music");
        // Only the confirm button "Turn off" writes false.
        device.tap("Turn off");
        assertFalse(prefs().getBoolean("VR1LMrV3", true));
        back();
        // The music tab is hidden by giving the bottom tab bar zero height.
        assertEquals(0, device.top().findViewById(R.id.bottom_tab).getLayoutParams().height);
    }

    @Test
    public void hiddenFilesSwitchBringsDotFilesIntoTheList() throws IOException {
        // The dot-prefixed file is written before launch, next to a.mp4 and b.mp4.
        video(".secret.mp4");
        openSettings();
        back();
        // With hidden files off, Movies counts only its two visible videos.
        assertTrue(device.texts().toString(), device.texts().contains("2 videos"));

        openSettings();
        device.tap("Show hidden files");
        // "lH9wboin" defaults to false, so this passes only if the tap wrote true.
        assertTrue(prefs().getBoolean("lH9wboin", false));
        back();
        // After going back, the folder list rescans and now counts the dot file too: 3 videos.
        assertTrue(device.texts().toString(), device.texts().contains("3 videos"));
    }

    /** A double tap near the right edge of the video, as the user's finger gives it. */
    public void doubleTapRightSide(PlayerActivity player) {
        View video = player.findViewById(R.id.video_view);
        // 90% of the view's width puts the taps on the right side; the y value is fixed at 100.
        float x = video.getWidth() * 0.9f;
        long now = android.os.SystemClock.uptimeMillis();
        // Two taps 150 ms apart, each a down followed 50 ms later by an up; both share the same
        // down time.
        for (long at : new long[] {now, now + 150}) {
            video.dispatchTouchEvent(android.view.MotionEvent.obtain(now, at, android.view.MotionEvent.ACTION_DOWN, x, 100, 0));
            video.dispatchTouchEvent(android.view.MotionEvent.obtain(now, at + 50, android.view.MotionEvent.ACTION_UP, x, 100, 0));
        }
        // Idling the main looper runs the messages that the gesture handling posts, so the double
        // tap is resolved before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void doubleTapSwitchOffMakesEveryDoubleTapPlayOrPause() {
        SettingFragment settings = openSettings();
        device.tap("Double tap to seek");
        // "FFOJyafO" defaults to true, and the row description switches to "Off".
        assertFalse(prefs().getBoolean("FFOJyafO", true));
        assertEquals("Off", ((TextView) settings.rootView.findViewById(R.id.double_tap_fast_forward_tv_desc)).getText().toString());
        back();

        PlayerActivity player = play("a.mp4");
        int position = player.dialogHost.getCurrentPosition();
        doubleTapRightSide(player);
        // With double-tap seek off, a double tap on the right side pauses playback instead of
        // seeking.
        assertFalse(player.dialogHost.videoView.isPlaying());
        // The position stays less than 10 s ahead of where it was, so no forward jump happened.
        assertTrue(player.dialogHost.getCurrentPosition() < position + 10000);
    }

    @Test
    public void otherSwitchesAreSavedUnderTheKeysThePlayerReads() {
        openSettings();
        // row, the key the player reads, its default
        Object[][] rows = {
                {"Remember brightness", "rememberBright", true},
                {"Remember subtitle", "yw1w9Q6K", false},
                {"Remember aspect ratio", "w9Q6yw1K", false},
                {"Remember background play", "Ha0o3OYi", false},
        };
        // Each tap flips one switch, and the saved value is read back with that row's default.
        for (Object[] row : rows) {
            device.tap((String) row[0]);
            // The expected value is the negated default. If the key were not written, getBoolean
            // would return the default and the assertion would fail, with the row name as the
            // message.
            assertEquals((String) row[0], !(Boolean) row[2], prefs().getBoolean((String) row[1], (Boolean) row[2]));
        }
    }
}
