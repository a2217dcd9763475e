package com.renmerix.EndPointMonitor;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.stream.Collectors;

/**
 * The console as a browser uses it: JSON requests to the running controller with the session cookie and the
 * request token of the sign-in answer. {@link #signedIn} makes the setup user the way the program does (setup mode,
 * /config/updateDatabaseConfig, /config/databaseSetup, /config/checkSetup) and signs in with it.
 */
final class Console {

    static final String SETUP_PASSWORD = "setup-i4-password";

    private final HttpClient client = HttpClient.newHttpClient();
    private final String base;
    private String cookies = "";
    private String token = "";

    Console(int port) {
        this.base = "http://localhost:" + port;
    }

    /** A console signed in as the setup user, on a test database that the setup endpoints made. */
    static Console signedIn(int port, SpringBootWebApplication application) throws Exception {
        Console console = new Console(port);
        console.enterSetupMode(application);
        // These are the same root user and empty password used to reset the database.
        console.post("/config/updateDatabaseConfig", databaseSettings("root", ""));
        console.get("/config/databaseSetup");
        console.get("/config/checkSetup");
        console.signIn();
        return console;
    }

    static String databaseSettings(String user, String password) {
        return Json.createObjectBuilder().add("databaseHost", "127.0.0.1").add("databasePort", "3306")
                .add("databaseName", TestDatabase.NAME).add("databaseUser", user).add("databasePassword", password)
                .add("databaseAdminUser", user).add("databaseAdminPassword", password).build().toString();
    }

    /** Starts the controller afresh from a settings file with no database settings, on an empty test database. */
    Path enterSetupMode(SpringBootWebApplication application) throws Exception {
        Path dir = Files.createDirectories(Path.of("target", "test-settings")).toAbsolutePath();
        Path settings = dir.resolve("setup.properties");
        // The file holds only keyFile, which puts the controller in setup mode.
        Files.writeString(settings, "keyFile=" + dir.resolve("endpointmonitor.keys") + "\n");
        // This must be set before restart() so the controller reads the new file.
        System.setProperty("epm.config", settings.toString());
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
             Statement statement = connection.createStatement()) {
            // Dropping and recreating leaves the test database empty before the restart.
            statement.execute("DROP DATABASE IF EXISTS " + TestDatabase.NAME);
            statement.execute("CREATE DATABASE " + TestDatabase.NAME);
        }
        restart(application);
        return settings;
    }

    /** The program's start step, as after a restart. */
    static void restart(SpringBootWebApplication application) throws Exception {
        ApplicationConfiguration.initialised = false;
        ApplicationConfiguration.runChecks = false;
        application.init();
    }

    /** The setup user's first password has expired: it is changed (once), then the user signs in. */
    JsonObject signIn() throws Exception {
        // The first password "password" is changed to SETUP_PASSWORD, and the answer is ignored. A
        // repeated call cannot change it again, but the sign-in below still uses SETUP_PASSWORD.
        post("/login/setPassword", "{\"username\":\"setup\",\"password\":\"password\",\"newPassword\":\"" + SETUP_PASSWORD + "\"}");
        JsonObject answer = json(post("/login", "{\"username\":\"setup\",\"password\":\"" + SETUP_PASSWORD + "\"}"));
        // Without a token in the answer, later requests send an empty x-csrf-token header.
        token = answer.getString("token", "");
        return answer;
    }

    String get(String path) throws Exception {
        return send("GET", path, null);
    }

    String post(String path, String json) throws Exception {
        return send("POST", path, json);
    }

    String delete(String path, String json) throws Exception {
        return send("DELETE", path, json);
    }

    static JsonObject json(String text) {
        return Json.createReader(new StringReader(text)).readObject();
    }

    /** @return The answer's body, or an empty one where the controller answers that the request failed. */
    String send(String method, String path, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", json == null ? "application/x-www-form-urlencoded" : "application/json")
                .header("Origin", "http://localhost").header("x-csrf-token", token)
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (!cookies.isEmpty()) {
            request.header("Cookie", cookies);
        }
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Only the name=value part of each Set-Cookie is kept, and an answer that sets any cookie
        // replaces the whole stored set, so the next request sends just those. Answers without
        // Set-Cookie keep the earlier cookies.
        String received = response.headers().allValues("Set-Cookie").stream().map(c -> c.split(";", 2)[0]).collect(Collectors.joining("; "));
        if (!received.isEmpty()) {
            cookies = received;
        }
        // A 5xx status gives an empty string, which json() cannot read as an object, so callers
        // must check before parsing.
        return response.statusCode() >= 500 ? "" : response.body();
    }
}
