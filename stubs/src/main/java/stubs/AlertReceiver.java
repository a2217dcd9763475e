package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the HTTP services that EndPointMonitor sends alerts to: AlertCentral (POST /api/alerts/new,
 * /api/alerts/resolve, /api/alerts/update with a source-key header), OpsGenie (POST /v2/alerts with
 * "Authorization: GenieKey ..."; POST /v2/alerts/{alias}/close?identifierType=alias), Discord webhooks
 * (/api/webhooks/..., answered 204) and any other path as a generic webhook (answered 200). Each notification's
 * URL points here. It records each request (method, path with query, headers, body), prints it, and keeps the
 * state of the alerts it was sent (open/closed by OpsGenie alias or AlertCentral reference).
 * Run: java -cp stubs/target/classes stubs.AlertReceiver PORT
 */
public class AlertReceiver {

    /** One request as it arrived. */
    public record Request(String method, String path, Map<String, List<String>> headers, String body) {
        public String header(String name) {
            return headers.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name))
                    .map(e -> e.getValue().get(0)).findFirst().orElse(null);
        }
    }

    private static final Pattern ALIAS = Pattern.compile("\"alias\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern REFERENCE = Pattern.compile("\"reference\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern CLOSE = Pattern.compile("^/v2/alerts/([^/]+)/close$");

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** OpsGenie alias or AlertCentral reference -> "open" / "closed". */
    public final Map<String, String> alerts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AlertReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Request request = new Request(exchange.getRequestMethod(), path + (query == null ? "" : "?" + query),
                Map.copyOf(exchange.getRequestHeaders()), body);
        requests.add(request);
        System.out.println(request.method() + " " + request.path() + " " + request.headers() + "\n" + body);

        Matcher close = CLOSE.matcher(path);
        if (path.startsWith("/api/alerts/")) {
            if (request.header("source-key") == null) {
                answer(exchange, 401, "{\"error\":\"missing source-key\"}");
                return;
            }
            String reference = find(REFERENCE, body);
            if (path.endsWith("/resolve")) {
                if (reference == null || !alerts.containsKey(reference)) {
                    answer(exchange, 404, "{\"error\":\"no alert with that reference\"}");
                    return;
                }
                alerts.put(reference, "closed");
            } else if (reference != null) {
                alerts.put(reference, "open");
            }
            answer(exchange, 200, "{\"reference\":\"" + reference + "\",\"status\":\"" + (reference == null ? "open" : alerts.get(reference)) + "\"}");
        } else if (path.startsWith("/v2/alerts")) {
            String key = request.header("Authorization");
            // This stub accepts any value after the GenieKey prefix, unlike OpsGenie, which
            // rejects keys it does not know.
            if (key == null || !key.startsWith("GenieKey ")) {
                answer(exchange, 401, "{\"message\":\"Could not authenticate\"}");
                return;
            }
            if (close.matches()) {
                alerts.put(close.group(1), "closed");
            } else {
                alerts.put(String.valueOf(find(ALIAS, body)), "open");
            }
            answer(exchange, 202, "{\"result\":\"Request will be processed\",\"requestId\":\"" + UUID.randomUUID() + "\"}");
        } else if (path.startsWith("/api/webhooks/")) {
            answer(exchange, 204, null);
        } else {
            answer(exchange, 200, "{\"received\":" + requests.size() + "}");
        }
    }

    private static String find(Pattern pattern, String body) {
        Matcher matcher = pattern.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AlertReceiver receiver = new AlertReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Alert receiver listening on " + receiver.url());
    }
}
