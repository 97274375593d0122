package app.subtitle;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import app.context.AppContext;

/**
 * Base of the two online subtitle search clients (the XML-RPC one and the REST one): the user agent
 * both send, the cancel flag both check between requests, and the subtitle service's addresses.
 */
public class SubtitleProvider {
    /**
     * One background thread for subtitle file work (SubtitleCache's charset conversion); a daemon,
     * so it never keeps the process alive.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SubtitleFiles");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The setting that points the search at another subtitle server: a base URL such as
     * "http://127.0.0.1:8080", read from the "subtitleServer" preference, or else the
     * "subtitle.server" system property. When neither is set the service's own addresses are used.
     */
    public static final String SERVER_PREF = "subtitleServer";
    public static final String SERVER_PROPERTY = "subtitle.server";

    public static final String XML_RPC_URL = "http://api.opensubtitles.org/xml-rpc";
    public static final String REST_HTTPS_URL = "https://rest.opensubtitles.org/search/";
    public static final String REST_HTTP_URL = "http://rest.opensubtitles.org/search/";

    public final String userAgent;
    public final AtomicBoolean cancelled;

    public SubtitleProvider(String userAgent, AtomicBoolean cancelled) {
        this.userAgent = userAgent;
        this.cancelled = cancelled;
    }

    /**
     * The configured server base without a trailing '/', or null when none is set.
     */
    public static String getServer() {
        String server = null;
        if (AppContext.application != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.application);
            server = prefs.getString(SERVER_PREF, null);
        }
        if (TextUtils.isEmpty(server)) {
            server = System.getProperty(SERVER_PROPERTY);
        }
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /**
     * The XML-RPC endpoint (LogIn, SearchSubtitles, LogOut).
     */
    public static String xmlRpcUrl() {
        String server = getServer();
        return server != null ? server + "/xml-rpc" : XML_RPC_URL;
    }

    /**
     * The REST search base; the query path is appended to it. useHttps picks the service's https or
     * http form; a configured server is used as it is given.
     */
    public static String restSearchUrl(boolean useHttps) {
        String server = getServer();
        if (server != null) {
            return server + "/search/";
        }
        return useHttps ? REST_HTTPS_URL : REST_HTTP_URL;
    }

    /**
     * The request in one line, logged with a failed search, e.g.
     * "lang=eng,fre hash=8e245d9679d31e12 size=12909756 query=big buck bunny".
     */
    public String describeRequest(SubtitleSearchClient.SearchRequest req) {
        StringBuilder sb = new StringBuilder("lang=");
        if (req.languages != null) {
            sb.append(TextUtils.join(",", req.languages));
        }
        sb.append(" hash=").append(req.movieHash);
        sb.append(" size=").append(req.movieByteSize);
        sb.append(" query=").append(req.queryText);
        return sb.toString();
    }
}
