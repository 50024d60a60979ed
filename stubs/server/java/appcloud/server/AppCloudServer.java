package appcloud.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the AppCloud server (not the real one): serves the folder stubs/server/www under the
 * root_path of the app's assets config, on 127.0.0.1, and records every POST it is sent.
 * GET path?node=NAME serves path/NAME; a file not found is tried again with ".json".
 * A "Range: bytes=N-" request gets the file from byte N (206), as a resumed download asks.
 */
public final class AppCloudServer {

    private static HttpServer server;
    private static File root = new File("stubs/server/www");
    private static final List<String> received = new ArrayList<String>();

    /** Starts the server on the host and port of root_path (once); returns root_path. */
    public static synchronized String start() throws IOException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/appcloud.properties")) {
            config.load(in);
        }
        URI rootPath = URI.create(config.getProperty("root_path"));
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", rootPath.getPort()), 0);
            server.createContext(rootPath.getPath(), exchange -> handle(exchange, rootPath.getPath()));
            server.start();
        }
        return rootPath.toString();
    }

    /** Serves another folder from now on (tests that need other data). */
    public static void setRoot(File folder) {
        root = folder;
    }

    /** Every POST so far, as "path?query body", oldest first. */
    public static synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    private static void handle(HttpExchange exchange, String context) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(context.length());
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (AppCloudServer.class) {
                received.add(path + (query == null ? "" : "?" + query) + " " + body);
            }
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, path);
        String node = param(query, "node");
        if (node != null) {
            file = new File(file, node);
        }
        if (!file.isFile()) {
            file = new File(file.getPath() + ".json");
        }
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        // "Range: bytes=N-" inside the file: the rest from N (a resumed download); otherwise the whole file
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d{1,9}-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from < body.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            send(exchange, 206, Arrays.copyOfRange(body, from, body.length));
            return;
        }
        send(exchange, 200, body);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
