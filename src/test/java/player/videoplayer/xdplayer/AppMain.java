package player.videoplayer.xdplayer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric as a user launches it (see StartRun), then exits.
 * mvn -q test-compile exec:exec -Dmedia=DIR -Dtaps="text;text" [-Dpng=FILE] [-Dsubtitles=DIR]
 */
public class AppMain {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's main thread is not a daemon: leave explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
