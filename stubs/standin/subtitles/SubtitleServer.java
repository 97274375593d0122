/*
 * Stand-in for the online subtitle service the player's "Download subtitles" search calls (its
 * XML-RPC API and its REST search, which can't be reached from here): a small HTTP server on the
 * loopback address that answers from a folder of subtitle files it is given.
 *
 *   POST /xml-rpc   LogIn(user, password, language, userAgent) -> {token, status}
 *                   SearchSubtitles(token, [{sublanguageid, moviehash, moviebytesize} or
 *                   {sublanguageid, query}, ...]) -> {status, data: [subtitle, ...] or false}
 *                   LogOut(token) -> {status}
 *   GET  /search/moviebytesize-N/moviehash-H/sublanguageid-L  or  /search/query-Q/sublanguageid-L
 *                   -> JSON array of subtitles ([] when none)
 *   GET  /download/N.gz -> the subtitle file gzip-compressed (sent as the body, not as a
 *                   Content-Encoding, as the service does)
 *
 * A subtitle carries SubFileName, SubDownloadLink, SubFormat, LanguageName, SubLanguageID and
 * SubSize. The folder is read at every request: a subtitle file is named "title.lang.ext" (lang a
 * 3-letter id such as eng or fre; "title.ext" counts as eng). Any other file is a movie: the
 * server computes its movie hash (file size plus the 64-bit little-endian sums of its first and
 * last 64 KiB), and a hash search that matches a movie finds the subtitles titled as the movie's
 * name without its extension. A name search finds a subtitle when every word of its title is in
 * the query or every word of the query is in its title (case ignored).
 *
 * The app is pointed at it with the "subtitleServer" preference (SubtitleProvider.SERVER_PREF) or
 * the subtitle.server system property set to url(). xmlRpcDown makes the XML-RPC API answer 503,
 * as an outage would, so the app falls back to the REST search.
 */
package standin.subtitles;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.LoopbackServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SubtitleServer extends LoopbackServer {
    public static final Set<String> SUBTITLE_EXTENSIONS = new HashSet<>(Arrays.asList("srt", "ass", "ssa", "sub", "smi", "vtt"));
    // The service's ids that are not the ISO 639-2/T code Locale knows, with that code.
    private static final String BIBLIOGRAPHIC = "alb=sqi arm=hye baq=eus bur=mya chi=zho cze=ces dut=nld fre=fra geo=kat"
            + " ger=deu gre=ell ice=isl mac=mkd may=msa mao=mri per=fas rum=ron slo=slk tib=bod wel=cym scc=srp";

    public final File folder;
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The requests answered, in order: an XML-RPC method's name, or a GET's path. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public volatile boolean xmlRpcDown;

    public SubtitleServer(File folder) {
        this.folder = folder;
    }

    /** Starts listening on a free loopback port. */
    public SubtitleServer start() throws IOException {
        listen();
        return this;
    }

    /** The base the app is given: its XML-RPC API is url() + "/xml-rpc", its REST search url() + "/search/". */
    public String url() {
        return base();
    }

    @Override
    public void handle(Socket socket) throws Exception {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        int length = 0;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String path = parts.length > 1 ? parts[1] : "/";
        OutputStream out = socket.getOutputStream();
        if (method.equals("GET")) {
            calls.add(path);
        }
        if (method.equals("POST") && path.equals("/xml-rpc")) {
            if (xmlRpcDown) {
                respond(out, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            } else {
                respond(out, 200, "text/xml", xmlRpc(body).getBytes(StandardCharsets.UTF_8));
            }
        } else if (method.equals("GET") && path.startsWith("/search/")) {
            respond(out, 200, "application/json", restSearch(path.substring("/search/".length())).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.startsWith("/download/") && path.endsWith(".gz")) {
            File file = fileAt(path.substring("/download/".length(), path.length() - 3));
            if (file == null) {
                respond(out, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                    gzip.write(Files.readAllBytes(file.toPath()));
                }
                respond(out, 200, "application/x-gzip", packed.toByteArray());
            }
        } else {
            respond(out, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    // ------------------------------------------------------------------ the folder

    /** The folder's files in name order; a download names a subtitle by its place here. */
    private File[] files() {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private File fileAt(String index) {
        File[] files = files();
        try {
            int i = Integer.parseInt(index);
            return i >= 0 && i < files.length && isSubtitle(files[i]) ? files[i] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ENGLISH) : "";
    }

    private static String withoutExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static boolean isSubtitle(File file) {
        return file.isFile() && SUBTITLE_EXTENSIONS.contains(extension(file.getName()));
    }

    /** "Big Movie.fre.srt" is in fre; a name without a 3-letter tag is in eng. */
    private static String languageOf(File subtitle) {
        String tag = extension(withoutExtension(subtitle.getName()));
        return tag.length() == 3 && tag.chars().allMatch(Character::isLetter) ? tag : "eng";
    }

    private static String titleOf(File subtitle) {
        String name = withoutExtension(subtitle.getName());
        return extension(name).equals(languageOf(subtitle)) ? withoutExtension(name) : name;
    }

    private static String languageName(String id) {
        String code = id;
        for (String pair : BIBLIOGRAPHIC.split(" ")) {
            if (pair.startsWith(id + "=")) {
                code = pair.substring(4);
            }
        }
        for (String iso : Locale.getISOLanguages()) {
            Locale locale = new Locale(iso);
            if (locale.getISO3Language().equals(code)) {
                return locale.getDisplayLanguage(Locale.ENGLISH);
            }
        }
        return id;
    }

    /** The service's movie hash: the size plus the little-endian 64-bit sums of the first and last 64 KiB. */
    public static String movieHash(File movie) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(movie, "r")) {
            long size = file.length();
            int chunk = (int) Math.min(65536, size);
            long sum = size;
            for (long offset : new long[]{0, size - chunk}) {
                byte[] block = new byte[chunk];
                file.seek(offset);
                file.readFully(block);
                ByteBuffer words = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
                while (words.remaining() >= 8) {
                    sum += words.getLong();
                }
            }
            return String.format("%016x", sum);
        }
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String word : text.toLowerCase(Locale.ENGLISH).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * The subtitles in one of the languages (null or "all": any) that match the movie hash and
     * size, or else the query.
     */
    public List<Map<String, Object>> search(String languages, String hash, String size, String query) throws IOException {
        Set<String> wanted = new HashSet<>();
        if (languages != null) {
            wanted.addAll(Arrays.asList(languages.toLowerCase(Locale.ENGLISH).split(",")));
        }
        wanted.remove("");
        File[] files = files();
        Set<String> titles = new HashSet<>();
        if (hash != null) {
            for (File file : files) {
                if (file.isFile() && !isSubtitle(file) && String.valueOf(file.length()).equals(size)
                        && movieHash(file).equalsIgnoreCase(hash)) {
                    titles.add(withoutExtension(file.getName()));
                }
            }
        }
        Set<String> queryWords = query != null ? words(query) : null;
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!isSubtitle(file)) {
                continue;
            }
            String language = languageOf(file);
            if (!wanted.isEmpty() && !wanted.contains("all") && !wanted.contains(language)) {
                continue;
            }
            boolean match;
            if (hash != null) {
                match = titles.contains(titleOf(file));
            } else {
                Set<String> titleWords = words(titleOf(file));
                match = queryWords != null && !queryWords.isEmpty() && !titleWords.isEmpty()
                        && (queryWords.containsAll(titleWords) || titleWords.containsAll(queryWords));
            }
            if (match) {
                Map<String, Object> subtitle = new LinkedHashMap<>();
                subtitle.put("SubFileName", file.getName());
                subtitle.put("SubDownloadLink", url() + "/download/" + i + ".gz");
                subtitle.put("SubFormat", extension(file.getName()));
                subtitle.put("LanguageName", languageName(language));
                subtitle.put("SubLanguageID", language);
                subtitle.put("SubSize", String.valueOf(file.length()));
                found.add(subtitle);
            }
        }
        return found;
    }

    // ------------------------------------------------------------------ REST

    private String restSearch(String path) throws IOException {
        Map<String, String> criteria = new HashMap<>();
        for (String segment : path.split("/")) {
            int dash = segment.indexOf('-');
            if (dash > 0) {
                criteria.put(segment.substring(0, dash), URLDecoder.decode(segment.substring(dash + 1).replace("+", "%2B"), "UTF-8"));
            }
        }
        String hash = criteria.get("moviehash");
        if (hash == null && criteria.get("query") == null) {
            return "no valid parameters specified";
        }
        JSONArray array = new JSONArray();
        for (Map<String, Object> subtitle : search(criteria.get("sublanguageid"), hash, criteria.get("moviebytesize"), criteria.get("query"))) {
            array.put(new JSONObject(subtitle));
        }
        return array.toString();
    }

    // ------------------------------------------------------------------ XML-RPC

    private String xmlRpc(byte[] body) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            String name = childText(document.getDocumentElement(), "methodName");
            calls.add(name);
            List<Object> params = new ArrayList<>();
            Element list = child(document.getDocumentElement(), "params");
            if (list != null) {
                for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        params.add(value(child((Element) n, "value")));
                    }
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            if ("LogIn".equals(name)) {
                String token = UUID.randomUUID().toString().replace("-", "").substring(0, 26);
                tokens.add(token);
                answer.put("token", token);
                answer.put("status", "200 OK");
            } else if ("LogOut".equals(name)) {
                answer.put("status", params.isEmpty() || !tokens.remove(params.get(0)) ? "406 No session" : "200 OK");
            } else if ("SearchSubtitles".equals(name)) {
                if (params.size() < 2 || !tokens.contains(params.get(0))) {
                    answer.put("status", "401 Unauthorized");
                } else {
                    List<Object> data = new ArrayList<>();
                    for (Object item : (List<?>) params.get(1)) {
                        Map<?, ?> criteria = (Map<?, ?>) item;
                        String hash = (String) criteria.get("moviehash");
                        data.addAll(search((String) criteria.get("sublanguageid"), hash,
                                hash != null ? String.valueOf(criteria.get("moviebytesize")) : null, (String) criteria.get("query")));
                    }
                    answer.put("status", "200 OK");
                    answer.put("data", data.isEmpty() ? Boolean.FALSE : data);
                }
            } else {
                return fault(-32601, "unknown method " + name);
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><params><param>");
            write(xml, answer);
            return xml.append("</param></params></methodResponse>").toString();
        } catch (Exception e) {
            return fault(-32700, String.valueOf(e));
        }
    }

    private static String fault(int code, String message) {
        Map<String, Object> fault = new LinkedHashMap<>();
        fault.put("faultCode", code);
        fault.put("faultString", message);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><fault>");
        write(xml, fault);
        return xml.append("</fault></methodResponse>").toString();
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        Element element = child(parent, name);
        return element != null ? element.getTextContent().trim() : null;
    }

    /** One <value>: string (also untyped), int/i4, boolean, double, struct or array. */
    private static Object value(Element value) {
        if (value == null) {
            return null;
        }
        for (Node n = value.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element typed = (Element) n;
            String text = typed.getTextContent();
            switch (typed.getTagName()) {
                case "int":
                case "i4":
                    return Integer.parseInt(text.trim());
                case "boolean":
                    return "1".equals(text.trim());
                case "double":
                    return Double.parseDouble(text.trim());
                case "struct": {
                    Map<String, Object> struct = new LinkedHashMap<>();
                    for (Node m = typed.getFirstChild(); m != null; m = m.getNextSibling()) {
                        if (m instanceof Element) {
                            struct.put(childText((Element) m, "name"), value(child((Element) m, "value")));
                        }
                    }
                    return struct;
                }
                case "array": {
                    List<Object> array = new ArrayList<>();
                    Element data = child(typed, "data");
                    for (Node m = data != null ? data.getFirstChild() : null; m != null; m = m.getNextSibling()) {
                        if (m instanceof Element) {
                            array.add(value((Element) m));
                        }
                    }
                    return array;
                }
                default:
                    return text;
            }
        }
        return value.getTextContent();
    }

    private static void write(StringBuilder xml, Object value) {
        xml.append("<value>");
        if (value instanceof Boolean) {
            xml.append("<boolean>").append((Boolean) value ? 1 : 0).append("</boolean>");
        } else if (value instanceof Integer) {
            xml.append("<int>").append(value).append("</int>");
        } else if (value instanceof Double) {
            xml.append("<double>").append(value).append("</double>");
        } else if (value instanceof Map) {
            xml.append("<struct>");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                xml.append("<member><name>").append(escape(String.valueOf(entry.getKey()))).append("</name>");
                write(xml, entry.getValue());
                xml.append("</member>");
            }
            xml.append("</struct>");
        } else if (value instanceof List) {
            xml.append("<array><data>");
            for (Object item : (List<?>) value) {
                write(xml, item);
            }
            xml.append("</data></array>");
        } else {
            xml.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
        xml.append("</value>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
