/*
 * Robolectric tests that drive the app's screens to check the PIN-recovery e-mail, both when it is
 * set and when a forgotten PIN is mailed. Before each test, setUp starts a MailDropServer and
 * writes its URL under Session.PREF_SERVER_URL so the app sends its mail there, and tearDown stops
 * it. The tests share the default SharedPreferences: forgotPin() writes "_pin" and "_email" into
 * them, and the PIN-setup test reads the saved values back. Each test then checks the server's
 * outbox and the texts on screen.
 */
package app.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bridania.xdplayer.activities.FileExplorerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import app.playlist2.mail.Session;
import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;
import standin.mail.MailDropServer;

/**
 * The PIN-recovery e-mail: set with a new PIN (typed twice, as the address is), and used by
 * "forgot PIN", which sends the PIN through the mail service (the stand-in server here).
 */
@RunWith(RobolectricTestRunner.class)
public class EmailFragmentTest {
    /**
     * Used as the valid entry in the setup test and as the saved address in the recovery tests;
     * one test puts it in the server's refused list.
     */
    public static final String ADDRESS = "me@mail.example";

    public final Device device = new Device();
    /**
     * Assigned in setUp before every test and stopped in tearDown, so each test gets its own
     * started server.
     */
    public MailDropServer mail;

    @Before
    public void setUp() throws Exception {
        Device.allowStorage();
        mail = new MailDropServer().start();
        // commit() writes synchronously, so the URL is in place before any test launches the app
        // and sends mail.
        prefs().edit().putString(Session.PREF_SERVER_URL, mail.url()).commit();
    }

    @After
    public void tearDown() {
        mail.stop();
    }

    public static SharedPreferences prefs() {
        // The same store that the tests seed with "_pin" and "_email" and later read back.
        return PreferenceManager.getDefaultSharedPreferences(Device.application());
    }

    /** Starts the app and opens the private videos from the folders' toolbar menu. */
    public void openPrivateVideos() {
        device.launchApp();
        shadowOf(device.top()).clickMenuItem(R.id.private_videos);
        // Lets the menu click's fragment change run, so shown() finds the new screen.
        device.settle();
    }

    public Fragment shown() {
        // Looks up the fragment in the R.id.body container; the cast expects the top activity to
        // be the file explorer.
        return ((FileExplorerActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.body);
    }

    public void typePin(String pin) {
        for (char digit : pin.toCharArray()) {
            // Subtracting '0' maps a digit character to its index in DIGIT_IDS, so '4' presses
            // DIGIT_IDS[4]; only characters '0' to '9' give an index in range.
            device.top().findViewById(PinFragment.DIGIT_IDS[digit - '0']).performClick();
        }
        device.settle();
    }

    /** Types the address and presses the toolbar's Next / Done. */
    public void submit(EmailFragment email, String address, int button) {
        // Setting the text directly replaces whatever an earlier submit left in the field.
        email.emailInput.setText(address);
        shadowOf(device.top()).clickMenuItem(button);
        device.settle();
    }

    public String error(EmailFragment email) {
        CharSequence error = email.emailLayout.getError();
        // Returns null when no error is shown, so the assertions can compare the message as a
        // plain String.
        return error == null ? null : error.toString();
    }

    @Test
    public void newPinTakesTheAddressTypedTwice() {
        openPrivateVideos();
        // With no PIN saved, the first entry and its repeat lead to the e-mail screen.
        typePin("1234");
        typePin("1234");
        assertTrue(String.valueOf(shown()), shown() instanceof EmailFragment);
        EmailFragment email = (EmailFragment) shown();
        assertTrue(device.texts().toString(), device.texts().contains("Recovery e-mail"));

        submit(email, "not an address", R.id.next);
        assertEquals("This is not a valid e-mail address", error(email));

        // A valid first entry moves inputStep to 1 and empties the field for the repeat.
        submit(email, ADDRESS, R.id.next);
        assertEquals(1, email.inputStep);
        assertEquals("", email.emailInput.getText().toString());

        // a different second entry is refused and nothing is saved
        submit(email, "you@mail.example", R.id.done);
        assertEquals("The two addresses do not match", error(email));
        assertNull(prefs().getString("_email", null));

        submit(email, ADDRESS, R.id.done);
        assertEquals(ADDRESS, prefs().getString("_email", null));
        // The PIN is written together with the address, and only after both address entries match.
        assertEquals("1234", prefs().getString("_pin", null));
        // the PIN screens are gone: the private list opens
        assertTrue(String.valueOf(shown()), shown() instanceof FileListFragment);
    }

    /** A PIN and its address are saved; the PIN screen is opened and "forgot PIN" tapped. */
    public AlertDialog forgotPin() {
        // Seeding both keys before launch makes the PIN screen ask for the saved PIN, so it offers
        // the "forgot" link.
        prefs().edit().putString("_pin", "4321").putString("_email", ADDRESS).commit();
        openPrivateVideos();
        assertTrue(String.valueOf(shown()), shown() instanceof PinFragment);
        device.tap("Forgot PIN? Send it to my e-mail");
        // Taken as the dialog that the tap opened; the test needs it to be showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void forgotPinIsMailedToTheSavedAddress() {
        forgotPin();
        assertEquals(1, mail.outbox.size());
        MailDropServer.Message sent = mail.outbox.get(0);
        assertEquals(ADDRESS, sent.to);
        assertTrue(sent.text, sent.text.contains("4321"));
        assertTrue(device.texts().toString(), device.texts().contains("E-mail sent"));
    }

    @Test
    public void refusedAddressOffersToContactUs() {
        // The server refuses this recipient, so no message reaches the outbox.
        mail.rejectedAddresses.add(ADDRESS);
        AlertDialog dialog = forgotPin();
        assertEquals(0, mail.outbox.size());
        assertTrue(device.texts().toString(), device.texts().contains("Address not accepted"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button posted, so the started activity is
        // recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(Device.application()).getNextStartedActivity();
        assertNotNull(chooser);
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, report.getAction());
        String text = report.getStringExtra(Intent.EXTRA_TEXT);
        // The report text starts with the saved address on its own line.
        assertTrue(text, text.startsWith("Email:" + ADDRESS + "\n"));
    }

    @Test
    public void serviceDownReportsTheFailure() {
        mail.down = true;
        forgotPin();
        assertEquals(0, mail.outbox.size());
        assertTrue(device.texts().toString(), device.texts().contains("Sending failed"));
    }

    @Test
    public void noNetworkSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) Device.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection, so it shows the network message
        // and nothing reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        forgotPin();
        assertEquals(0, mail.outbox.size());
        assertTrue(device.texts().toString(), device.texts().contains("No network connection. Check your network and try again."));
    }
}
