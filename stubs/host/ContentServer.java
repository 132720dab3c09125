/*
 * Stand-in for the app's content server, which cannot be had here. It answers the three calls of
 * Utilities.VideoApi with JSON of the models' shape and serves the media files themselves, all
 * computed from a folder of media: MEDIA/videos holds the videos and MEDIA/songs the songs, one
 * NAME.mp4 and its thumbnail NAME.webp an item. Search matches the query in the video names.
 *
 * Run: java stubs/host/ContentServer.java [MEDIA (stubs/media)] [PORT (8080)] [PAGE SIZE (10)]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every request passes through handle, which logs it, reads the query and routes by path. The two
 * list paths and search build their names with items and wrap one page of them with pageJson. Any
 * other path is read back as a file from under the media folder, and a path outside that folder or
 * one naming no file answers 404. A page value that is not a whole number answers 400, and the
 * exchange is closed in every case. With page size 10 and 23 videos, Total Pages is 3 and page 3
 * holds items 20 to 22; a page past the end gives an empty Data list.
 */
public class ContentServer {
    private final File media;
    private final int pageSize;
    private final HttpServer server;

    private ContentServer(File media, int port, int pageSize) throws IOException {
        this.media = media;
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves MEDIA on localhost; port 0 takes a free one. */
    public static ContentServer start(File media, int port, int pageSize) throws IOException {
        return new ContentServer(media, port, pageSize);
    }

    /** The address to give the app as its "content.server" setting. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            if (path.equals("/api/videos")) {
                sendJson(exchange, pageJson(items("videos", ""), page, "1"));
            } else if (path.equals("/api/songs")) {
                sendJson(exchange, pageJson(items("songs", ""), page, "2"));
            } else if (path.equals("/api/search")) {
                String q = query.containsKey("q") ? query.get("q") : "";
                sendJson(exchange, pageJson(items("videos", q), page, "1"));
            } else {
                sendFile(exchange, path.substring(1));
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "Bad page".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The names of FOLDER's videos that contain the query, ignoring case, in name order. */
    private List<String> items(String folder, String query) {
        List<String> names = new ArrayList<>();
        String[] files = new File(media, folder).list();
        if (files == null) return names;
        Arrays.sort(files);
        for (String file : files) {
            String name = file.substring(0, Math.max(0, file.length() - 4));
            if (file.endsWith(".mp4")
                    && name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                names.add(folder + "/" + name);
            }
        }
        return names;
    }

    /** One page of items, counting from 1; keys end in 1 for videos and in 2 for songs. */
    private String pageJson(List<String> items, int page, String keyEnd) {
        int totalPages = (items.size() + pageSize - 1) / pageSize;
        StringBuilder json = new StringBuilder("{\"Total Pages\":\"" + totalPages + "\",\"Data\":[");
        int from = Math.max(0, (page - 1) * pageSize);
        for (int i = from; i < Math.min(items.size(), from + pageSize); i++) {
            if (i > from) json.append(',');
            String item = jsonString(items.get(i));
            json.append("{\"videoThumb").append(keyEnd).append("\":\"").append(item).append(".webp\",")
                    .append("\"valbumSub").append(keyEnd).append("Image\":\"")
                    .append(item).append(".mp4\"}");
        }
        return json.append("]}").toString();
    }

    private static String jsonString(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void sendFile(HttpExchange exchange, String relativePath) throws IOException {
        File file = new File(media, relativePath).getCanonicalFile();
        if (!file.getPath().startsWith(media.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".mp4") ? "video/mp4"
                : file.getName().endsWith(".webp") ? "image/webp" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery)
            throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        File media = new File(args.length > 0 ? args[0] : "stubs/media");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        int pageSize = args.length > 2 ? Integer.parseInt(args[2]) : 10;
        ContentServer server = start(media, port, pageSize);
        System.out.println("Content server on " + server.url() + " serving " + media);
    }
}
