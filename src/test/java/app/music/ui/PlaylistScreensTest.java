package app.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import player.videoplayer.xdplayer.Device;

/**
 * The playlists tab as a user runs it: launcher, storage permission, the Playlist tab, then the
 * tab's own dialogs, sheets and screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {

    private Device device;

    @Before
    public void setUp() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        media(new File(root, "Music/Alpha.mp3"));
        media(new File(root, "Music/Beta.mp3"));
        media(new File(root, "Movies/Clip.mp4"));
        device = new Device();
        device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Device.application().getPackageName(), Device.launcherActivity()));
        device.tap("Allow");
        device.tap("Playlist");
    }

    private static void media(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64 * 1024]);
        }
        Device.playable(file);
    }

    /** Types into the edit field of the top window, as the keyboard would. */
    private void type(String text) {
        EditText field = editText(device.window());
        field.setText(text);
        device.settle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PlayListManager.PlayListBean playlist(String name) {
        for (PlayListManager.PlayListBean bean : PlayListManager.getInstance().getPlayLists()) {
            if (name.equals(bean.name)) {
                return bean;
            }
        }
        return null;
    }

    private static List<String> paths(PlayListManager.PlayListBean bean) {
        List<String> out = new ArrayList<>();
        for (VideoPlayListBean item : PlayListManager.getInstance().loadVideos(bean)) {
            out.add(new File(item.path).getName());
        }
        return out;
    }

    @Test
    public void createPlaylistWithSongsAndVideos() {
        device.tap("Create playlist");
        type("Road trip");
        device.tap("Create");
        System.out.println("picker: " + device.top() + " " + device.texts());
        device.tap("Alpha.mp3");
        device.tap("Video");
        System.out.println("picker video: " + device.texts());
        device.tap("Clip.mp4");
        device.tap("OK");
        System.out.println("after: " + device.top() + " " + device.texts());
        PlayListManager.PlayListBean bean = playlist("Road trip");
        assertEquals(java.util.Arrays.asList("Alpha.mp3", "Clip.mp4"), paths(bean));
        assertTrue(device.texts().contains("Road trip"));
    }
}
