/*
 * Stand-in server: answers, on this machine, the hosts that the app calls and that cannot be
 * reached here (Baidu AI, Volcengine visual, Baidu BOS, the app's own backend). The app's
 * requests reach it through the setting in app.ui.network.ServerSetting (system property
 * "smooth.server"), which keeps each request's path and sends its original host as the header
 * X-Original-Host. Each service's answers are registered as routes by path prefix.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {

    public interface Route {
        void handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static HttpServer server;

    static {
        BaiduAuth.register();
        Volc.register();
        Backend.register();
        Bos.register();
        PicTrans.register();
        BaiduAi.register();
    }

    private StandInServer() {
    }

    /** Starts the server once on a free loopback port, points the app at it and returns its URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StandInServer::dispatch);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("smooth.server", url);
        return url;
    }

    public static synchronized void route(String pathPrefix, Route route) {
        ROUTES.put(pathPrefix, route);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Route found = null;
            int longest = -1;
            synchronized (StandInServer.class) {
                for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
                    if (path.startsWith(e.getKey()) && e.getKey().length() > longest) {
                        found = e.getValue();
                        longest = e.getKey().length();
                    }
                }
            }
            if (found == null) {
                send(exchange, 404, "application/json", "{\"error\":\"no such path\"}");
            } else {
                found.handle(exchange, body);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", "{\"error\":\"" + e + "\"}");
        } finally {
            exchange.close();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses a query string or a form-encoded body into a map. */
    public static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        send(exchange, code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
