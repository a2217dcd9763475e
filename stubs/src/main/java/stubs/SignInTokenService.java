/*
 * Issues random UUID strings as tokens and keeps their claims in an in-memory map, so a token
 * works only while this process runs and never expires, unlike the signed, time-limited tokens
 * from Google and Keycloak.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the token checks behind Google and Keycloak sign-in (LoginService), on one plain HTTP server:
 * <ul>
 * <li>Google: POST /token (form email, aud) issues an ID token as Google's sign-in would give the browser;
 *     GET /tokeninfo?id_token=T answers its claims (aud, email, email_verified), like oauth2.googleapis.com/tokeninfo.
 *     The controller's settings file points googleTokenInfoUrl at http://localhost:PORT/tokeninfo?id_token= .</li>
 * <li>Keycloak: POST /realms/R/protocol/openid-connect/token (form grant_type=password, client_id, username,
 *     password) issues an access token for a known user; GET /realms/R/protocol/openid-connect/userinfo with
 *     "Authorization: Bearer T" answers sub, preferred_username and email. The Keycloak service's URL is http://localhost:PORT.</li>
 * </ul>
 * Start: {@code java -cp ... stubs.SignInTokenService [port] [realm:username:password:email ...]} (see README).
 */
public final class SignInTokenService {

    private final HttpServer server;
    /** Keycloak users: realm + "/" + username -> {password, email}. */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** Issued tokens -> their claims. */
    private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();

    public SignInTokenService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addKeycloakUser(String realm, String username, String password, String email) {
        users.put(realm + "/" + username, new String[] { password, email });
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parse("POST".equals(exchange.getRequestMethod())
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
            String[] parts = path.split("/");
            if (path.equals("/token")) {
                if (form.get("email") == null || form.get("aud") == null) { answer(exchange, 400, Map.of("error", "invalid_request")); return; }
                answer(exchange, 200, Map.of("id_token", issue(Map.of("aud", form.get("aud"), "email", form.get("email"),
                        "email_verified", "true", "sub", form.get("email")))));
            } else if (path.equals("/tokeninfo")) {
                Map<String, String> claims = form.get("id_token") == null ? null : tokens.get(form.get("id_token"));
                if (claims == null || !claims.containsKey("aud")) { answer(exchange, 400, Map.of("error", "invalid_token")); return; }
                answer(exchange, 200, claims);
            } else if (parts.length == 6 && parts[1].equals("realms") && path.endsWith("/protocol/openid-connect/token")) {
                String[] user = users.get(parts[2] + "/" + form.get("username"));
                // client_id is never read here, whereas Keycloak rejects a password grant for an
                // unknown client.
                if (!"password".equals(form.get("grant_type")) || user == null || !user[0].equals(form.get("password"))) {
                    answer(exchange, 401, Map.of("error", "invalid_grant")); return;
                }
                // The reply carries only access_token and token_type, without the expires_in that
                // Keycloak also returns. email_verified is taken from the request form, and
                // answer() later writes it as a JSON string, where Keycloak's userinfo gives a
                // boolean.
                answer(exchange, 200, Map.of("access_token", issue(Map.of("realm", parts[2], "sub", form.get("username"),
                        "preferred_username", form.get("username"), "email", user[1], "email_verified", form.getOrDefault("email_verified", "true"))), "token_type", "Bearer"));
            } else if (parts.length == 6 && parts[1].equals("realms") && path.endsWith("/protocol/openid-connect/userinfo")) {
                String header = exchange.getRequestHeaders().getFirst("Authorization");
                Map<String, String> claims = header == null || !header.startsWith("Bearer ") ? null : tokens.get(header.substring(7));
                if (claims == null || !parts[2].equals(claims.get("realm"))) { answer(exchange, 401, Map.of("error", "invalid_token")); return; }
                Map<String, String> info = new HashMap<>(claims);
                info.remove("realm");
                answer(exchange, 200, info);
            } else {
                answer(exchange, 404, Map.of("error", "not_found"));
            }
        } finally {
            exchange.close();
        }
    }

    private String issue(Map<String, String> claims) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, claims);
        return token;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, Map<String, String> json) throws IOException {
        StringBuilder body = new StringBuilder("{");
        json.forEach((name, value) -> body.append(body.length() > 1 ? "," : "").append('"').append(name).append("\":\"")
                .append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'));
        byte[] bytes = body.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws Exception {
        SignInTokenService service = new SignInTokenService(args.length > 0 ? Integer.parseInt(args[0]) : 8302);
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split(":", 4);
            service.addKeycloakUser(user[0], user[1], user[2], user[3]);
        }
        System.out.println("Sign-in token checks listening on http://localhost:" + service.getPort());
    }
}
