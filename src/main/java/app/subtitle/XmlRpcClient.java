package app.subtitle;

import android.text.TextUtils;

import de.timroes.axmlrpc.XMLRPCClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The subtitle service's XML-RPC API. SubtitleSearchTask logs in (rpcClient, token), then runs a
 * query by movie hash and one by name through buildQuery/searchSubtitles; cancel() logs out.
 */
public class XmlRpcClient extends SubtitleProvider {
    public XMLRPCClient rpcClient;
    public String token;

    public XmlRpcClient(String userAgent, AtomicBoolean cancelled) {
        super(userAgent, cancelled);
    }

    /**
     * The SearchSubtitles criteria: one struct with the languages and either the movie hash and
     * byte size (byHash) or the query text. Null when the request holds nothing to search by.
     */
    public Object buildQuery(SubtitleSearchClient.SearchRequest req, boolean byHash) {
        HashMap<String, Object> criteria = new HashMap<>();
        criteria.put("sublanguageid", TextUtils.join(",", req.languages));
        if (byHash) {
            if (req.movieHash == null || req.movieByteSize == null) {
                return null;
            }
            criteria.put("moviehash", req.movieHash);
            criteria.put("moviebytesize", req.movieByteSize);
        } else {
            if (TextUtils.isEmpty(req.queryText)) {
                return null;
            }
            criteria.put("query", req.queryText);
        }
        return new Object[]{criteria};
    }

    /**
     * Runs one SearchSubtitles call and adds each found subtitle to out, named for download as
     * baseName + "." + its format. Returns null on success (also when nothing is found or query is
     * null), or the error.
     */
    public Exception searchSubtitles(Object query, ArrayList<SubtitleSearchClient.SubtitleResult> out, String baseName) {
        if (query == null || this.rpcClient == null || this.cancelled.get()) {
            return null;
        }
        try {
            Map answer = (Map) this.rpcClient.call("SearchSubtitles", this.token, query);
            String status = (String) answer.get("status");
            if (status != null && !status.startsWith("200")) {
                return new Exception("SearchSubtitles: " + status);
            }
            // "data" is an array of structs, or false when nothing matched.
            Object data = answer.get("data");
            if (!(data instanceof Object[]) || this.cancelled.get()) {
                return null;
            }
            for (Object item : (Object[]) data) {
                Map entry = (Map) item;
                String subFormat = String.valueOf(entry.get("SubFormat"));
                int size;
                try {
                    size = Integer.parseInt(String.valueOf(entry.get("SubSize")));
                } catch (NumberFormatException e) {
                    size = -1;
                }
                out.add(new SubtitleSearchClient.SubtitleResult((String) entry.get("SubFileName"),
                        (String) entry.get("SubDownloadLink"), size, (String) entry.get("LanguageName"),
                        baseName + "." + subFormat));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    /**
     * Called on the main thread when the search is dropped: stops further requests and ends the
     * session on a background thread.
     */
    public void cancel() {
        this.cancelled.set(true);
        if (this.token != null) {
            new LogOutThread(this, this.token).start();
            this.token = null;
        }
    }
}
