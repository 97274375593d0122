package app.subtitle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * One online subtitle search, shared by the search dialog, the background SubtitleSearchTask and
 * the tasks it posts back. cancelSearch sets cancelled and clears callback, so a late answer
 * reaches nothing.
 */
public class SearchState {
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * The DownloadCallback holding the progress dialog and the search dialog; null once cancelled.
     */
    public SkipDirRegistry.Callback callback;
    public SubtitleSearchClient client;

    /**
     * The service names languages by ISO 639-2/B codes. Locale gives the 639-2/T form, which
     * differs for these (Serbian keeps the service's older "scc"); Brazilian Portuguese ("pb") is
     * the service's own.
     */
    public static final HashMap<String, String> BIBLIOGRAPHIC_IDS = new HashMap<>();

    static {
        String[][] ids = {
                {"sqi", "alb"}, {"hye", "arm"}, {"eus", "baq"}, {"mya", "bur"}, {"zho", "chi"},
                {"ces", "cze"}, {"nld", "dut"}, {"fra", "fre"}, {"kat", "geo"}, {"deu", "ger"},
                {"ell", "gre"}, {"isl", "ice"}, {"mkd", "mac"}, {"msa", "may"}, {"mri", "mao"},
                {"fas", "per"}, {"ron", "rum"}, {"slk", "slo"}, {"bod", "tib"}, {"cym", "wel"},
                {"srp", "scc"}
        };
        for (String[] id : ids) {
            BIBLIOGRAPHIC_IDS.put(id[0], id[1]);
        }
    }

    /**
     * Maps a language code of R.array.all_locales to the service's language id, e.g. "en" gives
     * "eng", "de" gives "ger", "pb" gives "pob". An unknown code is passed on as it is.
     */
    public static String toLanguageId(String code) {
        if (code == null) {
            return null;
        }
        if ("pb".equals(code)) {
            return "pob";
        }
        String id;
        try {
            id = new Locale(code).getISO3Language();
        } catch (MissingResourceException e) {
            return code;
        }
        if (id == null || id.isEmpty()) {
            return code;
        }
        String bibliographic = BIBLIOGRAPHIC_IDS.get(id);
        return bibliographic != null ? bibliographic : id;
    }

    /**
     * What to search for, as the confirm button of the search dialog read it.
     */
    public static class Info {
        /**
         * The chosen language codes (R.array.all_locales), copied from the dialog.
         */
        public final Collection<String> hashes;
        /**
         * The video file: hashed, measured, and the place downloads are saved beside.
         */
        public final String filePath;
        /**
         * The video's display name.
         */
        public final String fileName;
        /**
         * The text of the name search, or null to search by hash only.
         */
        public final String queryText;

        public Info(Collection<String> languageCodes, String filePath, String fileName, String queryText) {
            this.hashes = new ArrayList<>(languageCodes);
            this.filePath = filePath;
            this.fileName = fileName;
            this.queryText = queryText;
        }
    }
}
