/*
 * Server stand-in for the app's hosts www.event-server.example, www.downloads.example and
 * www.projects-host.example (all three share one tree; point them at 127.0.0.1 with stubs/hosts).
 * Needs only the JDK (11+):  java stubs/server/Server.java [port=80] [dataDir=stubs/server/data]
 *  - GET/POST /servers/<project>/<file> sends <dataDir>/servers/<project>/<file> with Content-Length
 *    and Last-Modified (from <dataDir>/mtimes.properties "servers/<project>/<file>=epochMillis"
 *    when listed there, else the file's mtime); 404 for a missing file.
 *  - GET /servers/<project>/<project>.zip, when there is no such file, sends the plists of
 *    <dataDir>/servers/<project>/ zipped (the project's data that the projects portal downloads);
 *    404 when that folder holds none.
 *  - POST /kas/<endpoint> takes a form post (application/x-www-form-urlencoded): 404 for an unknown
 *    end point, 400 when a required field is missing, else the body is appended as one line to
 *    <received>/<endpoint>.log and the answer is 200. <received> is -Dreceived.dir, default
 *    <dataDir>/../received.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Server {
    /** Form end points under /kas/ and the fields each post must carry. */
    static final Map<String, List<String>> ENDPOINTS = Map.of(
            "askmoderatorupload", List.of("project", "id", "username", "question"),
            "unconference", List.of("project", "id", "register", "phoneId"),
            "categories", List.of("project", "phoneId", "categories"),
            "mentometer", List.of("project", "id", "vote", "phoneId"),
            "form", List.of("project", "form", "id", "phoneId"));

    static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    static Path data;
    static Path received;
    static final Properties mtimes = new Properties();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath().normalize();
        received = Paths.get(System.getProperty("received.dir", data.resolve("../received").toString())).toAbsolutePath().normalize();
        Path mtimesFile = data.resolve("mtimes.properties");
        if (Files.isRegularFile(mtimesFile)) {
            try (Reader r = Files.newBufferedReader(mtimesFile, StandardCharsets.UTF_8)) {
                mtimes.load(r);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Server::handle);
        server.start();
        System.out.println("Serving " + data + " on http://127.0.0.1:" + port + "/, posts to " + received);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            System.out.println(method + " " + ex.getRequestHeaders().getFirst("Host") + path);
            if (path.startsWith("/servers/") && (method.equals("GET") || method.equals("POST"))) {
                serveFile(ex, path.substring(1));
            } else if (path.startsWith("/kas/") && method.equals("POST")) {
                takePost(ex, path.substring("/kas/".length()));
            } else {
                send(ex, 404, "Not found");
            }
        } finally {
            ex.close();
        }
    }

    static void serveFile(HttpExchange ex, String relative) throws IOException {
        Path file = data.resolve(relative).normalize();
        byte[] zip = file.startsWith(data.resolve("servers")) && !Files.exists(file) ? projectZip(file) : null;
        if (zip != null) {
            ex.sendResponseHeaders(200, zip.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zip);
            }
            return;
        }
        if (!file.startsWith(data.resolve("servers")) || !Files.isRegularFile(file)) {
            send(ex, 404, "Not found");
            return;
        }
        String listed = mtimes.getProperty(data.relativize(file).toString().replace('\\', '/'));
        long modified = listed != null ? Long.parseLong(listed.trim()) : Files.getLastModifiedTime(file).toMillis();
        ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(modified)));
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    /** The plists of servers/<project>/ zipped, for servers/<project>/<project>.zip; null for another name or no plists. */
    static byte[] projectZip(Path file) throws IOException {
        Path dir = file.getParent();
        if (!Files.isDirectory(dir) || !file.getFileName().toString().equals(dir.getFileName() + ".zip")) {
            return null;
        }
        List<Path> plists;
        try (Stream<Path> s = Files.list(dir)) {
            plists = s.filter(p -> p.toString().endsWith(".plist")).sorted().collect(Collectors.toList());
        }
        if (plists.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path p : plists) {
                zip.putNextEntry(new ZipEntry(p.getFileName().toString()));
                Files.copy(p, zip);
            }
        }
        return bytes.toByteArray();
    }

    static void takePost(HttpExchange ex, String endpoint) throws IOException {
        List<String> required = ENDPOINTS.get(endpoint);
        if (required == null) {
            send(ex, 404, "Unknown end point");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        for (String field : required) {
            if (!fields.containsKey(field)) {
                send(ex, 400, "Missing field: " + field);
                return;
            }
        }
        Files.createDirectories(received);
        Files.writeString(received.resolve(endpoint + ".log"), body + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(ex, 200, "OK");
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
