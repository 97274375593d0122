package player.videoplayer.xdplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.PlayerActivity;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the start and the tests: runs activities as the system would, grants what
 * the app asks the user for, plays media files (the device's decoder), taps views by their text.
 */
public class Device {

    /** Media length the emulated decoder (and metadata reader) reports for every media file it is given. */
    public static final int MEDIA_DURATION_MS = 180_000;

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Intents that left the app (share, store, other apps), in order. */
    public final List<Intent> departures = new ArrayList<>();
    /** The app's running services, by class name. */
    private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.LinkedHashMap<>();
    private int startId;
    /** An activity started for a result: who started it, with which intent. */
    private final java.util.Map<Activity, Object[]> callers = new java.util.IdentityHashMap<>();
    private final java.util.Set<Activity> left =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** Activities paused because another was started above them; resumed when it finishes. */
    private final java.util.Set<Activity> paused =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final java.util.Set<ShadowActivity.PermissionsRequest> answered =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Storage was allowed at an earlier start: the app holds the storage permissions. */
    public static void allowStorage() {
        shadowOf(application()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static String launcherActivity() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application().getPackageName());
        List<ResolveInfo> found = application().getPackageManager().queryIntentActivities(main, 0);
        return found.isEmpty() ? "com.bridania.xdplayer.activities.SplashActivity" : found.get(0).activityInfo.name;
    }

    /**
     * The device's Play Store: the store app is installed, and its billing service is the stand-in
     * store (or a test's own), bound where the billing client looks for it.
     */
    public static void installStore(standin.billing.StandInBillingService store) {
        android.content.pm.PackageInfo storeApp = new android.content.pm.PackageInfo();
        storeApp.packageName = standin.billing.StandInBillingService.PACKAGE;
        storeApp.applicationInfo = new android.content.pm.ApplicationInfo();
        storeApp.applicationInfo.packageName = storeApp.packageName;
        storeApp.applicationInfo.enabled = true;
        shadowOf(application().getPackageManager()).installPackage(storeApp);
        Intent bind = new Intent(standin.billing.StandInBillingService.ACTION)
                .setPackage(standin.billing.StandInBillingService.PACKAGE);
        ComponentName name = new ComponentName(standin.billing.StandInBillingService.PACKAGE,
                standin.billing.StandInBillingService.SERVICE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new android.content.pm.ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        shadowOf(application().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(name), name, store);
    }

    /** Copies the media files of a folder (one level of sub-folders kept) and makes them playable. */
    public static void copyMedia(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            throw new IOException("no such folder: " + from);
        }
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdirs();
                copyMedia(file, target);
            } else {
                to.mkdirs();
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                playable(target);
            }
        }
    }

    /** The emulated decoder plays this file (by path and by file: URI). */
    public static void playable(File file) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + file.getAbsolutePath()), info);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(MEDIA_DURATION_MS));
    }

    /** A playable media file of that many bytes at that path (its folder made). */
    public static File media(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        playable(file);
        return file;
    }

    /** Starts the app as the launcher does; the activity on top after it settles. */
    public Activity launchApp() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(application().getPackageName(), launcherActivity()));
    }

    /** The video list opened as the user reaches it, then the folder and the video tapped: the player. */
    public PlayerActivity openVideo(String folder, String name) {
        launch(new Intent(application(), FileExplorerActivity.class));
        tap(folder);
        tap(name);
        return top(PlayerActivity.class);
    }

    /** Starts an activity with the intent, then follows what it starts; null when all have finished. */
    public Activity launch(Intent intent) {
        start(intent);
        settle();
        return activities.isEmpty() ? null : top();
    }

    private void start(Intent intent) {
        if (reuse(intent)) {
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The screen beneath is paused before the new one starts, as the system does.
            if (!activities.isEmpty() && !left.contains(top()) && paused.add(top())) {
                activities.get(activities.size() - 1).pause();
            }
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A singleTask activity that is already running takes the intent (the activities above it
     * close), as the system does: onRestart and onStart when it was left, then onNewIntent, onResume.
     */
    private boolean reuse(Intent intent) {
        android.content.pm.ActivityInfo info;
        try {
            info = application().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info.launchMode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
            return false;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().getClass().getName().equals(info.name) && !controller.get().isFinishing()) {
                for (ActivityController<? extends Activity> above : new ArrayList<>(activities.subList(i + 1, activities.size()))) {
                    above.get().finish();
                }
                if (left.remove(controller.get())) {
                    controller.restart();
                } else if (!paused.remove(controller.get())) {
                    controller.pause();
                }
                controller.newIntent(intent).resume();
                return true;
            }
        }
        return false;
    }

    /** The user presses Home: the top activity leaves the screen (paused and stopped, not finished). */
    public void home() {
        ActivityController<? extends Activity> controller = activities.get(activities.size() - 1);
        controller.userLeaving().pause().stop();
        left.add(controller.get());
        settle();
    }

    /** Lets time pass and work finish; starts activities that were started; grants permissions. */
    public void settle() {
        for (int round = 0; round < 40; round++) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                Activity activity = controller.get();
                ShadowActivity shadow = shadowOf(activity);
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (request != null && answered.add(request) && !activity.isFinishing()) {
                    shadowOf(application()).grantPermissions(request.requestedPermissions);
                    int[] results = new int[request.requestedPermissions.length];
                    java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    busy = true;
                }
                List<Intent> forResult = new ArrayList<>();
                for (ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult(); started != null;
                        started = shadow.getNextStartedActivityForResult()) {
                    forResult.add(started.intent);
                }
                Intent next = shadow.getNextStartedActivity();
                while (next != null) {
                    ComponentName component = next.getComponent();
                    if (component != null && component.getPackageName().equals(application().getPackageName())) {
                        Activity caller = top();
                        start(next);
                        if (forResult.contains(next)) {
                            callers.put(top(), new Object[] {caller, next});
                        }
                        busy = true;
                    } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                        System.out.println("(leaves the app: " + next + ")");
                        departures.add(next);
                    }
                    next = shadow.getNextStartedActivity();
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    // The result of an activity started for one goes back to the one that started it.
                    Object[] caller = callers.remove(controller.get());
                    if (caller != null && !((Activity) caller[0]).isFinishing()) {
                        ShadowActivity child = shadowOf(controller.get());
                        shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], child.getResultCode(), child.getResultIntent());
                    }
                    if (!paused.remove(controller.get())) {
                        controller.pause();
                    }
                    controller.stop().destroy();
                    activities.remove(controller);
                    // The screen beneath comes back once the one above has finished.
                    if (!activities.isEmpty() && !top().isFinishing() && paused.remove(top())) {
                        activities.get(activities.size() - 1).resume();
                    }
                    busy = true;
                }
            }
            busy |= runServices();
            try {
                // Real time for the app's background threads; little when none of them is working.
                Thread.sleep(busy ? 20 : othersRunJava() ? 50 : 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether a thread other than this one is running Java code (not parked, waiting or in native I/O). */
    private static boolean othersRunJava() {
        Thread self = Thread.currentThread();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = entry.getValue();
            if (entry.getKey() != self && entry.getKey().getState() == Thread.State.RUNNABLE
                    && stack.length > 0 && !stack[0].isNativeMethod()) {
                return true;
            }
        }
        return false;
    }

    /** Starts (or sends the command to) the app's services it asked to start; ends those stopped. */
    private boolean runServices() {
        boolean busy = false;
        ShadowApplication app = shadowOf(application());
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(application().getPackageName())) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                try {
                    Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            busy = true;
        }
        for (Intent intent = app.getNextStoppedService(); intent != null; intent = app.getNextStoppedService()) {
            ServiceController<? extends Service> controller = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                busy = true;
            }
        }
        for (java.util.Map.Entry<String, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                services.remove(entry.getKey()).destroy();
                busy = true;
            }
        }
        return busy;
    }

    /** The running service of that class, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** The top activity, which must be of that class. */
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("on " + top + ": " + texts());
        }
        return type.cast(top);
    }

    /** The top window: the latest showing popup, else the latest showing dialog, else the top activity. */
    public View window() {
        android.widget.PopupWindow popup = shadowOf(application()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView().getRootView();
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    /**
     * Taps the shown view whose text is the given text (or its clickable ancestor); else chooses
     * the toolbar's overflow item of that title.
     */
    public void tap(String text) {
        View view = find(window(), text);
        // Popup windows (menus shown by the app) lie outside the dialogs: the last shown first.
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; view == null && i >= 0; i--) {
            view = find(windows.get(i), text);
        }
        if (view == null) {
            view = find(top().getWindow().getDecorView(), text);
        }
        if (view == null && chooseMenuItem(top().getWindow().getDecorView(), text)) {
            settle();
            return;
        }
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"; on screen: " + texts());
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof android.widget.AdapterView && !(target.getParent() instanceof android.widget.Spinner)) {
                // A row of a list: the list hears the tap as an item click (a spinner opens instead).
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            target = (View) target.getParent();
        }
        if (!target.performClick()) {
            view.performClick();
        }
        settle();
    }

    /** Chooses the item with this title in the overflow menu of the screen's toolbar, as the user would. */
    private static boolean chooseMenuItem(View view, String text) {
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                android.view.MenuItem item = menu.getItem(i);
                if (item.isVisible() && item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(text)) {
                    return menu.performIdentifierAction(item.getItemId(), 0);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (chooseMenuItem(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown view under this one whose text (or content description) is the given text. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown != null && shown.toString().trim().equalsIgnoreCase(text)) {
                return view;
            }
        }
        CharSequence description = view.getContentDescription();
        if (description != null && description.toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under this one, in view order, that passes the test. */
    public static View first(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Texts shown in the top window, in view order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(window(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the top window into a PNG file. */
    public void savePng(File file) throws IOException {
        View root = window();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
