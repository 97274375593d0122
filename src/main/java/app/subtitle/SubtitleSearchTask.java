/*
 * Searches in the background for subtitles that match a video file and chosen languages, then
 * posts a result or message task to the main thread. It builds a client tied to the shared
 * cancelled flag, checks the network, and computes a value from the file's first and last 64 KiB
 * plus its size. It then tries an XML-RPC login followed by a hash query and a name query that
 * fill one list. If that path yields nothing usable, the REST client is asked instead; a null
 * there marks the search cancelled and reports the service as unavailable.
 */
package app.subtitle;

import app.context.AppContext;
import app.playlist2.Analytics;
import app.playlist2.FileFormatter;
import app.utils.PreferenceUtils;

import de.timroes.axmlrpc.XMLRPCClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import player.videoplayer.xdplayer.R;

public class SubtitleSearchTask implements Runnable {
    public final SearchState searchState;
    public final SearchState.Info requestInfo;
    public final SearchState.Info request;
    public final ArrayList hashes;

    public SubtitleSearchTask(SearchState searchState, SearchState.Info info) {
        this.searchState = searchState;
        this.requestInfo = info;
        this.request = this.requestInfo;
        // Copied when built, so later changes to the info's list do not affect this run.
        this.hashes = new ArrayList<>(this.requestInfo.hashes);
    }

    @Override
    public final void run() {
        SearchState searchState = this.searchState;
        SearchState.Info info = this.request;
        List hashes = this.hashes;
        // A search cancelled before it starts does no work and posts nothing.
        if (!searchState.cancelled.get()) {
            // The client gets the same cancelled flag, so cancelSearch can stop its calls too.
            searchState.client = new SubtitleSearchClient("xplayerforandroid", searchState.cancelled);
            if (!PreferenceUtils.isNetworkAvailable(AppContext.application)) {
                if (searchState.callback == null) {
                    return;
                } else {
                    AppContext.instance.runOnMainThread(new MessageDismissTask(searchState, R.string.email_wrong_net));
                    return;
                }
            } else {
                String query = SearchKeys.build(info.filePath, info.fileName);
                SubtitleSearchClient client = searchState.client;
                String[] languageCodes = new String[hashes.size()];
                Iterator hash = hashes.iterator();
                int index = 0;
                while (hash.hasNext()) {
                    // Each entry is converted to the id the service expects, keeping the list
                    // order.
                    languageCodes[index++] = SearchState.toLanguageId((String) hash.next());
                }

                File file = new File(info.filePath);
                SubtitleSearchClient.SearchRequest request = new SubtitleSearchClient.SearchRequest(languageCodes);
                long fileSize = file.length();
                // The block is 64 KiB, or the whole file if smaller; a 10,000-byte file uses one
                // 10,000-byte block from offset 0 for both ends.
                long hashBlockSize = Math.min(65536, fileSize);

                String movieHash = null;
                try {
                    FileChannel fileChannel = null;
                    FileInputStream fileStream = null;
                    try {
                        fileStream = new FileInputStream(file);
                        fileChannel = fileStream.getChannel();
                        final long firstBlockHash = PreferenceUtils.checksumOf(fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, hashBlockSize));
                        final ByteBuffer lastHashBlock = ByteBuffer.allocateDirect((int)hashBlockSize);
                        // For a 1,000,000-byte file the tail read starts at 934,464, so the two
                        // blocks do not overlap.
                        long fileOffset = Math.max(fileSize - hashBlockSize, 0);
                        // Reads until the buffer is full (read returns 0) or the file ends (-1),
                        // because one read may return fewer bytes.
                        while(true) {
                            final int blockBytesRead = fileChannel.read(lastHashBlock, fileOffset);
                            if(blockBytesRead <= 0)
                                break;
                            fileOffset += blockBytesRead;
                        }
                        // Flipping limits the buffer to the bytes actually read before the
                        // checksum is taken.
                        lastHashBlock.flip();
                        final long lastBlockHash = PreferenceUtils.checksumOf(lastHashBlock);
                        // The sum may overflow, and it is formatted as 16 lowercase hex digits
                        // with zero padding.
                        final long hashValue = firstBlockHash + lastBlockHash + fileSize;
                        movieHash = String.format("%016x", hashValue);

                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } finally {
                        FileFormatter.closeQuietly(fileChannel);
                        FileFormatter.closeQuietly(fileStream);
                    }
                } catch(Throwable ex) {
                    // any other failure leaves the movie hash unset
                }

                // An unreadable file leaves movieHash null, but the size is still sent, as "0" if
                // the file is missing.
                long fileLength = new File(info.filePath).length();
                String movieSize = String.valueOf(fileLength);
                request.movieHash = movieHash;
                request.movieByteSize = movieSize;
                request.queryText = info.queryText;

                XmlRpcClient xmlRpc = client.xmlRpcClient;
                List<SubtitleSearchClient.SubtitleResult> results;
                // The XML-RPC path needs languages and no cancel; every failure below leaves
                // results null, which falls through to the REST search.
                if (request.languages != null && !xmlRpc.cancelled.get()) {
                    boolean loggedIn;
                    try {
                        xmlRpc.rpcClient = new XMLRPCClient(new URL(SubtitleProvider.xmlRpcUrl()), xmlRpc.userAgent, 32);
                        // The token from the login reply is kept on the client for the queries
                        // that follow.
                        xmlRpc.token = (String) ((HashMap) xmlRpc.rpcClient.call("LogIn", "", "", "eng", xmlRpc.userAgent)).get("token");
                        loggedIn = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Analytics.logEvent("SubApiLogin_Failed", String.valueOf(ex.getClass()) + ":" + ex.getMessage());
                        loggedIn = false;
                    }
                    if (loggedIn && !xmlRpc.cancelled.get()) {
                        ArrayList<SubtitleSearchClient.SubtitleResult> found = new ArrayList<>();
                        // The hash query and the name query both add to the same list, and each
                        // returns its error rather than throwing.
                        Exception hashSearchError = xmlRpc.searchSubtitles(xmlRpc.buildQuery(request, true), found, query);
                        boolean hashSearchFailed = hashSearchError != null;
                        if (!xmlRpc.cancelled.get()) {
                            Exception nameSearchError = xmlRpc.searchSubtitles(xmlRpc.buildQuery(request, false), found, query);
                            // Results are accepted if both queries succeeded or anything was
                            // found; for example, a failed hash query with two name matches still
                            // returns those two.
                            if ((nameSearchError == null && !hashSearchFailed) || !found.isEmpty()) {
                                Analytics.logEvent("SubApiOld_Success", String.valueOf(found.size()));
                                results = found;
                            } else {
                                StringBuilder builder = new StringBuilder();
                                String message;
                                // The hash query's error is reported first when both failed.
                                if (hashSearchError != null) {
                                    builder.append(hashSearchError.getClass());
                                    builder.append(":");
                                    message = hashSearchError.getMessage();
                                } else {
                                    builder.append(nameSearchError.getClass());
                                    builder.append(":");
                                    message = nameSearchError.getMessage();
                                }
                                Analytics.logEvent("SubApiOld_Failed", builder.append(message).toString());
                                Analytics.logEvent("SubApiOld_FailedInfo", xmlRpc.describeRequest(request));
                                results = null;
                            }
                        } else {
                            results = null;
                        }
                    } else {
                        results = null;
                    }
                } else {
                    results = null;
                }
                if(results == null)
                    results = client.restClient.searchSubtitles(request, query);
                if(results != null) {
                    // The callback is checked here and again on the main thread, since a cancel
                    // can clear it in between.
                    if(searchState.callback == null) {
                        return;
                    } else {
                        AppContext.instance.runOnMainThread(new SearchResultsTask(searchState, results));
                        return;
                    }
                } else {
                    // Marking the search cancelled tells other holders of the flag that it has
                    // stopped.
                    searchState.cancelled.set(true);
                    if(searchState.callback == null) {
                        return;
                    } else {
                        AppContext.instance.runOnMainThread(new MessageDismissTask(searchState, R.string.service_unavailable));
                        return;
                    }
                }
            }
        }
    }
}
