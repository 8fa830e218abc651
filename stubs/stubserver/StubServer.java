// Stand-in for the app's servers: the animation set download, the YouTube GData feeds and
// thumbnails, the YouTube sign-in (ClientLogin) and video uploads. It runs on this machine only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * GET  /animations.zip                  zip of the animation set folder, made on each request
 * GET  /feeds/api/videos/-/tag1/tag2?orderby=published|rating&max-results=N
 *                                       GData Atom feed of the held videos having all the tags
 * GET  /thumbs/ID.png                   120x90 solid-colour thumbnail of a held video
 * POST /accounts/ClientLogin            form Email, Passwd, ... -> "SID=..\nLSID=..\nAuth=TOKEN\n"
 * POST /feeds/api/users/default/uploads Authorization: GoogleLogin auth=TOKEN; multipart/related
 *                                       (Atom entry with media:title/description/keywords, then
 *                                       the video) -> 201 and the new Atom entry
 */
public class StubServer {

    static final class Video {
        String id;
        String title;
        String description;
        String author;
        List<String> keywords;
        int duration;
        int likes;
        int dislikes;
        long viewCount;
        long published;
    }

    private final HttpServer server;
    private final File animationDir;
    private final List<Video> videos = new ArrayList<>();
    /** ClientLogin token -> account e-mail. */
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 1;

    private StubServer(HttpServer server, File animationDir) {
        this.server = server;
        this.animationDir = animationDir;
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StubServer stub = new StubServer(http, dataDir);
        stub.seed();
        http.createContext("/animations.zip", stub::serveAnimations);
        http.createContext("/feeds/api/videos/-", stub::serveFeed);
        http.createContext("/thumbs/", stub::serveThumbnail);
        http.createContext("/accounts/ClientLogin", stub::clientLogin);
        http.createContext("/feeds/api/users/default/uploads", stub::upload);
        http.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "src/main/animationset");
        start(port, dir);
        System.out.println("stub server on http://127.0.0.1:" + port + " serving " + dir.getAbsolutePath());
    }

    private void seed() {
        addVideo("Spunya says hello", "First words of Spunya", "belvaren", 42, 120, 5, 5400, "2012-03-01T10:00:00.000Z");
        addVideo("Spunya sings", "A song, more or less", "mashaV", 95, 40, 30, 800, "2012-05-20T18:30:00.000Z");
        addVideo("Tickling Spunya", "Do not tickle Spunya", "petro77", 30, 300, 4, 12000, "2012-02-10T08:15:00.000Z");
        addVideo("Spunya dance", "Dancing all night", "olga_k", 125, 10, 12, 300, "2012-06-02T21:45:00.000Z");
    }

    private void addVideo(String title, String description, String author, int duration, int likes,
            int dislikes, long views, String published) {
        Video v = newVideo(title, description, author, Arrays.asList("spunya", "talking"));
        v.duration = duration;
        v.likes = likes;
        v.dislikes = dislikes;
        v.viewCount = views;
        try {
            v.published = dateFormat().parse(published).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(published, e);
        }
    }

    private synchronized Video newVideo(String title, String description, String author, List<String> keywords) {
        Video v = new Video();
        v.id = String.format("spv%08d", nextId++);
        v.title = title;
        v.description = description;
        v.author = author;
        v.keywords = keywords;
        v.published = System.currentTimeMillis();
        videos.add(v);
        return v;
    }

    private void serveAnimations(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zipFolder(zip, animationDir, "");
        zip.close();
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private static void zipFolder(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
                zipFolder(zip, f, name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(f);
                try {
                    in.transferTo(zip);
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * Unlike a GData category query, only the all-tags form is handled: each path segment is one
     * lowercased tag that must equal a keyword, so an OR segment such as a|b or an excluded -a is
     * matched as a literal tag.
     */
    private void serveFeed(HttpExchange ex) throws IOException {
        // the path after "/-" names the categories (tags) a video must all have
        String path = ex.getRequestURI().getPath().substring("/feeds/api/videos/-".length());
        List<String> tags = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                tags.add(s.toLowerCase(Locale.ROOT));
            }
        }
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        List<Video> found = new ArrayList<>();
        synchronized (this) {
            for (Video v : videos) {
                List<String> keywords = new ArrayList<>();
                for (String k : v.keywords) {
                    keywords.add(k.toLowerCase(Locale.ROOT));
                }
                if (keywords.containsAll(tags)) {
                    found.add(v);
                }
            }
        }
        // Only published and rating reorder the results; any other orderby value, such as
        // viewCount or relevance, which the real feed sorts by, leaves the videos in the order
        // they were added.
        String orderBy = query.get("orderby");
        if ("published".equals(orderBy)) {
            found.sort(new Comparator<Video>() {
                public int compare(Video a, Video b) {
                    return Long.compare(b.published, a.published);
                }
            });
        } else if ("rating".equals(orderBy)) {
            found.sort(new Comparator<Video>() {
                public int compare(Video a, Video b) {
                    return Double.compare(rating(b), rating(a));
                }
            });
        }
        int total = found.size();
        // Unlike the real feed, start-index is never read, so this is always the first page
        // (startIndex is written as 1); max-results has no upper cap, and without it every match
        // is returned rather than a default page size.
        if (query.containsKey("max-results")) {
            int max = Integer.parseInt(query.get("max-results"));
            if (found.size() > max) {
                found = found.subList(0, max);
            }
        }
        String base = baseUrl(ex);
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        xml.append("<feed ").append(NAMESPACES).append(">\n");
        xml.append("<id>tag:youtube.com,2008:videos</id>\n");
        xml.append("<updated>").append(dateFormat().format(new Date())).append("</updated>\n");
        xml.append("<title>Videos matching: ").append(escape(String.join(" ", tags))).append("</title>\n");
        xml.append("<author><name>YouTube</name><uri>").append(escape(base)).append("</uri></author>\n");
        xml.append("<openSearch:totalResults>").append(total).append("</openSearch:totalResults>\n");
        xml.append("<openSearch:startIndex>1</openSearch:startIndex>\n");
        xml.append("<openSearch:itemsPerPage>").append(found.size()).append("</openSearch:itemsPerPage>\n");
        for (Video v : found) {
            appendEntry(xml, v, base, false);
        }
        xml.append("</feed>\n");
        send(ex, 200, "application/atom+xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static double rating(Video v) {
        int raters = v.likes + v.dislikes;
        return raters == 0 ? 0 : (double) v.likes / raters;
    }

    private static final String NAMESPACES = "xmlns='http://www.w3.org/2005/Atom'"
            + " xmlns:media='http://search.yahoo.com/mrss/'"
            + " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
            + " xmlns:gd='http://schemas.google.com/g/2005'"
            + " xmlns:yt='http://gdata.youtube.com/schemas/2007'";

    private static void appendEntry(StringBuilder xml, Video v, String base, boolean standalone) {
        String watch = base + "/watch?v=" + v.id;
        String published = dateFormat().format(new Date(v.published));
        xml.append(standalone ? "<entry " + NAMESPACES + ">\n" : "<entry>\n");
        xml.append("<id>tag:youtube.com,2008:video:").append(v.id).append("</id>\n");
        xml.append("<published>").append(published).append("</published>\n");
        xml.append("<updated>").append(published).append("</updated>\n");
        xml.append("<category scheme='http://schemas.google.com/g/2005#kind' term='http://gdata.youtube.com/schemas/2007#video'/>\n");
        for (String k : v.keywords) {
            xml.append("<category scheme='http://gdata.youtube.com/schemas/2007/keywords.cat' term='")
                    .append(escape(k)).append("'/>\n");
        }
        xml.append("<title>").append(escape(v.title)).append("</title>\n");
        xml.append("<link rel='alternate' type='text/html' href='").append(escape(watch)).append("'/>\n");
        xml.append("<link rel='self' type='application/atom+xml' href='").append(escape(base))
                .append("/feeds/api/videos/").append(v.id).append("'/>\n");
        xml.append("<author><name>").append(escape(v.author)).append("</name><uri>").append(escape(base))
                .append("/feeds/api/users/").append(escape(v.author)).append("</uri></author>\n");
        xml.append("<media:group>\n");
        xml.append("<media:title type='plain'>").append(escape(v.title)).append("</media:title>\n");
        xml.append("<media:description type='plain'>").append(escape(v.description)).append("</media:description>\n");
        xml.append("<media:keywords>").append(escape(String.join(", ", v.keywords))).append("</media:keywords>\n");
        xml.append("<media:player url='").append(escape(watch)).append("'/>\n");
        xml.append("<media:thumbnail url='").append(escape(base)).append("/thumbs/").append(v.id)
                .append(".png' height='90' width='120' time='00:00:01'/>\n");
        xml.append("<yt:duration seconds='").append(v.duration).append("'/>\n");
        xml.append("<yt:videoid>").append(v.id).append("</yt:videoid>\n");
        xml.append("</media:group>\n");
        if (v.likes + v.dislikes > 0) {
            xml.append("<gd:rating average='").append(String.format(Locale.ROOT, "%.2f", 1 + 4 * rating(v)))
                    .append("' max='5' min='1' numRaters='").append(v.likes + v.dislikes)
                    .append("' rel='http://schemas.google.com/g/2005#overall'/>\n");
        }
        // favoriteCount is always 0 here, where the real feed reports the video's actual count.
        xml.append("<yt:statistics favoriteCount='0' viewCount='").append(v.viewCount).append("'/>\n");
        if (v.likes + v.dislikes > 0) {
            xml.append("<yt:rating numDislikes='").append(v.dislikes).append("' numLikes='").append(v.likes).append("'/>\n");
        }
        xml.append("</entry>\n");
    }

    private void serveThumbnail(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/thumbs/".length());
        Video video = null;
        synchronized (this) {
            for (Video v : videos) {
                if ((v.id + ".png").equals(name)) {
                    video = v;
                }
            }
        }
        if (video == null) {
            send(ex, 404, "text/plain", "no such thumbnail\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((video.id.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /**
     * Any non-empty Email and Passwd pass, since no password is checked as the real ClientLogin
     * service does; SID, LSID and Auth are one and the same random token, and it stays valid for
     * as long as the server runs.
     */
    private void clientLogin(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
        String email = form.get("Email");
        String password = form.get("Passwd");
        if (email == null || email.length() == 0 || password == null || password.length() == 0) {
            send(ex, 403, "text/plain", "Error=BadAuthentication\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            tokens.put(token, email);
        }
        String answer = "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n";
        send(ex, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The upload is accepted at once and appears in later feeds right away, with no processing
     * step as on the real service; the video bytes after the Atom part are read but not kept, so
     * the new entry has duration 0, no views and no ratings.
     */
    private void upload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "POST only\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String email = null;
        if (auth != null && auth.startsWith("GoogleLogin auth=")) {
            synchronized (this) {
                email = tokens.get(auth.substring("GoogleLogin auth=".length()).trim());
            }
        }
        if (email == null) {
            send(ex, 401, "text/plain", "Token invalid\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = readBody(ex);
        String entry = atomPart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String title = null;
        String description = "";
        List<String> keywords = new ArrayList<>();
        if (entry != null) {
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(entry.getBytes(StandardCharsets.UTF_8)));
                title = text(doc, "media:title");
                if (text(doc, "media:description") != null) {
                    description = text(doc, "media:description");
                }
                String words = text(doc, "media:keywords");
                if (words != null) {
                    for (String k : words.split(",")) {
                        if (k.trim().length() > 0) {
                            keywords.add(k.trim());
                        }
                    }
                }
            } catch (Exception e) {
                send(ex, 400, "text/plain", ("bad entry: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (title == null) {
            title = ex.getRequestHeaders().getFirst("Slug");
        }
        if (title == null) {
            send(ex, 400, "text/plain", "missing media:title\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The author becomes the part of the e-mail before the @, or the whole address when it has
        // none, rather than an account user name as the real service gives.
        int at = email.indexOf('@');
        Video v = newVideo(title, description, at > 0 ? email.substring(0, at) : email, keywords);
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n");
        appendEntry(xml, v, baseUrl(ex), true);
        send(ex, 201, "application/atom+xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The Atom entry of a multipart/related upload is its first part; a body that is not
     * multipart is taken as the entry itself when it is XML.
     */
    private static String atomPart(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b == -1) {
            return text.trim().startsWith("<") ? new String(body, StandardCharsets.UTF_8) : null;
        }
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        int start = text.indexOf("--" + boundary);
        if (start == -1) {
            return null;
        }
        int headersEnd = text.indexOf("\r\n\r\n", start);
        int end = text.indexOf("\r\n--" + boundary, headersEnd);
        if (headersEnd == -1 || end == -1) {
            return null;
        }
        byte[] part = Arrays.copyOfRange(body, headersEnd + 4, end);
        return new String(part, StandardCharsets.UTF_8);
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + server.getAddress().getPort();
        }
        return "http://" + host;
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
