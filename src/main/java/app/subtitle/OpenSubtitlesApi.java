/*
 * Searches a REST subtitle endpoint and turns its JSON replies into result objects.
 * searchSubtitles first searches by movie hash and byte size for each language, then by free text
 * for each language. Every reply goes through requestAndParse, which fetches it with httpGet and
 * parses it with parseSubtitles into one shared list. The shared cancel flag is checked before
 * each phase and after each download. The choice of https or http is static, and the first failed
 * hash request of an instance flips it and restarts the search.
 */
package app.subtitle;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.playlist2.Analytics;
import app.playlist2.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSubtitlesApi extends SubtitleProvider {
    /**
     * Static, so a protocol switch made by one instance applies to every later search. It starts
     * as https only on API level 28 and above.
     */
    public static boolean useHttps = Build.VERSION.SDK_INT >= 28;
    /**
     * Allows one protocol flip per instance. Once it is set, later IOExceptions count as failures
     * and are not retried.
     */
    public boolean retried;

    public List<SubtitleSearchClient.SubtitleResult> searchSubtitles(SubtitleSearchClient.SearchRequest req, String filenameWithoutExt) {
        Exception hashSearchError = null;
        // A null language list or an already set cancel flag returns null, which is the same value
        // returned for a failure.
        if (req.languages == null || this.cancelled.get()) {
            return null;
        }
        ArrayList<SubtitleSearchClient.SubtitleResult> list = new ArrayList<>();
        boolean failed = false;
        if (req.movieHash != null) {
            for (String languageCode : req.languages) {
                String hash = req.movieHash;
                String size = req.movieByteSize;
                String baseUrl = restSearchUrl(useHttps);
                StringBuilder sb = new StringBuilder();
                sb.append(baseUrl);
                sb.append("moviebytesize-");
                sb.append(size);
                sb.append("/moviehash-");
                sb.append(hash);
                sb.append("/sublanguageid-");
                sb.append(languageCode);
                String url = sb.toString();
                try {
                    requestAndParse(url, list, filenameWithoutExt);
                    // The error is reset for each language, so after the loop it holds the result
                    // of the last language tried.
                    hashSearchError = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    hashSearchError = e;
                }
                // On the first failure switch between https and http and search again
                if (!this.retried && (hashSearchError instanceof IOException)) {
                    useHttps = !useHttps;
                    this.retried = true;
                    // The restart builds a fresh list, so results gathered before the failure are
                    // dropped. With retried now true, the nested call cannot recurse again.
                    return searchSubtitles(req, filenameWithoutExt);
                } else if (hashSearchError != null) {
                    failed = true;
                }
            }
        }
        if (this.cancelled.get()) {
            return null;
        }
        Exception queryError = null;
        if (req.queryText != null) {
            for (String languageCode2 : req.languages) {
                String queryText = req.queryText;
                String baseUrl2 = restSearchUrl(useHttps);
                StringBuilder sb2 = new StringBuilder();
                sb2.append(baseUrl2);
                sb2.append("query-");
                sb2.append(Uri.encode(queryText));
                sb2.append("/sublanguageid-");
                sb2.append(languageCode2);
                String url2 = sb2.toString();
                Exception error;
                try {
                    requestAndParse(url2, list, filenameWithoutExt);
                    error = null;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    error = e2;
                }
                if (error != null) {
                    failed = true;
                }
                // Keeps the first query error, whereas hashSearchError holds the last one.
                if (queryError == null) {
                    queryError = error;
                }
            }
        }
        // A partial failure still counts as success. With two languages where one request fails
        // and the other yields 3 results, the list of 3 is returned and logged as a success. Only
        // when failures leave nothing found is null returned, and the logged reason prefers the
        // hash error over the query error.
        if (failed && list.isEmpty()) {
            String reason = null;
            if (hashSearchError != null) {
                StringBuilder reasonBuilder = new StringBuilder();
                reasonBuilder.append(hashSearchError.getClass());
                reasonBuilder.append(":");
                reasonBuilder.append(hashSearchError.getMessage());
                reason = reasonBuilder.toString();
            } else if (queryError != null) {
                StringBuilder reasonBuilder2 = new StringBuilder();
                reasonBuilder2.append(queryError.getClass());
                reasonBuilder2.append(":");
                reasonBuilder2.append(queryError.getMessage());
                reason = reasonBuilder2.toString();
            }
            Analytics.logEvent("SubApiNew_Failed", reason);
            Analytics.logEvent("SubApiNew_FailedInfo", describeRequest(req));
            return null;
        }
        Analytics.logEvent("SubApiNew_Success", String.valueOf(list.size()));
        return list;
    }

    public OpenSubtitlesApi(String userAgent, AtomicBoolean cancelled) {
        super(userAgent, cancelled);
    }

    /**
     * Sends one GET with 30-second connect and read timeouts and the given agent in an
     * X-User-Agent header. A 200 body is read as UTF-8. A 400 body is read from the input stream,
     * falling back to the error stream when HttpURLConnection throws. A 301 or 302 that carries a
     * Location is followed once, because the nested call passes false. Any other code, or a
     * redirect without a Location, returns null.
     */
    public static String httpGet(String url, String userAgent, boolean redirect) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.addRequestProperty("X-User-Agent", userAgent);
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setRequestMethod("GET");
            int responseCode = con.getResponseCode();
            String response = null;
            if (responseCode == 200) {
                InputStream in = con.getInputStream();
                response = FileUtils.readStreamText(in, "utf-8");
            } else if (responseCode == 400) {
                try {
                    InputStream in2 = con.getInputStream();
                    response = FileUtils.readStreamText(in2, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    InputStream in3 = con.getErrorStream();
                    response = FileUtils.readStreamText(in3, "utf-8");
                }
            } else if ((responseCode == 302 || responseCode == 301) && redirect) {
                String url2 = con.getHeaderField("Location");
                if (!TextUtils.isEmpty(url2)) {
                    return httpGet(url2, userAgent, false);
                }
            }
            return response;
        } finally {
            con.disconnect();
        }
    }

    /**
     * Fetches one URL and appends its parsed results to list. The literal reply "no valid
     * parameters specified" is printed and adds nothing, with no error. A null or empty body,
     * malformed JSON, or running out of memory all surface as IOException, which searchSubtitles
     * counts as a failure.
     */
    public final void requestAndParse(String url, ArrayList<SubtitleSearchClient.SubtitleResult> list, String filenameWithoutExt) throws IOException {
        String response;
        try {
            response = httpGet(url, this.userAgent, true);
            // After a cancel the reply is discarded without parsing, so the request ends with no
            // results and no error.
            if (this.cancelled.get()) {
                return;
            }
            if ("no valid parameters specified".equals(response)) {
                System.err.println("response : " + response);
            } else {
                if (response == null || response.isEmpty()) {
                    throw new JSONException("server response null");
                }
                parseSubtitles(response, list, filenameWithoutExt);
            }
        } catch (OutOfMemoryError | JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Expects a JSON array of objects. A non-object element throws JSONException, and entries
     * added before it stay in the list. optString turns missing fields into empty strings.
     */
    public final void parseSubtitles(String json, ArrayList<SubtitleSearchClient.SubtitleResult> outputList, String baseName) throws JSONException {
        SubtitleSearchClient.SubtitleResult subtitleResult;
        JSONArray array = new JSONArray(json);
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = array.getJSONObject(i);
            String subFormat = object.optString("SubFormat");
            String languageName = object.optString("LanguageName");
            String url = object.optString("SubDownloadLink");
            String subFilename = object.optString("SubFileName");
            String subSize = object.optString("SubSize");
            int size;
            // A missing or non-numeric SubSize becomes -1. For example, "" fails parseInt and
            // gives -1, while "2048" gives 2048.
            if (subSize != null) {
                try {
                    size = Integer.parseInt(subSize);
                } catch (NumberFormatException e) {
                    size = -1;
                }
            } else {
                size = -1;
            }
            // The local name joins baseName and the format, so "movie" and "srt" give "movie.srt".
            subtitleResult = new SubtitleSearchClient.SubtitleResult(subFilename, url, size, languageName, baseName + "." + subFormat);
            outputList.add(subtitleResult);
        }
    }
}
