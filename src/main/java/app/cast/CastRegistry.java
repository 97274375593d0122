package app.cast;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.xdplayer.cast.CastMediaBean;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The media CastService hands to the receiver. A cast receiver fetches what it plays over the
 * network, so a local video is served to it from here: each file is registered under a number and
 * sent by a small HTTP server (GET and HEAD, with byte ranges for seeking) on a free port of this
 * device. Network URLs go to the receiver as they are.
 */
public class CastRegistry {
    public static final String TAG = "CastRegistry";

    /**
     * The served files by their number in the URL path.
     */
    public final HashMap<Integer, File> served;
    public ServerSocket serverSocket;
    public Thread acceptThread;
    public volatile boolean closed;

    public CastRegistry() {
        served = new HashMap<>();
    }

    /**
     * The cast description of one item: its URL (served from here for a local file), type,
     * duration, title (the file name) and poster image.
     */
    public MediaInfo toMediaInfo(Context context, CastMediaBean bean) {
        String url = bean.url;
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            String served = serve(context, bean.title);
            if (served != null) {
                url = served;
            } else if (url == null) {
                // Not a readable file either: the receiver is given the path and will fail on it.
                url = bean.title;
            }
        }
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        String title = bean.title != null ? new File(bean.title).getName() : url;
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        if (!TextUtils.isEmpty(bean.imageUrl)) {
            metadata.addImage(new WebImage(Uri.parse(bean.imageUrl)));
        }
        MediaInfo.Builder builder = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(bean.mimeType != null ? bean.mimeType : "video/mp4")
                .setMetadata(metadata);
        if (bean.duration > 0) {
            builder.setStreamDuration(bean.duration);
        }
        return builder.build();
    }

    /**
     * Registers a local file and returns its URL, or null when path is not a readable file.
     */
    public synchronized String serve(Context context, String path) {
        if (closed || path == null) {
            return null;
        }
        File file = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        if (!startServer()) {
            return null;
        }
        int id = served.size() + 1;
        for (java.util.Map.Entry<Integer, File> entry : served.entrySet()) {
            if (entry.getValue().equals(file)) {
                id = entry.getKey();
            }
        }
        served.put(id, file);
        return "http://" + hostAddress(context) + ":" + serverSocket.getLocalPort() + "/" + id + "/" + Uri.encode(file.getName());
    }

    /**
     * The address the receiver reaches this device at: its Wi-Fi address, or this machine's
     * loopback address when there is no Wi-Fi.
     */
    public static String hostAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = 0;
        try {
            ip = wifi != null && wifi.getConnectionInfo() != null ? wifi.getConnectionInfo().getIpAddress() : 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "No Wi-Fi address", e);
        }
        if (ip == 0) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
        // The int holds the address's bytes lowest first.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    public synchronized boolean startServer() {
        if (serverSocket != null) {
            return true;
        }
        try {
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            Log.e(TAG, "Cannot open the media server", e);
            return false;
        }
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "Http-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return true;
    }

    public void acceptLoop() {
        while (!closed) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                // Closing the server socket ends the loop.
                return;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    handle(socket);
                }
            }, "Http-request");
            worker.setDaemon(true);
            worker.start();
        }
    }

    public static final Pattern REQUEST = Pattern.compile("^(GET|HEAD) /(\\d+)(/[^ ]*)? HTTP/1\\.[01]$");
    public static final Pattern RANGE = Pattern.compile("^bytes=(\\d*)-(\\d*)$");

    /**
     * A range bound; one too long for a long lies past any file's end.
     */
    public static long parseBound(String digits) {
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Answers one request: the whole file (200), the asked byte range (206), or an error.
     */
    public void handle(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = socket.getOutputStream();
            String requestLine = reader.readLine();
            String range = null;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }
            Matcher request = requestLine != null ? REQUEST.matcher(requestLine) : null;
            if (request == null || !request.matches()) {
                writeHead(out, "400 Bad Request", null, 0, null);
                return;
            }
            File file = null;
            synchronized (this) {
                try {
                    file = served.get(Integer.parseInt(request.group(2)));
                } catch (NumberFormatException e) {
                    // No file is registered under a number this long.
                }
            }
            if (file == null || !file.isFile()) {
                writeHead(out, "404 Not Found", null, 0, null);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            String status = "200 OK";
            String contentRange = null;
            if (range != null) {
                Matcher m = RANGE.matcher(range);
                if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                    if (m.group(1).isEmpty()) {
                        // "bytes=-N": the last N bytes.
                        start = Math.max(0, length - parseBound(m.group(2)));
                    } else {
                        start = parseBound(m.group(1));
                        if (!m.group(2).isEmpty()) {
                            end = Math.min(end, parseBound(m.group(2)));
                        }
                    }
                    if (start >= length || start > end) {
                        writeHead(out, "416 Range Not Satisfiable", null, 0, "bytes */" + length);
                        return;
                    }
                    status = "206 Partial Content";
                    contentRange = "bytes " + start + "-" + end + "/" + length;
                }
            }
            long count = end - start + 1;
            writeHead(out, status, contentType(file), count, contentRange);
            if ("GET".equals(request.group(1))) {
                RandomAccessFile input = new RandomAccessFile(file, "r");
                try {
                    input.seek(start);
                    byte[] buffer = new byte[64 * 1024];
                    while (count > 0) {
                        int n = input.read(buffer, 0, (int) Math.min(buffer.length, count));
                        if (n < 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        count -= n;
                    }
                } finally {
                    input.close();
                }
            }
            out.flush();
        } catch (IOException e) {
            // The receiver closed the connection (it does so when seeking); nothing to answer.
            Log.d(TAG, "Request ended: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void writeHead(OutputStream out, String status, String type, long length, String contentRange) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        head.append("Content-Length: ").append(length).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        // Receivers load from another origin.
        head.append("Access-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    public static String contentType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "application/octet-stream";
    }

    /**
     * Stops serving: the server socket closes and the registered files are forgotten.
     */
    public synchronized void close() {
        closed = true;
        served.clear();
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }
}
