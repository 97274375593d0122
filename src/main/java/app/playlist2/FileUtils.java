/*
 * Static helpers used across the app: preference access through the application's default
 * SharedPreferences, toast and snackbar display, audio virtualizer control, URI-to-path
 * resolution, document-tree access for removable storage, capped text reading, file copying and
 * writing, zip extraction, and dialog and popup builders. resolveUriPath turns a URI into a path
 * using queryDataColumn and getExternalStorageRoots; deleteFile falls back to, and renameFile
 * relies only on, getDocumentFile, which walks a persisted tree URI one path segment at a time.
 * Virtualizer state lives in static fields, so initVirtualizer must run before
 * setVirtualizerEnabled or applyVirtualizerStrength can reach an effect. The two toast methods
 * share lastToastText and the timing fields, and many helpers read AppContext.application, which
 * must already be set.
 */
package app.playlist2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.documentfile.provider.DocumentFile;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.PlayerActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.context.AppContext;
import app.dialog.ActionDialog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import player.videoplayer.xdplayer.R;

/**
 * Every member is static, so the public static fields below act as process-wide state shared by
 * all callers.
 */
public final class FileUtils {

    /**
     * Returns 16 hex characters of the MD5 digest of text, taken from position start; the digest
     * has 16 bytes, giving 32 hex characters, so start must lie between 0 and 16 or substring
     * throws. Null or empty text returns null.
     */
    public  static  String hashName(String text, int start) {
        String result = null;
        if (text != null && text.length() != 0) {
            // For example, start 8 selects hex characters 8 to 23 of the digest string.
            int end = start + 16;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes() with no argument encodes with the platform default charset, so the
                // hash depends on that charset for non-ASCII input.
                digest.update(text.getBytes());

                StringBuilder builder = new StringBuilder();
                byte[] bytes = digest.digest();


                // Each byte is masked to 0..255 and padded to two hex digits, so byte 0x0A becomes
                // "0a" rather than "a" and the string always has 32 characters.
                for (int index = 0, length = bytes.length; index < length; ++index) {
                    byte value = bytes[index];
                    String hex = Integer.toHexString(value & 0xff);
                    if (hex.length() == 1) {
                        builder.append('0');
                    }

                    builder.append(hex);
                }

                return builder.toString().substring(start, end);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // Fall back to the input made safe for use as a file name
                text = text.replaceAll(":", "_")
                        .replaceAll("//", "_")
                        .replaceAll("/", "_")
                        .replaceAll("=", "_")
                        .replaceAll(",", "_")
                        .replaceAll("&", "_")
                        .replaceAll("\\?", "_");
                result = text;
                // Only the last 200 characters are kept, because the tail of a long URL usually
                // holds the part that tells entries apart.
                if (text.length() > 200) {
                    result = text.substring(text.length() - 200);
                }

                return result;
            }
        } else {
            return null;
        }
    }

    /**
     * apply() writes to disk asynchronously; a read straight after still sees the new value
     * because the in-memory map updates immediately.
     */
    public static void savePrefInt(String key, int value) {
      PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putInt(key, value).apply();
    }

    public static void savePrefBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().putBoolean(key, value).apply();
    }

    public static boolean hasPref(String tag) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.application).contains(tag);
    }

    /**
     * As with the other getters, if the key holds a value of a different type, SharedPreferences
     * throws ClassCastException instead of returning the default.
     */
    public static int getPrefInt(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.application).getInt(key, defaultValue);
    }

    public static long getPrefLong(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.application).getLong(key, defaultValue);
    }

    public static String getPrefString(String enter, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.application).getString(enter, defaultValue);
    }

    public static void removePref(String tag) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.application).edit().remove(tag).apply();
    }
    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.application).getBoolean(key, defaultValue);
    }

    /**
     * Returns quietly when the application context or its resources are not available yet, so it
     * can be called early in startup.
     */
    public static void showToastResource(int message) {
        if (AppContext.application == null) {
            return;
        }
        Resources r = AppContext.application.getResources();
        if (r == null) {
            return;
        }
        showToastMessage(AppContext.application, r.getString(message));
    }


    /**
     * The -1 duration is Snackbar.LENGTH_SHORT; a null container shows nothing.
     */
    public static void showSnackbarAction(View container, int message, String actionName, View.OnClickListener l) {
        if (container != null) {
            Snackbar snackbar = Snackbar.make(container, message, -1);
            // Shows the action (a click runs l, then dismisses) for a non-empty name, else hides it.
            snackbar.setAction(actionName, l);

            View snackbarView = snackbar.getView();
            // The listener is registered on the snackbar's own view so that it runs once that view
            // has been laid out.
            snackbarView.getViewTreeObserver().addOnGlobalLayoutListener(new SwipeDismissOnLayoutListener(snackbarView));
            snackbar.show();
        }
    }

    /**
     * Holder for the live virtualizer effect; null when none exists or after releaseVirtualizer.
     */
    public static VirtualizerHolder virtualizer;
    /**
     * Strength last stored or read back from the effect; 1000 is used as full strength throughout.
     */
    public static int virtualizerStrength;
    /**
     * virtualizerEnabled is the requested or confirmed on state, virtualizerReady records whether
     * the last initVirtualizer succeeded, and strengthSupported says whether the effect accepts
     * intermediate strengths.
     */
    public static boolean virtualizerEnabled, virtualizerReady, strengthSupported;

    /**
     * Any error from release is only logged, so the holder is always cleared and a later
     * initVirtualizer starts fresh.
     */
    public static void releaseVirtualizer() {
        if (virtualizer != null) {
            try {
                virtualizer.virtualizer.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            virtualizer = null;
        }
    }

    /**
     * Only loads the stored strength into the static field; nothing reaches the effect until
     * applyVirtualizerStrength runs.
     */
    public static void loadVirtualizerStrength(Context context) {
        SharedPreferences prefs = SettingsManager.getInstance(context).preferences;
        virtualizerStrength = prefs.getInt("aux_virtualizer_strength", 0);
    }

    public static void showCenteredToastResource(int message) {
        if (AppContext.application == null) {
            return;
        }
        Resources r = AppContext.application.getResources();
        if (r == null) {
            return;
        }
        showCenteredToastMessage(AppContext.application, r.getString(message));
    }

    public static void setVirtualizerEnabled(boolean enabled) {
        // The flag is stored first so the wish is kept even when no virtualizer exists yet.
        virtualizerEnabled = enabled;
        if (virtualizer != null) {
            if (!enabled) {
                try {
                    virtualizer.virtualizer.setEnabled(false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // An effect without strength support is forced to full strength, because 0 would
                // leave it silent while enabled.
                if (!strengthSupported) {
                    virtualizerStrength = 1000;
                }

                // Strength is applied before enabling; unlike the disable branch, errors from
                // setEnabled(true) here are not caught and reach the caller.
                applyVirtualizerStrength();
                virtualizer.virtualizer.setEnabled(true);
            }
            // The flag is then read back from the effect, so it reflects what the effect actually
            // accepted.
            virtualizerEnabled = virtualizer.virtualizer.getEnabled();
        }
    }

    /**
     * Any existing effect is released first so that only one holder is alive; priority is passed
     * to VirtualizerHolder's constructor.
     */
    public static void initVirtualizer(int priority) {
        if (virtualizer != null) {
            releaseVirtualizer();
        }
        try {
            virtualizer = new VirtualizerHolder(priority);
            strengthSupported = virtualizer.virtualizer.getStrengthSupported();
            virtualizerReady = true;
        } catch (Throwable e) {
            // On failure the partly built holder is released and virtualizerReady is cleared;
            // strengthSupported keeps its previous value.
            releaseVirtualizer();
            virtualizerReady = false;
        }
    }

    /**
     * Does nothing without a holder; all errors from the effect are logged and swallowed.
     */
    public static void applyVirtualizerStrength() {
        if (virtualizer != null) {
            try {
                short value;
                if (strengthSupported) {
                    value = (short)virtualizerStrength;
                } else {
                    // Without strength support the effect is either off or at full strength
                    value = (short)(virtualizerStrength == 0 ? 0 : 1000);
                }
                virtualizer.virtualizer.setStrength(value);
                // The stored strength is replaced by the effect's rounded value, so with no
                // strength support a stored 300 is sent as 1000 and whatever the effect reports
                // becomes the new stored value.
                virtualizerStrength = virtualizer.virtualizer.getRoundedStrength();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false without touching the dialog when the activity is finishing; on success it
     * launches the player and dismisses actionDialog, otherwise it shows an error on ti and leaves
     * the dialog open.
     */
    public static boolean validateUrlInput(final TextInputLayout ti,final Activity activity, EditText editText,
                                              final Dialog actionDialog){
        if(activity.isFinishing()){
            return false;
        }

        String url = editText.getText().toString().trim();
        // A playable URL has no spaces and contains both a dot and a slash
        boolean isValid;
        // The input is trimmed first; "example.com/v.mp4" passes, "video.mp4" fails for lacking a
        // slash, and "a b.com/x" fails for its space.
        if (!url.contains(" ") && url.contains(".")) {
            isValid = false;
            if (url.contains("/")) {
                isValid = true;
            }
        } else {
            isValid = false;
        }

        if (isValid) {
            // The shared current playlist id is reset to -1 before the player starts with only the
            // URL extra.
            app.storage.MediaStore2.currentPlayListId = -1;
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
            actionDialog.dismiss();
            return true;
        }else {
            // The error message takes a sample URL as its format argument so the user sees the
            // expected shape.
            ti.setErrorEnabled(true);
            ti.setError(activity.getString(R.string.invalid_url, "https://google.com/example.mkv"));
            return false;
        }
    }


    /**
     * Rotation values 0 to 3 are Surface.ROTATION_0, 90, 180 and 270; the method first works out
     * whether the device's natural orientation is portrait.
     */
    public static boolean isLandscape(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        boolean naturalPortrait;
        // Natural portrait holds when the screen is taller than wide at 0 or 180 degrees, or wider
        // than tall at 90 or 270 degrees; a square screen counts as natural landscape.
        if (((rotation != 0 && rotation != 2) || height <= width) && (rotation != 1 && rotation != 3 || width <= height)) {
            naturalPortrait = false;
        } else {
            naturalPortrait = true;
        }

        boolean result;
        // For example, a phone at rotation 1 reporting 2340x1080 is natural portrait, so it is
        // landscape; a tablet at rotation 0 reporting 1920x1200 is natural landscape, so it is
        // landscape too.
        if (naturalPortrait) {
            if (rotation == 1 || rotation == 3) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
            if (rotation == 0 || rotation == 2) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Maps a java.io path onto a DocumentFile inside a granted tree URI, optionally creating
     * missing folders or the final item; returns null when no tree is granted, the path lies
     * outside the known roots, or a needed item is missing and creation is not allowed.
     */
    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory, boolean createDirectories) {

        // A tree URI saved under "sdTreeUri" is preferred; otherwise the first persisted URI
        // permission is used, whatever volume it belongs to.
        String sdCardUriString = PreferenceManager.getDefaultSharedPreferences(context).getString("sdTreeUri", null);
        Uri sdCardUri = null;
        if (sdCardUriString != null) {
            sdCardUri = Uri.parse(sdCardUriString);
        } else {
            List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
            if (permissions.isEmpty()) {
                sdCardUri = null;
            } else {
                sdCardUri = permissions.get(0).getUri();
            }
        }


        if (sdCardUri == null) {
            return null;
        }
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, sdCardUri);

        // start with root of SD card and then parse through document tree.
        String rootPathString = PreferenceManager.getDefaultSharedPreferences(context).getString("sdCardPath", null);
        String pathSegmentString = null;

        // With a saved "sdCardPath" that root alone is stripped from the path; otherwise each
        // storage root is tried, and since the loop has no break the last matching root in the
        // HashSet's unordered iteration wins.
        if (rootPathString != null) {
            if (file.getPath().indexOf(rootPathString) != -1) {
                pathSegmentString = file.getAbsolutePath().substring(rootPathString.length());
            }
        } else {
            for (File root : getExternalStorageRoots(context)) {
                if (root !=null && file.getPath().indexOf(root.getPath()) != -1) {
                    pathSegmentString = file.getAbsolutePath().substring(root.getPath().length());
                }
            }
        }

        if (pathSegmentString == null) {
            Log.d("ContentHelper", "unable to find the document file, filePath:" +file.getPath() + " root: " + rootPathString);
            return null;
        }

        // For root "/storage/sdcard1" and file "/storage/sdcard1/Movies/a.mp4" the remainder
        // "/Movies/a.mp4" becomes "Movies/a.mp4" and is split into "Movies" and "a.mp4".
        if (pathSegmentString.startsWith(File.separator)) {
            pathSegmentString = pathSegmentString.substring(1);
        }

        String[] pathSegments = pathSegmentString.split("/");
        for (int i = 0; i < pathSegments.length; i++) {
            DocumentFile nextDocument = findDocumentChild(documentFile, pathSegments[i]);

            if (nextDocument == null) {
                // A missing intermediate segment is created as a folder only when
                // createDirectories is set, otherwise the lookup fails.
                if (i < pathSegments.length - 1) {
                    if (createDirectories) {
                        nextDocument   = documentFile.createDirectory(pathSegments[i]);
                    } else {
                        return null;
                    }
                } else if (isDirectory) {
                    nextDocument = documentFile.createDirectory(pathSegments[i]);
                } else {
                    // A missing last file is created with MIME type "image" only when
                    // createDirectories is set.
                    try {
                        if (createDirectories) {
                            nextDocument = documentFile.createFile("image", pathSegments[i]);
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        // If file creation throws, the step is skipped and documentFile still
                        // points at the parent, which is then returned.
                        continue;
                    }
                }
            }
            documentFile = nextDocument;
        }
        return documentFile;
    }

    /**
     * Returns null for a null name or directory; an exact name match wins over a case-insensitive
     * one.
     */
    public static DocumentFile findDocumentChild(DocumentFile documentFile, String name) {
        if (name == null || documentFile == null) {
            return null;
        }
        DocumentFile target = null;
        // listFiles queries the provider on each call, which makes this loop and the
        // case-insensitive pass below cost one listing each.
        DocumentFile[] children = documentFile.listFiles();

        // Try case-sensitive search
        for (DocumentFile child : children) {
            if (name.equals(child.getName())) {
                target = child;
                break;
            }
        }

        // Try case insensitive
        if (target == null) {
            children = documentFile.listFiles();
            for (DocumentFile child : children) {
                if (child != null && name.equalsIgnoreCase(child.getName())) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Wraps resolveUriPath and turns any exception, such as a non-numeric download id, into null.
     */
    public static String getFilePathFromUri(Context context, Uri uriPath) {
        if (context == null) {
            return null;
        }
        try {
            String path = resolveUriPath(context, uriPath);
            if (path != null) {
                return path;
            }

        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * When Analytics.enabled is true the event is only written to the log; otherwise it goes to
     * Firebase Analytics as a "Page" event with the id under "item_id".
     */
    public static void logEvent(String itemId) {
        if (Analytics.enabled) {
            Log.e("zq","event: "+itemId);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        FirebaseAnalytics.getInstance(AppContext.application).logEvent("Page", bundle);
    }

    /**
     * Renames only through the document tree and never creates anything; a missing document or a
     * thrown error yields false.
     */
    public static boolean renameFile(Context context, File file, String fileName) {
        boolean isRenamed = false;
        DocumentFile documentFile = getDocumentFile(context, file, false, false);
        if (documentFile != null) {
            try {
                isRenamed = documentFile.renameTo(fileName);
            } catch (Exception ignored) {
            }
            return isRenamed;
        }
        return isRenamed;
    }

    /**
     * Resolves document, download, content and file URIs to a file path; unsupported cases return
     * null, and exceptions from parsing ids reach the caller.
     */
    public static String resolveUriPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context,uri)) {
            // External-storage document ids look like "primary:Movies/a.mp4", which maps to the
            // primary external storage directory plus "/Movies/a.mp4"; ids for other volumes fall
            // through to null.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String documentId = DocumentsContract.getDocumentId(uri);
                final String[] split = documentId.split(":");
                // A document id with no colon makes split[1] throw ArrayIndexOutOfBoundsException.
                if ("primary".equalsIgnoreCase(split[0])) {
                  return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else {
                if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // The downloads document id must be numeric; it is appended to the public
                    // downloads URI and its _data column is read.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)));
                    return queryDataColumn(context, uri, null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                  // Media document ids look like "video:42", meaning row 42 of the video table; an
                  // unknown type leaves contentUri null, and queryDataColumn returns null for
                  // that.
                  final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    final String type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    return queryDataColumn(context, contentUri, "_id=?",new String[]{split[1]});
                }
            }

        } else {
            // For a plain "downloads" URI the last path segment of the URI string is taken as the
            // numeric id.
            if ("downloads".equals(uri.getAuthority())) {
                final String[] segments = uri.toString().split("/");
                final int lastIndex = segments.length - 1;
                Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(segments[lastIndex]));
                return queryDataColumn(context, downloadUri, null, (String[])null);
            }

            // A content URI first tries the _data column; failing that, a path containing
            // "external_files" is mapped onto the storage roots.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                try {
                    String path = queryDataColumn(context, uri,null, null);
                    if (path != null) {
                        return path;
                    }
                } catch (Exception ignored) {
                }

                // Map a ".../external_files/..." path onto each external storage root
                final String[] segments = uri.getPath().split("/");
                final int count = segments.length;
                int index = 0;

                int markerIndex = -1;
                // Finds the first "external_files" segment; everything after it forms a path
                // relative to a storage root.
                while (index < count) {
                    if (segments[index].equals("external_files")) {
                        markerIndex = index;
                        break;
                    }
                    ++index;
                }

                if (markerIndex != -1) {
                    final StringBuilder builder = new StringBuilder();

                    // For "/external_files/Movies/a.mp4" the builder yields "Movies/a.mp4/"; File
                    // drops the trailing slash when the candidate is built.
                    for (index = markerIndex + 1; index < count; ++index) {
                        builder.append(segments[index]);
                        builder.append('/');
                    }

                    final String relativePath = builder.toString();
                    final Iterator<File> roots = getExternalStorageRoots(context).iterator();

                    File candidate;
                    // Each storage root is tried in HashSet order, and the first root where the
                    // file exists gives the result; null if none does.
                    do {
                        if (!roots.hasNext()) {
                            return null;
                        }

                        File root = roots.next();
                        candidate = new File(root, relativePath);
                    } while(!candidate.exists());

                    return candidate.getPath();
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file URI already carries the path.
                return uri.getPath();
            }
        }

        return null;
    }

    /**
     * Fills the video property layout from the bean and shows it in a dialog with a single OK
     * button that simply closes it.
     */
    public static void showPropertiesDialog(Activity context, VideoPlayListBean video) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_property, null, false);

        final TextView name = (TextView)view.findViewById(R.id.value_name);
        name.setText(video.name);

        final TextView location = (TextView)view.findViewById(R.id.value_location);
        location.setText(new File(video.path).getParent());

        final TextView size = (TextView)view.findViewById(R.id.value_size);
        // Shows the human-readable size next to the exact byte count with US grouping, for example
        // "1.2 MB (1,234,567 bytes)", depending on AppUtils.formatFileSize.
        size.setText(String.format(Locale.ENGLISH, "%s (%s bytes)", AppUtils.formatFileSize(video.size), NumberFormat.getNumberInstance(Locale.US).format(video.size)));


        final TextView date = (TextView)view.findViewById(R.id.value_date);
        // dateModified is treated as milliseconds since the epoch and printed in the device
        // locale's full date style.
        date.setText(DateFormat.getDateInstance(DateFormat.FULL).format(new Date(video.dateModified)));

        final TextView duration = (TextView)view.findViewById(R.id.value_length);
        duration.setText(FileFormatter.formatDuration(video.duration));

        // Here the extension comes from the display name, while the music dialog takes it from the
        // path; rows with no value are hidden rather than left blank.
        final String extension = getExtension(video.name);
        if (extension == null) {
            view.findViewById(R.id.format_layout).setVisibility(View.GONE);
        } else {
            final TextView format = (TextView)view.findViewById(R.id.value_format);
            format.setText(extension);
        }
        // The resolution row is hidden when MediaInfoUtils returns null for the path.
        final String resolution = MediaInfoUtils.getResolution(video.path);
        if (resolution == null) {
            view.findViewById(R.id.resolution_layout).setVisibility(View.GONE);
        } else {
            final TextView resolutionTextView = (TextView)view.findViewById(R.id.value_resolution);
            resolutionTextView.setText(resolution);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.properties);
        builder.setView(view);

        builder.setPositiveButton(R.string.ok, null);
        builder.show();

    }

    /**
     * Same layout flow as the video dialog, plus artist and album rows that fall back to the
     * "unknown" string; a null bean shows nothing.
     */
    public static void showMusicPropertiesDialog(Context context, VideoPlayListBean video) {
        if (video == null) {
            return;
        }

        final View view = LayoutInflater.from(context).inflate(R.layout.layout_property_music, null, false);

        final TextView name = (TextView)view.findViewById(R.id.value_name);
        name.setText(video.name);

        final TextView location = (TextView)view.findViewById(R.id.value_location);
        location.setText(new File(video.path).getParent());
        final TextView size = (TextView)view.findViewById(R.id.value_size);
        size.setText(String.format(Locale.ENGLISH, "%s (%s bytes)", AppUtils.formatFileSize(video.size), NumberFormat.getNumberInstance(Locale.US).format(video.size)));


        final TextView date = (TextView)view.findViewById(R.id.value_date);
        date.setText(DateFormat.getDateInstance(DateFormat.FULL).format(new Date(video.dateModified)));

        final TextView duration = (TextView)view.findViewById(R.id.value_length);
        duration.setText(FileFormatter.formatDuration(video.duration));

        final String extension = FileUtils.getExtension(video.path);
        if (extension == null) {
            final View formatLayout = view.findViewById(R.id.format_layout);
            formatLayout.setVisibility(View.GONE);
        } else {
            final TextView FormatTextView = (TextView)view.findViewById(R.id.value_format);
            FormatTextView.setText(extension);
        }
        final TextView ArtistTextView = (TextView)view.findViewById(R.id.value_artist);
        String artist;
        if (video.artist != null) {
            artist = video.artist;
        } else {
            artist = context.getString(R.string.unknown);
        }

        ArtistTextView.setText(artist);
        final TextView AlbumTextView = (TextView)view.findViewById(R.id.value_album);
        String album;
        if (video.album != null) {
            album = video.album;
        } else {
            album = context.getString(R.string.unknown);
        }
        AlbumTextView.setText(album);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.properties);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, null);

        builder.show();
    }

    /**
     * Runs at most once per process because of ftStarted; the application context is kept so no
     * activity is held by the installer.
     */
    public static void startFtDownload(Context context) {
        if (!ftStarted) {
            ftStarted = true;
            context = context.getApplicationContext();
            File destPath = new File(context.getFilesDir(), "selfFT");
            // The installer starts when the "selfFT" folder is missing or the "nxrnjTol"
            // preference key is absent.
            if (!destPath.exists() || !hasPref("nxrnjTol")) {
               FontInstaller installer = new FontInstaller(context, destPath);
               installer.start();
            }
        }
    }
    /**
     * Returns the text after the last dot; a null path, no dot, or a dot only at position 0 gives
     * null, so ".nomedia" gives null and "a." gives an empty string.
     */
    public static String getExtension(String filepath) {
        if (filepath == null) {
            return null;
        }
        int index = filepath.lastIndexOf('.');
        if (index <= 0) {
            return null;
        }
        return filepath.substring(index + 1);
    }

    /**
     * Prefers the "selfFT" folder when key "nxrnjTol" is present and the folder exists, then
     * "sysFT" under key "1dWJ12eR"; otherwise null.
     */
    public static String findFtPath(Context context) {
        if (hasPref("nxrnjTol")) {
            File selfFile = new File(context.getFilesDir(), "selfFT");
            if (selfFile.exists()) {
                return selfFile.getPath();
            }
        }
        if (hasPref("1dWJ12eR")) {
            File sysFile = new File(context.getFilesDir(), "sysFT");
            if (sysFile.exists()) {
                return sysFile.getPath();
            }
        }

        return null;
    }

    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getParent();
    }

    /**
     * Reads the whole file and decodes it with charsetName; returns null on any I/O error, an
     * unknown charset, or data beyond about 4 MB.
     */
    public static String readFileText(File file, String charsetName) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(8192);
        byte[] buffer = new byte[8192];
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            boolean isTooLarge = false;

            while(true) {
                int count;
                if ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    // The limit is checked after each 8 KB chunk, so up to one extra chunk past
                    // 4,096,000 bytes is read before giving up.
                    if (output.size() > 4096000) {
                        isTooLarge = true;
                        break;
                    }
                } else {
                    break;
                }
            }

            if (isTooLarge) {
                Log.e("IoUtils", "File too large, maybe not a string. " + file.getAbsolutePath());
                input.close();
                output.close();
                return null;
            } else {
                try {
                    input.close();
                    output.close();
                    // Closing a ByteArrayOutputStream has no effect, so its contents can still be
                    // decoded afterwards; the repeated close in finally is harmless for the same
                    // reason.
                    return output.toString(charsetName);

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            try {
                output.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return null;
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the _data column of the first matching row; any failure, including a null URI, is
     * caught and yields null.
     */
    public static String queryDataColumn(Context context, Uri uri,String selection, String[] selectionArgs) {
        try {
            // Only the MediaStore DATA column is requested, so getColumnIndexOrThrow below can
            // find "_data".
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow("_data");
                        String path = cursor.getString(columnIndex);
                        cursor.close();
                        return path;
                    }
                } catch (Throwable e) {
                    cursor.close();
                    throw e;
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Reads the stream fully and decodes it with encoding; returns null for a null stream, an I/O
     * or encoding error, or more than about 4 MB. The stream is closed on every path that runs the
     * finally block.
     */
    public static String readStreamText(InputStream stream, String encoding) throws IOException {
        if (stream == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            byte[] bytes = new byte[8192];

            int len;
            do {
                len = stream.read(bytes);
                if (len < 0) {
                    String result;
                    result = new String(outputStream.toByteArray(), encoding);
                    stream.close();
                    outputStream.close();
                    return result;
                }
                outputStream.write(bytes, 0,len);
            } while(outputStream.size() <= 4096000);
            Log.e("IoUtils", "Data too large, maybe not a string. ");
            stream.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            stream.close();
            outputStream.close();
        }
        return null;
    }


    /**
     * Derives each storage volume root from the app's external files folders, for example
     * "/storage/emulated/0/Android/data/<package>/files/external" becomes "/storage/emulated/0".
     */
    public static HashSet<File> getExternalStorageRoots(Context context) {
        final HashSet<File> roots = new HashSet<>();
        // Entries are null for volumes that are not mounted, which is why each one is checked
        // before use.
        final File[] dirs = context.getExternalFilesDirs("external");
        int index = 0;
        int count = dirs.length;

        for(int i = 0; i < count; ++i) {
            File dir = dirs[i];
            if (dir != null) {
                String path = dir.getAbsolutePath();
                // Folders without "/Android/data" are only logged; the HashSet drops duplicate
                // roots and keeps no order.
                index = path.lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("asd", "Unexpected external file dir: " + dir.getAbsolutePath());
                } else {
                    path = dir.getAbsolutePath().substring(0, index);
                    roots.add(new File(path));
                }
            }
        }
        return roots;
    }

    /**
     * Id 2 maps to "fromOtherApp", 3 to "fromNS", and any other value to "Local".
     */
    public static String getSourceName(byte id) {
        Object name;

        switch (id) {
            case 2:
                name = "fromOtherApp";
                break;
            case 3:
                name = "fromNS";
                break;
            default:
                name = "Local";
                break;
        }
        return (String)name;
    }

    /**
     * Copies file to destFile in 8 KB chunks; returns false when the source is missing or either
     * stream cannot be opened. A copy that fails midway leaves whatever was already written in
     * destFile.
     */
    public static boolean copyFile(File file, File destFile) {
        try {
            if (!file.exists()) {
                return false;
            }
        } catch (Throwable p) {
            return false;
        }
        FileInputStream input;
        try {
            input = new FileInputStream(file);
        } catch (Exception e) {
            return false;
        }
        FileOutputStream output;
        try {
            output = new FileOutputStream(destFile);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                input.close();
            } catch (IOException ignored) {

            }

            return false;
        }
        // On success both streams are closed here; on any failure they are closed quietly in the
        // catch.
        try {
            byte[] buffer = new byte[8192];
            int length;
            while((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.close();
            input.close();
            return true;
        } catch (Exception e) {
            FileFormatter.closeQuietly(output);
            FileFormatter.closeQuietly(input);
            return false;
        }
    }

    /**
     * Tries a plain delete, then the document tree; returns true when the file is gone by either
     * route.
     */
    public static boolean deleteFile(Context context, File file) {
        boolean result = file.delete();
        if (!result) {
            // A failed delete still counts as success if the file no longer exists.
            result = !file.exists();
        }
        if (!result) {
            // Files on an SD card can only be deleted through the granted document tree.
            DocumentFile document = getDocumentFile(context, file, false, false);
            return document != null && document.delete();
        }
        return result;

    }

    /**
     * Copies all characters from reader into file as UTF-8, replacing the file's contents; the
     * reader is closed only when closeReader is set, on both success and failure.
     */
    public static boolean writeReaderToFile(Reader reader, File file, boolean closeReader) {
        if (reader == null) {
            return false;
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            char[] buffer = new char[8192];

            while(true) {
                int count = reader.read(buffer);
                if (count < 0) {
                    // Closing the writer flushes the BufferedWriter, so the final chunk reaches
                    // the file before the loop ends.
                    writer.close();
                    break;
                }

                writer.write(buffer, 0,count);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            FileFormatter.closeQuietly(writer);
            return false;
        } finally {
            try {
                if (closeReader) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    /**
     * Returns false for null content or when the file cannot be opened; an unsupported encoding
     * surfaces as an IOException after the file has been opened, which has already emptied it.
     */
    public static boolean writeStringToFile(String content, File file, String encoding) {
        if (content == null) {
            return false;
        } else {
            FileOutputStream output;
            try {
                output = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            try {
                output.write(content.getBytes(encoding));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Extracts every entry of zipFile into targetDir and returns true at the end of the archive;
     * any exception or an entry resolving outside the target stops extraction with false, keeping
     * the entries already written.
     */
    public static boolean unzipFile(String zipFile, String targetDir) {
        try {

            ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipFile));

            try {
                // Entries may only be written inside the target directory
                String rootPath = new File(targetDir).getCanonicalPath() + File.separator;
                while (true) {
                    ZipEntry entry = zipStream.getNextEntry();
                    if (entry == null) {
                        return true;
                    }
                    String entryName = entry.getName();
                    String path;
                    if (entry.isDirectory()) {
                        // Directory entry names end in "/", which is cut off before the folder is
                        // created.
                        path = entryName.substring(0, entryName.length() - 1);
                        path =  targetDir+File.separator + path;
                        File dir = new File(path);
                        // The separator is appended before comparing so that a folder such as
                        // "/data/fonts2" does not pass as being inside "/data/fonts".
                        if (!(dir.getCanonicalPath() + File.separator).startsWith(rootPath)) {
                            return false;
                        }
                        dir.mkdirs();
                    } else {
                        path = targetDir + File.separator + entryName;
                        File outFile = new File(path);
                        // With target "/data/fonts", an entry "../x.ttf" resolves to
                        // "/data/x.ttf", which fails this prefix check and ends the extraction.
                        if (!outFile.getCanonicalPath().startsWith(rootPath)) {
                            return false;
                        }
                        File parentDir = outFile.getParentFile();
                        // Parent folders are created because archives may list files without
                        // listing their folders first.
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        FileOutputStream output = new FileOutputStream(outFile);
                        try {
                            byte[] buffer = new byte[8192];

                            while (true) {
                                int len = zipStream.read(buffer);

                                if (len == -1) {
                                    break;
                                }

                                output.write(buffer, 0, len);
                                output.flush();
                            }
                        } finally {
                            output.close();
                        }
                    }
                }
            }  catch (Exception e) {
               return false;
            } finally {
                try {
                    zipStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when the path exists and its kind matches isDirectory; a null path gives false.
     */
    public static boolean existsAsType(String path, boolean isDirectory) {
        if (path == null) {
            return false;
        } else {
            File file = new File(path);
            return file.exists() && isDirectory == file.isDirectory();
        }
    }

    /**
     * Strips the folder and the last extension using '/' as the only separator: "/m/clip.mp4"
     * gives "clip", "/a.b/file" gives "file", "name." stays "name.", and ".hidden" gives an empty
     * string.
     */
    public static String getFileNameNoExt(String path) {
        if (path == null) {
            return null;
        } else {
            int nameStart = path.lastIndexOf('/');
            int dotIndex = path.lastIndexOf('.');
            if (nameStart < 0) {
                nameStart = 0;
            } else {
                ++nameStart;
            }

            // The dot counts only when it lies within the file name and is not the final
            // character.
            return path.substring(nameStart, dotIndex >= nameStart && dotIndex + 1 < path.length() ? dotIndex : path.length());
        }
    }

    /**
     * Returns true for country "ID" in any case or any language code starting with "in", which
     * java.util.Locale reports for Indonesian; a null locale gives false.
     */
    public static boolean isIndonesianLocale(Locale locale) {
        if (locale == null) {
            return false;
        } else {
            try {
                final String country = locale.getCountry();
                final String language = locale.getLanguage();
                if (!TextUtils.isEmpty(country) && country.equalsIgnoreCase("ID")) {
                    return true;
                }

                if (!TextUtils.isEmpty(language) && language.toLowerCase().startsWith("in")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Builds a minimal bean from a path: the name comes from getFileNameNoExt, so "/m/clip.mp4" is
     * named "clip", and duration is set to -1.
     */
    public static VideoPlayListBean createPlayListBean(String sourcePath, int type) {
        VideoPlayListBean video = new VideoPlayListBean();
        video.path = sourcePath;
        video.duration = -1L;
        video.name = getFileNameNoExt(sourcePath);
        video.type = type;
        return video;
    }

    /**
     * Returns true when str starts with any entry; an empty array gives false and a null str
     * throws.
     */
    public static boolean startsWithAny(String[] array, String str) {
        String[] prefixes = array;
        int count = array.length;

        for(int i = 0; i < count; ++i) {
            String prefix = prefixes[i];
            if (str.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One toast of each kind is reused, so a new message replaces the text of the one on screen
     * instead of stacking toasts.
     */
    public static Toast toast = null;
    public static Toast centeredToast = null;
    /**
     * Shared by both toast methods, so a centered message changes which plain message counts as a
     * repeat.
     */
    public static String lastToastText;
    /**
     * Both methods set lastToastTime to currentToastTime on exit; a repeat shows again only when
     * the clock has moved past that value.
     */
    public static long lastToastTime;
    public static long currentToastTime;

    /**
     * The first call creates the toast from the application context with duration 0,
     * Toast.LENGTH_SHORT; later calls update or re-show it.
     */
    public  static void showToastMessage(Context context, String message) {
        if (toast != null) {
            currentToastTime = System.currentTimeMillis();
            // TextUtils.equals treats two nulls as equal, so a null message can be compared
            // without a crash.
            if (!TextUtils.equals(message, lastToastText)) {
                lastToastText = message;
                toast.setText(message);
                toast.show();
            } else if (currentToastTime - lastToastTime > 0L) {
                toast.show();
            }

        } else {
            if (context != null) {
                try {
                    toast = Toast.makeText(context.getApplicationContext(), message, 0);
                    toast.show();
                    lastToastTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Because currentToastTime is refreshed only when a toast already exists, on the first
        // call this overwrites the time just stored with the older value.
        lastToastTime = currentToastTime;
    }

    public static void showSnackbar(View container, int message) {
        if (container != null) {
            Snackbar snackbar = Snackbar.make(container, message, -1);
            snackbar.show();
        }
    }

    public static void showSnackbarText(View container, String message) {
        if (container != null) {
            Snackbar snackbar = Snackbar.make(container, message, -1);
            snackbar.show();
        }

    }



    /**
     * Same flow as showToastMessage for a separate toast; gravity 17 is Gravity.CENTER and is set
     * again before each show, and a null message throws here.
     */
    public static void showCenteredToastMessage(Context context, String message) {
        if (centeredToast != null) {
            currentToastTime = System.currentTimeMillis();

            if (message.equals(lastToastText)) {
                if (currentToastTime - lastToastTime > 0L) {
                    centeredToast.setGravity(17, 0, 0);
                    centeredToast.show();
                }
            } else {
                lastToastText = message;
                centeredToast.setText(message);
                centeredToast.setGravity(17, 0, 0);
                centeredToast.show();
            }

        } else {
            if (context != null) {
                try {
                    centeredToast = Toast.makeText(context.getApplicationContext(), message, 0);
                    centeredToast.setGravity(17, 0, 0);
                    centeredToast.show();
                    lastToastTime = System.currentTimeMillis();
                } catch (Exception e)  {
                    e.printStackTrace();
                }
            }
        }
        lastToastTime = currentToastTime;
    }

    /**
     * Returns the width from Display.getSize of the default display.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 2.625 is 7.875,
     * plus 0.5 gives 8.375, so 8 px.
     */
    public  static int dpToPx(Context context, float dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Looks up the platform's "status_bar_height" dimension and returns 0 when the resource id is
     * not found.
     */
    public static int getStatusBarHeight(Resources resources) {
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;
    }



    /**
     * Reads an integer from the object returned by Analytics.getConfig(), falling back to
     * defaultValue.
     */
    public static int getConfigInt(String key, int defaultValue) {
        return Analytics.getConfig().optInt(key, defaultValue);

    }

    public static String getConfigString(String key, String defaultValue) {
     return    Analytics.getConfig().optString(key, defaultValue);
    }

    /**
     * Rejects null, recycled, and zero-width or zero-height bitmaps.
     */
    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0 && bitmap.getHeight() != 0;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return height;
    }

    /**
     * Same source as getScreenWidth and getScreenHeight, returned as a single Point.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Returns the root of the first external files folder that differs from the primary one, for
     * example a removable card, or null when only the primary volume exists.
     */
    public static String getSecondaryStorageRoot(Context context) {
        for (File dir : context.getExternalFilesDirs("external")) {
            if (dir != null && !dir.equals(context.getExternalFilesDir("external"))) {
                int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {
                    return new File(dir.getAbsolutePath().substring(0, index)).getPath();
                }
                Log.w("asd", "Unexpected external file dir: " + dir.getAbsolutePath());
            }
        }
        return null;
    }

    /**
     * Shows dialog box that is similar to bottomsheet
     * @param activity
     * @param view
     */
    public static BottomSheetDialog showBottomSheet(Activity activity, View view, DialogInterface.OnDismissListener dismissListener) {
        // Returns null and shows nothing when activity or view is null; the dismiss listener is
        // attached before show.
        ActionDialog popupDialog = null;
        if (activity != null && view != null) {
            popupDialog = new ActionDialog(activity);
            popupDialog.setContentView(view); // attach a view to the bottom sheet of dialog
            // setContentView places the view inside the sheet container, which must carry a
            // BottomSheetBehavior or BottomSheetBehavior.from throws.
            View parent = (View) view.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            // Measuring with both specs 0, meaning UNSPECIFIED, gives the view's natural height,
            // which becomes the peek height so the whole content is visible at once.
            view.measure(0, 0);
            int height = view.getMeasuredHeight();
            behavior.setPeekHeight(height);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            // The sheet container is pinned to the top and centered horizontally.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            parent.setLayoutParams(params);

            popupDialog.setOnDismissListener(dismissListener);
            popupDialog.show();
        }

        return popupDialog;
    }

    /**
     * Shows a dialog for a new playlist name; the callback receives the result through
     * HideKeyboardClickListener.
     */
    public static void showCreatePlaylistDialog(Context context, final EditTextCallback callback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.create_playlist);
        dialog.setView(R.layout.playlist_add_edittext_dialog);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.create, null);
        // The field is looked up only after show() because the layout set through setView is
        // inflated when the dialog is shown.
        final AlertDialog d = dialog.show();
        final AppCompatEditText createPlaylistTil = (AppCompatEditText) d.findViewById(R.id.create_playlist);
        createPlaylistTil.setOnFocusChangeListener(new KeyboardOnFocusListener(createPlaylistTil, context));
        // Button listeners are set on the shown dialog instead of the builder, so a click does not
        // dismiss the dialog on its own; the listeners decide when to close it.
        final Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(
                new HideKeyboardClickListener(
                        callback,
                        createPlaylistTil,
                        context,
                        d));
        Button negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(
                new ClearAndDismissListener(
                        createPlaylistTil,
                        d));
        createPlaylistTil.requestFocus();
        // The create button starts disabled; DialogButtonTextWatcher receives the dialog and
        // reacts to text changes.
        positiveButton.setEnabled(false);
        createPlaylistTil.addTextChangedListener(new DialogButtonTextWatcher(d));
    }

    /**
     * Shows the message in a full-width popup below v, offset by xPos and yPos.
     */
    public static void showHintPopup(View v, int xPos, int yPos, String str) {
        final View hintView = View.inflate(v.getContext(), R.layout.add_hint, null);
        final PopupWindow mPopupWindow = new PopupWindow(hintView,WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView)hintView.findViewById(R.id.msg)).setText(str);
        mPopupWindow.setAnimationStyle(R.style.hintWindowAnime);
        mPopupWindow.showAsDropDown(v, xPos, yPos);
        // A PopupDismisser holding the window is posted on v to run 1000 ms later.
        v.postDelayed(new PopupDismisser(mPopupWindow), 1000);

    }


    /**
     * showSoftInput works only on a view that can take focus; hiding uses the view's window token,
     * so the view must be attached to a window.
     */
    public static void toggleKeyboard(View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // =========================== dialog ===================================
    public static void showFeedbackDialog(Activity context, NamedItem name, final DialogInterface.OnCancelListener cancelListener) {
        // Shows a feedback dialog whose submit button stays disabled until ButtonEnablingWatcher
        // reacts to typed text.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(R.layout.dialog_feedback);

        dialog.setPositiveButton(R.string.feedback_submit, null);

        // The "not now" button passes cancelListener to DismissThenCancelListener.
        dialog.setNegativeButton(R.string.feedback_not_now, new DismissThenCancelListener(cancelListener));
        final AlertDialog d = dialog.show();

        final EditText feedbackEditText = (EditText) d.findViewById(R.id.suggest_feedback_et);
        feedbackEditText.setOnFocusChangeListener(new ShowKeyboardOnFocusListener(feedbackEditText));
        feedbackEditText.requestFocus();
        final Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        // As in the playlist dialog, the submit listener is set after show() so that a click does
        // not dismiss the dialog automatically.
        positiveButton.setOnClickListener(
                new FeedbackClickListener(
                        feedbackEditText,
                        context, name,
                        d,cancelListener));
        positiveButton.setEnabled(false);
        feedbackEditText.addTextChangedListener(new ButtonEnablingWatcher(positiveButton));
        // A back press or outside touch that cancels the dialog also reaches cancelListener when
        // one is given.
        if (cancelListener != null) {
            d.setOnCancelListener(cancelListener);
        }
    }

    /**
     * Set by startFtDownload and never cleared, so the installer starts at most once per process.
     */
    public static boolean ftStarted = false;

    /**
     * Copies "/system/fonts/<fontFileName>" to "<destPath>/<index>.ttf" and returns true on
     * success; false when the system font is missing or the copy fails.
     */
    public static boolean copySystemFont(File destPath, String fontFileName, int index) {
        File systemFont = new File("/system/fonts/"+fontFileName);
        if (systemFont.exists()) {
            File destFile = new File(destPath, index + ".ttf");
            if (copyFile(systemFont, destFile)) {
                return true;
            } else {
                // A failed copy may leave a partial file, so it is deleted.
                destFile.delete();
            }
        }
        return false;
    }

}
