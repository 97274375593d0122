/*
 * Stand-in for the app's mail web service, the server behind app.playlist2.mail.Session that
 * sends the PIN-recovery mail (it cannot be reached from here). A small HTTP server on the
 * loopback address that takes the form POST Session makes and keeps the message instead of
 * mailing it, then answers as the service does: 200 when accepted, 400 for an address it will
 * not deliver to (see rejectedAddresses), 503 while "down" is set. A run points the app at it
 * with the "mail_server_url" preference (Session.PREF_SERVER_URL) set to url().
 */
package standin.mail;

import standin.LoopbackServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class MailDropServer extends LoopbackServer {
    /** One accepted message. */
    public static class Message {
        public final String to;
        public final String text;

        public Message(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    public final List<Message> outbox = new CopyOnWriteArrayList<>();
    public final Set<String> rejectedAddresses = new CopyOnWriteArraySet<>();
    public volatile boolean down;

    /** Starts listening on a free loopback port. */
    public MailDropServer start() throws IOException {
        listen();
        return this;
    }

    public String url() {
        return base() + "/mail/send";
    }

    @Override
    public void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String requestLine = reader.readLine();
        if (requestLine == null) {
            return;
        }
        int length = 0;
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        // The form is ASCII (URL-encoded), so characters and bytes count alike.
        char[] body = new char[length];
        int read = 0;
        while (read < length) {
            int n = reader.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        int status;
        if (!requestLine.startsWith("POST ")) {
            status = 405;
        } else if (down) {
            status = 503;
        } else {
            Map<String, String> form = parseForm(new String(body, 0, read));
            String to = form.get("to");
            if (to == null || !to.contains("@") || rejectedAddresses.contains(to.toLowerCase(Locale.ENGLISH))) {
                status = 400;
            } else {
                outbox.add(new Message(to, form.get("text")));
                status = 200;
            }
        }
        String answer = status == 200 ? "{\"code\":0}" : "{\"code\":" + status + "}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    public static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
