package app.playlist2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.bridania.xdplayer.ShareProvider;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * Formatting of names, times and locales, plus the small file and intent helpers that go with
 * them.
 */
public class FileFormatter {

    /**
     * Locales of AppConstants2.LANGUAGE_NAMES, index by index (language, country): the setting
     * "language" stores an index into both.
     */
    public static final String[][] LANGUAGE_LOCALES = {
            {"en", ""}, {"de", ""}, {"es", ""},
            {"fr", ""}, {"in", ""}, {"pt", ""},
            {"ru", ""}, {"ar", ""}, {"cs", ""},
            {"it", ""}, {"ja", ""}, {"ko", ""},
            {"pl", ""}, {"zh", "CN"}, {"zh", "TW"},
            {"el", ""}, {"fa", ""}, {"hi", ""},
            {"hu", ""}, {"nl", ""}, {"th", ""},
            {"tr", ""}, {"uk", ""}, {"sv", ""},
            {"ms", ""}, {"vi", ""}, {"da", ""},
            {"ro", ""}, {"sk", ""}, {"fi", ""}, {"fil", ""},
            {"kn", ""}, {"mr", ""}, {"ml", ""}, {"ta", ""},
            {"te", ""}, {"pa", ""}, {"ur", ""}
    };

    /**
     * The last segment of a path or URL, e.g. "/sdcard/Movies/a.mp4" gives "a.mp4". A trailing
     * '/' is ignored; a path with no segment is returned as it is.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int end = path.length();
        while (end > 1 && path.charAt(end - 1) == '/') {
            end--;
        }
        int start = path.lastIndexOf('/', end - 1) + 1;
        String name = path.substring(start, end);
        return name.isEmpty() ? path : name;
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on; negative values count as 0.
     */
    public static String formatDuration(long ms) {
        long seconds = Math.max(ms, 0L) / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds / 60L % 60L;
        long secs = seconds % 60L;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs);
    }

    /** Closes a stream or channel, ignoring null and any error while closing. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing more can be done with a stream that fails to close
        }
    }

    /**
     * Opens the store page of an app. The referrer suffix is appended to the query as given
     * (e.g. "&referrer=..."). Without a store app the web page is opened instead.
     */
    public static void openMarket(Activity activity, String packageName, String referrerSuffix) {
        if (activity == null || packageName == null) {
            return;
        }
        String query = "?id=" + packageName + (referrerSuffix == null ? "" : referrerSuffix);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details" + query));
            try {
                activity.startActivity(web);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Offers the files to any app through the system chooser: one file as ACTION_SEND, several
     * as ACTION_SEND_MULTIPLE, each through the app's share provider with read permission.
     */
    public static void shareWithOthers(Activity activity, Collection<String> paths, String mime) {
        if (activity == null || paths == null || paths.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>(paths.size());
        for (String path : paths) {
            if (path != null) {
                uris.add(ShareProvider.getUriForFile(new File(path)));
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The locale for a saved language index (see LANGUAGE_LOCALES); a negative or unknown index
     * means "automatic" and gives the device's own locale.
     */
    public static Locale parseLocale(int languageIndex) {
        if (languageIndex < 0 || languageIndex >= LANGUAGE_LOCALES.length) {
            return Resources.getSystem().getConfiguration().locale;
        }
        String[] code = LANGUAGE_LOCALES[languageIndex];
        return new Locale(code[0], code[1]);
    }

    /** The app's cache folder (external when mounted, else internal), created if missing. */
    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
