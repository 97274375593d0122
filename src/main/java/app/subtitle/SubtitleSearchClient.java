/*
 * Bundles a REST client and an XML-RPC subtitle client built with the same agent and the same
 * cancel flag, so setting that flag stops work in both.
 */
package app.subtitle;

import java.util.concurrent.atomic.AtomicBoolean;

public class SubtitleSearchClient {
    public final OpenSubtitlesApi restClient;
    public final XmlRpcClient xmlRpcClient;

    public static class SubtitleResult {
        public final String fileName;
        public final String downloadUrl;
        public final String language;
        public final int size;
        /**
         * The only mutable field. The REST parser fills it with the base name plus the subtitle
         * format.
         */
        public String localPath;

        public SubtitleResult(String fileName, String downloadUrl, int size, String language, String localPath) {
            this.fileName = fileName;
            this.downloadUrl = downloadUrl;
            this.size = size;
            this.localPath = localPath;
            this.language = language;
        }
    }

    /**
     * Only languages is set at construction. A null movieHash skips the hash search, and a null
     * queryText skips the text search.
     */
    public static class SearchRequest {
        public String queryText;
        public String[] languages;
        public String movieHash;
        public String movieByteSize;

        public SearchRequest(String[] languages) {
            this.languages = languages;
        }
    }

    public SubtitleSearchClient(String userAgent, AtomicBoolean cancelled) {
        this.restClient = new OpenSubtitlesApi(userAgent, cancelled);
        this.xmlRpcClient = new XmlRpcClient(userAgent, cancelled);
    }
}
