/*
 * Stand-in for the web host the subtitle fonts are downloaded from (FontInstaller, which unzips
 * the archive into files/selfFT; it cannot be reached from here). A small HTTP server on the
 * loopback address that answers a GET with a zip archive made from the font files it is given,
 * and 503 while "down" is set. A run points the app at it with the "font_url" preference set to
 * url().
 */
package standin.font;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FontZipServer implements HttpHandler {
    /** The archive's entries: file name to the font's bytes. */
    public final Map<String, byte[]> fonts = new LinkedHashMap<>();
    public final AtomicInteger requests = new AtomicInteger();
    public volatile boolean down;
    public HttpServer server;

    public FontZipServer add(String name, byte[] font) {
        fonts.put(name, font);
        return this;
    }

    /** Starts listening on a free loopback port. */
    public FontZipServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/website/XPlayer/asset/ttf2181";
    }

    public void stop() {
        server.stop(0);
    }

    public byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> font : fonts.entrySet()) {
                zip.putNextEntry(new ZipEntry(font.getKey()));
                zip.write(font.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        byte[] body = down ? new byte[0] : zip();
        int status = down ? 503 : "GET".equals(exchange.getRequestMethod()) ? 200 : 405;
        if (status == 200) {
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
        }
        exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status == 200) {
                out.write(body);
            }
        }
    }
}
