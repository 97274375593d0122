/*
 * Robolectric tests that play a video with PlayerUser, open the "Download subtitles" form, and
 * search a local SubtitleServer that serves .srt files from a temporary folder. openSearch writes
 * those files, starts the server and points SubtitleProvider.SERVER_PREF at it before playing.
 * search taps OK and waits until either the result list or a closed form appears. download checks
 * a row and waits until the player's current subtitle is the expected file. The assertions cover
 * the saved bytes and encoding, the UTF-8 cache copy, the order of server calls and the toasts.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.player.page.PlayerUser;
import app.utils.PreferenceUtils;

import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;

import standin.subtitles.SubtitleServer;

/**
 * "Download subtitles" from the player's subtitle menu against the stand-in subtitle service: the
 * search by the video's name and by its hash, the pick, the download beside the video and the
 * load, and the messages when nothing is found or nothing answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleSearchTest {
    /**
     * A single cue; it is written as UTF-8 because its name has no ".fre.".
     */
    static final String ENGLISH = "1\n00:00:01,000 --> 00:00:04,000\nHello there.\n\n";
    // Windows-1252 bytes on the server: the app keeps them and loads a UTF-8 copy.
    static final String FRENCH = "1\n00:00:01,000 --> 00:00:04,000\nÀ bientôt, très chère.\n\n"
            + "2\n00:00:05,000 --> 00:00:08,000\nÇa va très bien, merci.\n\n";

    /**
     * The server's root folder; the rule deletes it after each test.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    SubtitleServer server;
    PlayerUser user;

    /** The service is up with the given files; the video plays; the search form is open. */
    void openSearch(String... files) throws Exception {
        // The arguments come in name/content pairs. Names containing ".fre." are written as
        // windows-1252 and the rest as UTF-8; for example, ("Big Movie.eng.srt", ENGLISH) gives
        // one UTF-8 file.
        for (int i = 0; i < files.length; i += 2) {
            PlayerUser.write(new File(served.getRoot(), files[i]), files[i + 1], files[i].contains(".fre.") ? "windows-1252" : "UTF-8");
        }
        server = new SubtitleServer(served.getRoot()).start();
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit()
                .putString(SubtitleProvider.SERVER_PREF, server.url()).commit();
        // The video is 150 000 bytes, the size the REST search later sends as
        // moviebytesize-150000.
        user = new PlayerUser().play(PlayerUser.videoFile("Big Movie.mp4", 150_000, 1));
        user.menu("Download subtitles");
    }

    @After
    public void stopServer() {
        // server stays null when openSearch failed before starting it.
        if (server != null) {
            server.stop();
        }
    }

    EditText queryField() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.search_text);
    }

    /** Taps OK and waits for the answer: the results' file names, or null when none are listed. */
    List<String> search() throws Exception {
        user.device.tap("OK");
        // With no results the form just closes and a toast carries the message; with results,
        // "Subtitles found" appears.
        user.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || user.device.texts().contains("Subtitles found"));
        if (!user.device.texts().contains("Subtitles found")) {
            return null;
        }
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // The names come from the adapter's items, not from the drawn row views.
            names[i] = ((SubtitleSearchClient.SubtitleResult) list.getAdapter().getItem(i)).fileName;
        }
        return Arrays.asList(names);
    }

    /** Checks the result's row, taps "Download subtitles" and waits for the subtitle to load. */
    void download(int row, String expectedPath) throws Exception {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ((ViewGroup) list.getChildAt(row)).getChildAt(0).performClick();
        user.device.tap("Download subtitles");
        // Waits until the loaded subtitle's path equals the expected file.
        user.waitFor(() -> user.host.currentSubtitle != null && user.host.currentSubtitle.getPath().equals(expectedPath));
    }

    @Test
    public void searchByNameDownloadsBesideTheVideoAndLoads() throws Exception {
        openSearch("Big Movie.eng.srt", ENGLISH, "Other Film.eng.srt", "1\n00:00:01,000 --> 00:00:02,000\nNo.\n\n");
        // The query field is pre-filled with the video's file name.
        assertEquals("Big Movie.mp4", queryField().getText().toString());
        assertEquals(Collections.singletonList("Big Movie.eng.srt"), search());
        // The second text on screen is the first row: its file name, then the language and more
        // after a comma.
        assertTrue(user.device.texts().toString(), user.device.texts().get(1).startsWith("Big Movie.eng.srt English, "));
        // The name can be read on its dialog, which is drawn in the dialog theme's background colour.
        AlertDialog results = (AlertDialog) ShadowDialog.getLatestDialog();
        TypedValue background = new TypedValue();
        results.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        int name = ((TextView) ((ViewGroup) results.getListView().getChildAt(0)).getChildAt(0)).getCurrentTextColor();
        // The name colour, composited over the background in case it is translucent, must give a
        // contrast of at least 4.5, the usual minimum for body text.
        assertTrue(ColorUtils.calculateContrast(ColorUtils.compositeColors(name, background.data), background.data) >= 4.5);

        // The download is saved beside the video under the video's base name, not under the served
        // name.
        File saved = new File(user.video.getParentFile(), "Big Movie.srt");
        download(0, saved.getAbsolutePath());
        assertEquals(ENGLISH, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals("Subtitle loaded", PlayerUser.toast());
        // The downloaded subtitle is loaded as forced, and the video view reports a selected track
        // for 3.
        assertTrue(user.host.currentSubtitle.isForced());
        assertTrue(user.host.videoView.getSelectedTrack(3) >= 0);
        // Over XML-RPC: logged in, by hash (nothing) and by name, the gzip download, logged out.
        assertEquals(Arrays.asList("LogIn", "SearchSubtitles", "SearchSubtitles", "/download/0.gz", "LogOut"), server.calls);
        // Playback continues after the subtitle loads.
        assertTrue(user.host.videoView.isPlaying());
    }

    @Test
    public void searchByHashFindsTheSameVideoUnderAnotherName() throws Exception {
        // Setting subSearchLan to fr makes the form show French and search in French.
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit()
                .putStringSet("subSearchLan", new HashSet<>(Collections.singletonList("fr"))).commit();
        // The service knows this video as "Some Film.mkv" (the same bytes) and another one of the
        // same size.
        Files.write(new File(served.getRoot(), "Some Film.mkv").toPath(), Files.readAllBytes(PlayerUser.videoFile("x.mp4", 150_000, 1).toPath()));
        // x.mp4, built with the same arguments as the played video, has the same bytes; y.mp4
        // differs only in its last argument and keeps the same size, so only a hash can tell them
        // apart.
        Files.write(new File(served.getRoot(), "Other.mkv").toPath(), Files.readAllBytes(PlayerUser.videoFile("y.mp4", 150_000, 2).toPath()));
        openSearch("Some Film.fre.srt", FRENCH, "Some Film.eng.srt", ENGLISH, "Other.fre.srt", FRENCH);
        assertTrue(user.device.texts().toString(), user.device.texts().contains("Languages: French"));
        // An emptied field searches by the hash alone.
        queryField().setText("");
        // Only Some Film's French file matches: Other.mkv has the same size but a different hash,
        // and the English file is the wrong language.
        assertEquals(Collections.singletonList("Some Film.fre.srt"), search());
        assertTrue(user.device.texts().get(1).startsWith("Some Film.fre.srt French, "));

        // The saved name follows the local video even though the match was found as Some Film.
        File saved = new File(user.video.getParentFile(), "Big Movie.srt");
        download(0, saved.getAbsolutePath());
        // Saved as served (Windows-1252), loaded from a UTF-8 copy.
        assertEquals(FRENCH, new String(Files.readAllBytes(saved.toPath()), "windows-1252"));
        // The cache holds exactly one file, the UTF-8 copy that is actually loaded.
        File[] copies = new File(PreferenceUtils.getSubtitleCacheDir()).listFiles();
        assertEquals(1, copies.length);
        assertEquals(FRENCH, new String(Files.readAllBytes(copies[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void restSearchAnswersWhenXmlRpcIsDown() throws Exception {
        openSearch("Big Movie.eng.srt", ENGLISH);
        // With XML-RPC down, the search falls back to REST: the hash search first, then the name
        // search with the name URL-encoded.
        server.xmlRpcDown = true;
        assertEquals(Collections.singletonList("Big Movie.eng.srt"), search());
        String hash = SubtitleServer.movieHash(user.video);
        assertEquals(Arrays.asList("/search/moviebytesize-150000/moviehash-" + hash + "/sublanguageid-eng",
                "/search/query-Big%20Movie.mp4/sublanguageid-eng"), server.calls);
        File saved = new File(user.video.getParentFile(), "Big Movie.srt");
        download(0, saved.getAbsolutePath());
        assertEquals(ENGLISH, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void nothingFoundShowsTheMessage() throws Exception {
        openSearch("Big Movie.eng.srt", ENGLISH);
        // A query that matches nothing: search returns null, the toast says so, and nothing is
        // loaded.
        queryField().setText("Nothing Like It");
        assertNull(search());
        assertEquals("No subtitles found", PlayerUser.toast());
        assertNull(user.host.currentSubtitle);
    }

    @Test
    public void noNetworkAndNoServiceShowTheirMessages() throws Exception {
        openSearch("Big Movie.eng.srt", ENGLISH);
        ConnectivityManager connectivity = (ConnectivityManager) Device.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is kept so it can be restored; a null active network means offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(search());
        // Offline, the email_wrong_net message is shown and no call reaches the server.
        assertEquals(Device.application().getString(R.string.email_wrong_net), PlayerUser.toast());
        assertTrue(server.calls.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Back online with the server stopped, the reopened form reports service_unavailable and
        // writes no file beside the video.
        server.stop();
        user.menu("Download subtitles");
        assertNull(search());
        assertEquals(Device.application().getString(R.string.service_unavailable), PlayerUser.toast());
        assertFalse(new File(user.video.getParentFile(), "Big Movie.srt").exists());
    }
}
