package app.playlist;

import android.content.SharedPreferences;

import app.context.AppContext;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The favourites list of earlier versions, kept in preferences file "favorite" under "paths" as a
 * JSON array of file paths. PlaylistMigrationThread moves it into the default playlist and then
 * clears it.
 */
public class LegacyDefaultList {
    public static final String PREFS = "favorite";
    public static final String KEY = "paths";

    private static SharedPreferences prefs() {
        return AppContext.application.getSharedPreferences(PREFS, 0);
    }

    /** The stored paths in their order; null when there is no (readable) list. */
    public static String[] getPaths() {
        String text = prefs().getString(KEY, null);
        if (text == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(text);
            String[] paths = new String[array.length()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = array.getString(i);
            }
            return paths;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clear() {
        prefs().edit().remove(KEY).apply();
    }
}
