// Stand-in for the app's own song server (its backend can't be had): a small JDK-only HTTP server
// over catalogue.json in this folder. Run from the project root: java stubs/server/SongServer.java [port]
// Endpoints (base http://localhost:<port>/): songs, search?q=<keyword>, song?id=<id>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SongServer {

    private static final Path CATALOGUE = Path.of("stubs/server/catalogue.json");

    // The catalogue keeps one object per line; the section a line belongs to is the last
    // "playlists", "apps" or "songs" line seen above it.
    private static String link = "";
    private static final List<String> playlists = new ArrayList<>();
    private static final List<String> apps = new ArrayList<>();
    private static final List<String> songs = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        load();

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/songs", exchange -> send(exchange, "{\"link\":\"" + link + "\",\"playlists\":"
                + array(playlists) + ",\"apps\":" + array(apps) + ",\"songs\":" + array(songs) + "}"));
        server.createContext("/search", exchange -> send(exchange, "{\"songs\":"
                + array(search(param(exchange, "q"))) + "}"));
        server.createContext("/song", exchange -> send(exchange, find(param(exchange, "id"))));
        server.start();
        System.out.println("SongServer listening on " + port);
    }

    private static void load() throws IOException {
        List<String> section = null;
        for (String line : Files.readAllLines(CATALOGUE, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.endsWith(",")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.startsWith("\"link\"")) {
                link = field(line, "link");
            } else if (line.startsWith("\"playlists\"")) {
                section = playlists;
            } else if (line.startsWith("\"apps\"")) {
                section = apps;
            } else if (line.startsWith("\"songs\"")) {
                section = songs;
            } else if (line.startsWith("{\"") && section != null) {
                section.add(line);
            }
        }
    }

    /** Songs whose title, artist and album together hold every word of the keyword, case-insensitive. */
    private static List<String> search(String keyword) {
        List<String> found = new ArrayList<>();
        for (String song : songs) {
            String text = (field(song, "title") + " " + field(song, "artist") + " " + field(song, "album"))
                    .toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : keyword.toLowerCase(Locale.ROOT).split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(song);
            }
        }
        return found;
    }

    /** The song with that id, or {} when there is none. */
    private static String find(String id) {
        for (String song : songs) {
            if (field(song, "id").equals(id)) {
                return song;
            }
        }
        return "{}";
    }

    /** A string value from one flat JSON object, "" when absent. */
    private static String field(String object, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
        return m.find() ? m.group(1) : "";
    }

    private static String array(List<String> objects) {
        return "[" + String.join(",", objects) + "]";
    }

    /** A query parameter, URL-decoded, "" when absent. */
    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
