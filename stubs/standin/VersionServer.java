package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stand-in for the version server that the main screen asks for the newest version of the app.
 * It answers POST /process/SearchVersion, whose form field app_name names the app, with
 * {"version": "a.b.c"} as kept for that name in a properties file (versions.properties beside
 * this file unless another is given), and with 404 for a name it doesn't keep.
 *
 * <p>Runs on its own: {@code java -cp target/test-classes standin.VersionServer [port] [file]}.
 */
public class VersionServer {
    public static final int DEFAULT_PORT = 3232;
    public static final Path DEFAULT_VERSIONS = Paths.get("stubs/standin/versions.properties");

    private final HttpServer server;
    private final Properties versions = new Properties();

    public VersionServer(int port, Path versionsFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(versionsFile, StandardCharsets.UTF_8)) {
            versions.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/process/SearchVersion", this::searchVersion);
    }

    public VersionServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void searchVersion(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"error\": \"POST only\"}");
            return;
        }
        String appName = null;
        try (InputStream body = exchange.getRequestBody()) {
            for (String field : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2 && URLDecoder.decode(pair[0], StandardCharsets.UTF_8).equals("app_name")) {
                    appName = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                }
            }
        }
        String version = appName == null ? null : versions.getProperty(appName);
        if (version == null) {
            reply(exchange, 404, "{\"error\": \"unknown app_name\"}");
        } else {
            reply(exchange, 200, "{\"version\": \"" + version + "\"}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path file = args.length > 1 ? Paths.get(args[1]) : DEFAULT_VERSIONS;
        new VersionServer(port, file).start();
        System.out.println("Version server on http://127.0.0.1:" + port + "/process/SearchVersion, versions from " + file);
    }
}
