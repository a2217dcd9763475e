/*
 * End-to-end tests of check configuration through the controller's HTTP console endpoints. Calls
 * go through one shared cookie-keeping HttpClient, and results are checked both through read
 * endpoints and through direct JDBC queries on the MySQL test database. database() prepares the
 * database, appends setupMode and the APK directory to the config file named by the epm.config
 * property, and seeds two check groups, an agent host and a host group holding it. signIn walks
 * the setup pages only for the first test, keeping the resulting CSRF token in a static field.
 * Request bodies are written with single quotes, which call and json turn into double quotes. All
 * tests share one database, so counts are taken by name search or as before-and-after differences.
 */
package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * Check configuration through the running controller's console endpoints, signed in as the setup user. The checks
 * belong to an agent host (or a host group of it), so the controller itself does not run them.
 */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "epm.testContext=checkConfiguration")
class CheckConfigurationTest {

    /**
     * An absolute path, so the same directory holds whether it is written into the config file or
     * resolved in assertions.
     */
    static final Path APK_DIRECTORY = Path.of("target", "test-apk").toAbsolutePath();
    /**
     * token stays empty until the first signIn; it is static because JUnit makes a new test
     * instance per test method.
     */
    static String cookie = "", token = "";
    /**
     * Filled by database() from the rows it inserts; "host-" or "group-" plus one of these forms a
     * hybridId.
     */
    static int groupId, otherGroupId, hostId, hostGroupId;

    @LocalServerPort
    int port;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.prepare();
        Files.createDirectories(APK_DIRECTORY);
        // APPEND keeps what the config file already holds. setupMode=true is what lets signIn run
        // the setup pages.
        Files.writeString(Path.of(System.getProperty("epm.config")), "setupMode=true\napkDirectory=" + APK_DIRECTORY + "\n",
                StandardOpenOption.APPEND);
        try (Connection db = db()) {
            db.createStatement().execute("INSERT INTO EPM_DASHBOARDGROUPS (name, description, lastUpdateUserId) VALUES ('Dash', 'd', 0)");
            db.createStatement().execute("INSERT INTO EPM_CHECKGROUPS (name, description, dashboardGroupId, lastUpdateUserId) VALUES ('Web shop', 'd', 1, 0), ('Other', 'd', 1, 0)");
            db.createStatement().execute("INSERT INTO EPM_CHECKHOSTS (hostname, description, type, lastUpdateUserId) VALUES ('agent-one', 'agent', 'AGENT', 0)");
            db.createStatement().execute("INSERT INTO EPM_CHECKHOSTGROUPS (name, description, lastUpdateUserId) VALUES ('Agents', 'd', 0)");
            groupId = number(db, "SELECT id FROM EPM_CHECKGROUPS WHERE name = 'Web shop'");
            otherGroupId = number(db, "SELECT id FROM EPM_CHECKGROUPS WHERE name = 'Other'");
            hostId = number(db, "SELECT id FROM EPM_CHECKHOSTS WHERE hostname = 'agent-one'");
            hostGroupId = number(db, "SELECT id FROM EPM_CHECKHOSTGROUPS WHERE name = 'Agents'");
            // Puts the agent host into the host group; the values are given in column order, group
            // id then host id.
            db.createStatement().execute("INSERT INTO EPM_CHECKHOSTGROUPHOSTS VALUES (" + hostGroupId + ", " + hostId + ")");
        }
    }

    /** The setup page's steps once (they make the setup user), then the setup user's sign-in with a new password. */
    @BeforeEach
    void signIn() throws Exception {
        // The whole setup runs once per class. Later tests reuse the static token and the client's
        // cookies.
        if (!token.isEmpty()) return;
        call("POST", "/config/updateDatabaseConfig", "{'databaseHost':'127.0.0.1','databasePort':3306,'databaseName':'"
                + TestDatabase.NAME + "','databaseUser':'root','databasePassword':''}");
        call("GET", "/config/databaseSetup", null);
        // The order matters: database config, then database setup, then a setup check that must
        // report complete.
        assertTrue(json(call("GET", "/config/checkSetup", null)).getBoolean("setupComplete"));
        // The setup user's first sign-in reports an expired password, and only setting a new one
        // returns the token.
        assertTrue(json(call("POST", "/login", "{'username':'setup','password':'password'}")).getBoolean("passwordExpired"));
        token = json(call("POST", "/login/setPassword", "{'username':'setup','password':'password','newPassword':'Setup#Pass1'}")).getString("token");
    }

    // Job 1: URL, socket, ping, DNS, version and TLS checks
    @Test
    void checksOfEachSimpleTypeAreStoredReadSearchedUpdatedAndRemoved() throws Exception {
        // For each type: [0] the attributes members, [1] the config members, [2] the
        // checkResponseStrings array. DNS sends no attributes at all.
        Map<String, String[]> types = Map.of(
                "URL", new String[] { "'checkUrl':'http://localhost:8501/x','requestMethod':'POST','timeout':3000,'warningResponseTime':500,'alertResponseTime':900,'expectedResponseCode':201",
                        "'allowRedirects':true,'requestBody':'a=1','requestHeaders':[{'name':'X-A','value':'1'}],'expectedAddresses':null",
                        "[{'string':'welcome','comparator':'contains'}]" },
                "SOCKET", new String[] { "'tcpPort':8502", "'requestHeaders':null,'expectedAddresses':null", "[]" },
                "PING", new String[] { "'timeout':1000,'warningResponseTime':100", "'requestHeaders':null,'expectedAddresses':null", "[]" },
                "DNS", new String[] { "", "'requestHeaders':null,'expectedAddresses':[{'address':'127.0.0.1'},{'address':'::1'}]", "[]" },
                "VERSION", new String[] { "'checkUrl':'http://localhost:8501/v','requestMethod':'GET','versionRegexPattern':'v(.*)','expectedVersion':'1.2'",
                        "'requestHeaders':null,'expectedAddresses':null", "[]" },
                "TLS_CERTIFICATE", new String[] { "'checkUrl':'https://localhost:8503/','certificateWarningDays':30,'certificateAlertDays':7",
                        "'certificateDateOnly':true,'fullChainValidation':false,'requestHeaders':null,'expectedAddresses':null", "[]" });
        for (var type : types.entrySet()) {
            String[] parts = type.getValue();
            // Each check is placed on the agent host, not a group.
            JsonObject request = check("Simple " + type.getKey(), type.getKey(), "host-" + hostId, parts[0], parts[1], "'checkResponseStrings':" + parts[2]);
            int id = json(call("POST", "/config/createCheck", request.toString())).getJsonObject("check").getInt("id");
            JsonObject read = readCheck(id);
            assertEquals(type.getKey(), read.getString("checkType"));
            assertContains(request.getJsonObject("attributes"), read.getJsonObject("attributes"));
            assertContains(request.getJsonArray("checkResponseStrings"), read.getJsonArray("checkResponseStrings"));
            JsonObject config = request.getJsonObject("config");
            // Null headers or addresses are not compared, since they are only placeholders in the
            // request.
            if (!config.isNull("requestHeaders")) assertEquals(config.get("requestHeaders"), read.getJsonObject("config").get("requestHeaders"));
            if (!config.isNull("expectedAddresses")) assertEquals(config.get("expectedAddresses"), read.getJsonObject("config").get("expectedAddresses"));
            assertEquals("host-" + hostId, read.getJsonObject("checkHost").getString("hybridId"));
        }
        assertEquals("localhost", readCheckByName("Simple URL").getString("hostname"));
        // All six 'Simple' checks match the name search; adding checkType DNS narrows it to one.
        assertEquals(6, json(call("GET", "/config/allChecks.json?search=Simple", null)).getJsonArray("checks").size());
        JsonArray found = json(call("POST", "/config/searchChecks", "{'name':'Simple','checkType':'DNS'}")).getJsonArray("checks");
        assertEquals(List.of("Simple DNS"), found.stream().map(c -> c.asJsonObject().getString("name")).toList());

        // The URL check moved to a host group, with other headers and response strings
        JsonObject url = readCheckByName("Simple URL");
        // json() only parses objects, so arrays are built inside {'a':...} and taken back out with
        // get("a"). The host changes from the agent host to its host group.
        JsonObject changed = Json.createObjectBuilder(url).add("name", "Simple URL changed").add("checkHost", json("{'hybridId':'group-" + hostGroupId + "'}"))
                .add("config", Json.createObjectBuilder(url.getJsonObject("config")).add("requestHeaders", json("{'a':[{'name':'X-B','value':'2'},{'name':'X-C','value':'3'}]}").get("a")))
                .add("checkResponseStrings", json("{'a':[{'string':'bye','comparator':'doesNotContain'}]}").get("a")).build();
        call("POST", "/config/updateCheck", changed.toString());
        JsonObject read = readCheck(url.getInt("id"));
        assertEquals("Simple URL changed", read.getString("name"));
        assertEquals("group-" + hostGroupId, read.getJsonObject("checkHost").getString("hybridId"));
        assertEquals(changed.getJsonObject("config").get("requestHeaders"), read.getJsonObject("config").get("requestHeaders"));
        assertEquals(changed.get("checkResponseStrings"), read.get("checkResponseStrings"));

        call("DELETE", "/config/removeCheck", "{'id':" + url.getInt("id") + "}");
        // Six less the removed URL check leaves five that the search still lists.
        assertEquals(5, json(call("GET", "/config/allChecks.json?search=Simple", null)).getJsonArray("checks").size());
    }

    // Job 1: a web journey check, its steps and their parts; the step order of an update is kept
    @Test
    void webJourneyStepsAreStoredAndAnUpdateKeepsTheirOrder() throws Exception {
        JsonObject request = webJourneyCheck("Job1 web journey");
        JsonObject created = json(call("POST", "/config/createCheck", request.toString())).getJsonObject("check");
        assertContains(request.getJsonArray("webJourneySteps"), created.getJsonArray("webJourneySteps"));
        assertContains(request.getJsonObject("config").get("domainFilterList"), created.getJsonObject("config").get("domainFilterList"));
        // The web journey's hostname comes from its startUrl host, 127.0.0.1.
        assertEquals("127.0.0.1", created.getString("hostname"));
        String password = text("SELECT inputPassword FROM EPM_WEBPAGEINTERACTIONS WHERE action = 'password_input' AND webJourneyStepId = "
                + created.getJsonArray("webJourneySteps").getJsonObject(0).getInt("id"));
        // The stored password must not hold the plain text 'secret' sent in the request.
        assertFalse(password.contains("secret"));

        // Swap the steps, drop the first step's URL page check; the password comes back as the placeholder
        JsonArray steps = created.getJsonArray("webJourneySteps");
        JsonObject first = steps.getJsonObject(0), config = first.getJsonObject("stepConfiguration");
        JsonObject changedFirst = Json.createObjectBuilder(first).add("stepConfiguration", Json.createObjectBuilder(config)
                .add("pageChecks", Json.createArrayBuilder(config.getJsonArray("pageChecks")).remove(2))).build();
        call("POST", "/config/updateCheck", Json.createObjectBuilder(created)
                .add("webJourneySteps", Json.createArrayBuilder().add(steps.get(1)).add(changedFirst)).build().toString());

        JsonArray read = readCheck(created.getInt("id")).getJsonArray("webJourneySteps");
        assertEquals(List.of("second", "first"), read.stream().map(s -> s.asJsonObject().getString("stepName")).toList());
        // Step numbers follow the order of the submitted array, not the numbers the steps had
        // before.
        assertEquals(List.of(1, 2), read.stream().map(s -> s.asJsonObject().getInt("stepNo")).toList());
        assertContains(Json.createArrayBuilder().add(steps.get(1)).add(changedFirst).build(), read);
        // The password read back is a placeholder that assertContains skips, yet updating with it
        // leaves the stored value as it was.
        assertEquals(password, text("SELECT inputPassword FROM EPM_WEBPAGEINTERACTIONS WHERE action = 'password_input' AND webJourneyStepId = "
                + first.getInt("id")));
    }

    // Job 1: an Android journey check with its APK, steps, interactions and step checks
    @Test
    void androidJourneyCheckKeepsItsApkAndSteps() throws Exception {
        byte[] apk = new byte[300];
        // (byte) i wraps, so bytes 256 to 299 repeat 0 to 43; the file is checked byte for byte,
        // not as a real APK.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        JsonObject request = androidJourneyCheck("Job1 android journey", Base64.getEncoder().encodeToString(apk));
        JsonObject created = json(call("POST", "/config/createCheck", request.toString())).getJsonObject("check");
        int id = created.getInt("id");
        // The APK is written as <check id>.apk in the directory set in the config file.
        assertArrayEquals(apk, Files.readAllBytes(APK_DIRECTORY.resolve(id + ".apk")));
        assertEquals("com.example.shop", created.getString("hostname"));
        // The checksum is derived by the service; only its 64-character length is checked.
        assertEquals(64, created.getJsonObject("attributes").getString("apkChecksum").length());
        assertContains(request.getJsonArray("androidJourneySteps"), created.getJsonArray("androidJourneySteps"));

        // An update without a new APK keeps the file; the steps change places and one interaction goes
        JsonArray steps = created.getJsonArray("androidJourneySteps");
        JsonObject first = steps.getJsonObject(0), config = first.getJsonObject("stepConfiguration");
        JsonObject changedFirst = Json.createObjectBuilder(first).add("stepConfiguration", Json.createObjectBuilder(config)
                .add("stepInteractions", Json.createArrayBuilder(config.getJsonArray("stepInteractions")).remove(0))).build();
        call("POST", "/config/updateCheck", Json.createObjectBuilder(created)
                .add("androidJourneySteps", Json.createArrayBuilder().add(steps.get(1)).add(changedFirst)).build().toString());
        JsonObject read = readCheck(id);
        // An update with no new APK leaves the attributes, checksum included, and the file
        // unchanged.
        assertEquals(created.getJsonObject("attributes"), read.getJsonObject("attributes"));
        assertArrayEquals(apk, Files.readAllBytes(APK_DIRECTORY.resolve(id + ".apk")));
        JsonArray readSteps = read.getJsonArray("androidJourneySteps");
        assertEquals(List.of("second", "first"), readSteps.stream().map(s -> s.asJsonObject().getString("stepName")).toList());
        // Index 1 is now the changed 'first' step: seven interactions less one gives six.
        assertEquals(6, readSteps.getJsonObject(1).getJsonObject("stepConfiguration").getJsonArray("stepInteractions").size());
    }

    // Job 2: enabled state, maintenance override (per check and per check group) and run now
    @Test
    void enabledStateMaintenanceOverrideAndRunNow() throws Exception {
        // Both checks start disabled, since check() sends enabled false, and sit in the other
        // check group.
        int one = createSocketCheck("Job2 one", otherGroupId), two = createSocketCheck("Job2 two", otherGroupId);
        call("POST", "/config/setCheckEnabledStatus", "{'id':" + one + ",'enabled':true}");
        assertTrue(readCheck(one).getBoolean("enabled"));
        assertFalse(readCheck(two).getBoolean("enabled"));
        // Disabling the whole group switches off the check enabled just above.
        call("POST", "/config/setCheckGroupChecksEnabledState", "{'id':" + otherGroupId + ",'enabled':false}");
        assertFalse(readCheck(one).getBoolean("enabled"));

        call("POST", "/config/setCheckMaintenanceOverrideFlag", "{'id':" + two + ",'maintenanceOverride':true}");
        assertTrue(readCheck(two).getBoolean("maintenanceOverride"));
        assertFalse(readCheck(one).getBoolean("maintenanceOverride"));
        call("POST", "/config/setCheckGroupMaintenanceOverride", "{'id':" + otherGroupId + ",'maintenanceOverride':true}");
        // The group-wide override reaches check one, which had none of its own.
        assertTrue(readCheck(one).getBoolean("maintenanceOverride"));

        call("POST", "/config/check/runNow", "{'id':" + one + "}");
        // Run now adds one priority schedule row for the agent host that owns the check.
        assertEquals(1, number("SELECT COUNT(*) FROM EPM_CHECKSCHEDULES WHERE priority = true AND checkId = " + one + " AND checkHostId = " + hostId));
        call("POST", "/config/check/runNow", "{'id':" + one + "}");
        // A second run now adds no second priority row; this count ignores the host.
        assertEquals(1, number("SELECT COUNT(*) FROM EPM_CHECKSCHEDULES WHERE priority = true AND checkId = " + one));
    }

    // Job 3: common web journey steps
    @Test
    void commonWebJourneySteps() throws Exception {
        JsonObject step = webStep("Login").getJsonObject("stepConfiguration");
        // A common step takes waitTime instead of a step's checkWaitTime, plus its own name and
        // description.
        JsonObject request = Json.createObjectBuilder(step).remove("checkWaitTime").add("name", "Job3 login").add("description", "signs in").add("waitTime", 2).build();
        call("POST", "/config/createCommonWebJourneyStep", request.toString());
        JsonObject listed = json(call("GET", "/config/getCommonWebJourneySteps?search=Job3", null)).getJsonArray("commonWebJourneySteps").getJsonObject(0);
        assertEquals("signs in", listed.getString("description"));
        // Lower-case partial words, 'job3 log', still find 'Job3 login'.
        assertEquals(listed, json(call("POST", "/config/searchCommonWebJourneySteps", "{'search':'job3 log'}")).getJsonArray("commonWebJourneySteps").getJsonObject(0));
        JsonObject common = json(call("GET", "/config/getCommonWebJourneyStep?id=" + listed.getInt("id"), null)).getJsonObject("commonWebJourneyStep");
        assertContains(request, common);

        // An update that drops a page check and a suppression
        JsonObject update = Json.createObjectBuilder(common).add("name", "Job3 login v2")
                .add("pageChecks", Json.createArrayBuilder(common.getJsonArray("pageChecks")).remove(0))
                .add("suppressions", Json.createArrayBuilder(common.getJsonArray("suppressions")).remove(0)).build();
        call("POST", "/config/updateCommonWebJourneyStep", update.toString());
        JsonObject updated = json(call("GET", "/config/getCommonWebJourneyStep?id=" + listed.getInt("id"), null)).getJsonObject("commonWebJourneyStep");
        assertEquals("Job3 login v2", updated.getString("name"));
        assertContains(update.getJsonArray("pageChecks"), updated.getJsonArray("pageChecks"));
        assertContains(update.getJsonArray("suppressions"), updated.getJsonArray("suppressions"));

        // Used by a check it can't be removed; a check's own step converts to a new common step
        JsonObject check = webJourneyCheck("Job3 journey");
        // A third step of type common is appended, pointing at the common step by id alone.
        JsonObject created = json(call("POST", "/config/createCheck", Json.createObjectBuilder(check).add("webJourneySteps", Json.createArrayBuilder(check.getJsonArray("webJourneySteps"))
                .add(json("{'stepType':'common','commonWebJourneyStep':{'id':" + listed.getInt("id") + "}}"))).build().toString())).getJsonObject("check");
        assertEquals("Job3 login v2", created.getJsonArray("webJourneySteps").getJsonObject(2).getJsonObject("commonWebJourneyStep").getString("name"));
        HttpResponse<String> refused = call("DELETE", "/config/removeCommonWebJourneyStep", "{'id':" + listed.getInt("id") + "}");
        // Removal is refused while a check step uses the common step.
        assertEquals("Common Web Journey Step is currently in use.", json(refused).getString("error"));

        JsonObject own = created.getJsonArray("webJourneySteps").getJsonObject(0);
        // Converting a check's own step makes a new common step named after the step, 'first',
        // with the same page checks.
        call("POST", "/config/checks/webJourney/convertToCommon", "{'id':" + own.getInt("id") + "}");
        JsonObject converted = readCheck(created.getInt("id")).getJsonArray("webJourneySteps").getJsonObject(0);
        assertEquals("common", converted.getString("stepType"));
        int newCommonId = converted.getJsonObject("commonWebJourneyStep").getInt("id");
        JsonObject newCommon = json(call("GET", "/config/getCommonWebJourneyStep?id=" + newCommonId, null)).getJsonObject("commonWebJourneyStep");
        assertEquals("first", newCommon.getString("name"));
        assertContains(own.getJsonObject("stepConfiguration").getJsonArray("pageChecks"), newCommon.getJsonArray("pageChecks"));

        // Once no check step uses it, it goes
        call("POST", "/config/updateCheck", Json.createObjectBuilder(readCheck(created.getInt("id")))
                .add("webJourneySteps", Json.createArrayBuilder().add(converted)).build().toString());
        call("DELETE", "/config/removeCommonWebJourneyStep", "{'id':" + listed.getInt("id") + "}");
        // The new common step is named 'first', so no common step matches 'Job3' any more.
        assertEquals(0, json(call("GET", "/config/getCommonWebJourneySteps?search=Job3", null)).getJsonArray("commonWebJourneySteps").size());
    }

    // Job 3: common Android journey steps
    @Test
    void commonAndroidJourneySteps() throws Exception {
        JsonObject request = Json.createObjectBuilder(androidStep("Tap").getJsonObject("stepConfiguration"))
                .add("name", "Job3 android login").add("description", "taps in").build();
        call("POST", "/config/createCommonAndroidJourneyStep", request.toString());
        // Found by name here and by description ('taps') on the next line.
        int id = json(call("POST", "/config/searchCommonAndroidJourneySteps", "{'search':'Job3 android'}")).getJsonArray("commonAndroidJourneySteps").getJsonObject(0).getInt("id");
        assertEquals(id, json(call("GET", "/config/getCommonAndroidJourneySteps?search=taps", null)).getJsonArray("commonAndroidJourneySteps").getJsonObject(0).getInt("id"));
        JsonObject common = json(call("GET", "/config/getCommonAndroidJourneyStep?id=" + id, null)).getJsonObject("commonAndroidJourneyStep");
        assertContains(request.getJsonArray("stepInteractions"), common.getJsonArray("stepInteractions"));
        assertContains(request.getJsonArray("stepChecks"), common.getJsonArray("stepChecks"));

        // The update sends checkWaitTime 9, which is read back as waitTime 9, and drops the first
        // step check.
        JsonObject update = Json.createObjectBuilder(common).add("checkWaitTime", 9)
                .add("stepChecks", Json.createArrayBuilder(common.getJsonArray("stepChecks")).remove(0)).build();
        call("POST", "/config/updateCommonAndroidJourneyStep", update.toString());
        JsonObject updated = json(call("GET", "/config/getCommonAndroidJourneyStep?id=" + id, null)).getJsonObject("commonAndroidJourneyStep");
        assertEquals(9, updated.getInt("waitTime"));
        assertContains(update.getJsonArray("stepChecks"), updated.getJsonArray("stepChecks"));

        JsonObject check = androidJourneyCheck("Job3 android journey", "AAEC");
        // The appended common step is the third, so index 1 on the following lines is the check's
        // own 'second' step.
        JsonObject created = json(call("POST", "/config/createCheck", Json.createObjectBuilder(check).add("androidJourneySteps", Json.createArrayBuilder(check.getJsonArray("androidJourneySteps"))
                .add(json("{'stepType':'common','commonAndroidJourneyStep':{'id':" + id + "}}"))).build().toString())).getJsonObject("check");
        assertEquals("Common Android Journey Step is currently in use.",
                json(call("DELETE", "/config/removeCommonAndroidJourneyStep", "{'id':" + id + "}")).getString("error"));

        JsonObject own = created.getJsonArray("androidJourneySteps").getJsonObject(1);
        call("POST", "/config/checks/androidJourney/convertToCommon", "{'id':" + own.getInt("id") + "}");
        JsonObject converted = readCheck(created.getInt("id")).getJsonArray("androidJourneySteps").getJsonObject(1);
        JsonObject newCommon = json(call("GET", "/config/getCommonAndroidJourneyStep?id="
                + converted.getJsonObject("commonAndroidJourneyStep").getInt("id"), null)).getJsonObject("commonAndroidJourneyStep");
        // The converted step keeps its step name, 'second', as the common step's name.
        assertEquals("second", newCommon.getString("name"));
        assertContains(own.getJsonObject("stepConfiguration").getJsonArray("stepInteractions"), newCommon.getJsonArray("stepInteractions"));
    }

    // Job 4: export and import, check type search
    @Test
    void anImportedExportIsAnEqualCheck() throws Exception {
        // Placed on the host group, with headers, addresses and a response string, so the export
        // carries all of them.
        JsonObject url = check("Job4 url", "URL", "group-" + hostGroupId, "'checkUrl':'http://localhost:8501/x','requestMethod':'GET','timeout':3000,'warningResponseTime':500,'alertResponseTime':900,'expectedResponseCode':200",
                "'allowRedirects':false,'requestHeaders':[{'name':'X-A','value':'1'}],'expectedAddresses':[{'address':'10.0.0.1'}]", "'checkResponseStrings':[{'string':'ok','comparator':'equals'}]");
        for (JsonObject request : List.of(url, webJourneyCheck("Job4 web journey"))) {
            int id = json(call("POST", "/config/createCheck", request.toString())).getJsonObject("check").getInt("id");
            String exported = call("GET", "/config/checks/export?id=" + id, null).body();
            // The exported text is sent as a string member, along with the host and group to
            // import into.
            call("POST", "/config/checks/import", Json.createObjectBuilder().add("check", exported)
                    .add("checkHost", request.getJsonObject("checkHost")).add("checkGroup", request.getJsonObject("checkGroup")).build().toString());
            // The highest id with that name is the imported copy, since it was created after the
            // original.
            int importedId = number("SELECT MAX(id) FROM EPM_CHECKS WHERE name = '" + request.getString("name") + "'");
            assertTrue(importedId > id);
            // Apart from ids, the import reads back the same as the original.
            assertEquals(withoutIds(readCheck(id)), withoutIds(readCheck(importedId)));
        }

        JsonArray types = json(call("POST", "/checks/checkTypes/search", "{'search':'journey'}")).getJsonArray("checkTypes");
        // Only the two journey types match, in this order.
        assertEquals(List.of("WEB_JOURNEY", "ANDROID_JOURNEY"), types.stream().map(t -> t.asJsonObject().getString("name")).toList());

        // An export of an unknown check type is refused and stores nothing
        int checks = number("SELECT COUNT(*) FROM EPM_CHECKS");
        // Only the check type in the exported text is changed, to a type the controller does not
        // know.
        String unknown = call("GET", "/config/checks/export?id=" + readCheckByName("Job4 url").getInt("id"), null).body().replace("\"URL\"", "\"FTP\"");
        HttpResponse<String> refused = call("POST", "/config/checks/import", Json.createObjectBuilder().add("check", unknown)
                .add("checkHost", url.getJsonObject("checkHost")).add("checkGroup", url.getJsonObject("checkGroup")).build().toString());
        // An unknown type gives status 500 with an error that names it, and the check count stays
        // the same.
        assertEquals(500, refused.statusCode());
        assertTrue(json(refused).getString("error").contains("\"FTP\""));
        assertEquals(checks, number("SELECT COUNT(*) FROM EPM_CHECKS"));
    }

    // Job 5: a required field left empty is refused with the service's message and stores nothing
    @Test
    void requiredFieldsLeftEmptyAreRefusedAndStoreNothing() throws Exception {
        int checks = number("SELECT COUNT(*) FROM EPM_CHECKS");
        // A valid URL check; each refusal below changes one member of it.
        JsonObject url = check("Job5 url", "URL", "host-" + hostId, "'checkUrl':'http://localhost:8501/','requestMethod':'GET','timeout':1,'warningResponseTime':1,'alertResponseTime':1,'expectedResponseCode':200",
                "'allowRedirects':false,'requestHeaders':null,'expectedAddresses':null", "'checkResponseStrings':[]");
        // Each request maps to its expected error. Ids 9999 are assumed to match no row; the
        // Android check without an APK sends empty attributes.
        Map<JsonObject, String> refusals = Map.of(
                Json.createObjectBuilder(url).add("checkGroup", json("{'id':9999}")).build(), "Check Group given is not valid.",
                Json.createObjectBuilder(url).add("checkHost", json("{'hybridId':'host-9999'}")).build(), "Check Host given was not found.",
                Json.createObjectBuilder(url).add("checkHost", json("{'hybridId':'group-9999'}")).build(), "Host Group given was not found.",
                androidJourneyCheck("Job5 android", null), "APK not provided.");
        for (var refusal : refusals.entrySet()) {
            HttpResponse<String> answer = call("POST", "/config/createCheck", refusal.getKey().toString());
            assertEquals(400, answer.statusCode());
            assertEquals(refusal.getValue(), json(answer).getString("error"));
        }
        // URL, version and TLS checks need a URL, a web journey its start URL
        JsonObject web = webJourneyCheck("Job5 web");
        // Adding 'attributes' replaces the whole object. An empty checkUrl and a startUrl without
        // a scheme both fail with a message starting "no protocol", as java.net.URL reports.
        for (JsonObject request : List.of(Json.createObjectBuilder(url).add("attributes", json("{'checkUrl':''}")).build(),
                Json.createObjectBuilder(web).add("attributes", json("{'startUrl':'localhost'}")).build())) {
            assertTrue(json(call("POST", "/config/createCheck", request.toString())).getString("error").startsWith("no protocol"));
        }
        // None of the refused requests stored a check.
        assertEquals(checks, number("SELECT COUNT(*) FROM EPM_CHECKS"));

        int id = json(call("POST", "/config/createCheck", url.toString())).getJsonObject("check").getInt("id");
        JsonObject read = readCheck(id);
        // A refused update leaves the stored check exactly as it was read.
        assertEquals(400, call("POST", "/config/updateCheck", Json.createObjectBuilder(read).add("name", "Job5 renamed").add("checkGroup", json("{'id':9999}")).build().toString()).statusCode());
        assertEquals(read, readCheck(id));
    }

    // <editor-fold desc="Requests">
    JsonObject check(String name, String type, String host, String attributes, String config, String extra) {
        return json("{'name':'" + name + "','description':'about " + name + "','checkType':'" + type + "','enabled':false,'hostname':'127.0.0.1',"
                + "'alertFailureCount':2,'maintenanceOverride':false,'checkFrequency':5,'resultRetentionDays':10,'checkGroup':{'id':" + groupId + "},"
                + "'checkHost':{'hybridId':'" + host + "'},'attributes':{" + attributes + "},'config':{" + config + "}," + extra + "}");
    }

    /**
     * Like check() but in the given check group; returns the new check's id.
     */
    int createSocketCheck(String name, int checkGroup) throws Exception {
        JsonObject request = Json.createObjectBuilder(check(name, "SOCKET", "host-" + hostId, "'tcpPort':22", "'requestHeaders':null,'expectedAddresses':null", "'checkResponseStrings':[]"))
                .add("checkGroup", json("{'id':" + checkGroup + "}")).build();
        return json(call("POST", "/config/createCheck", request.toString())).getJsonObject("check").getInt("id");
    }

    JsonObject webJourneyCheck(String name) {
        // Two custom steps, 'first' then 'second', with a domain filter of two entries.
        JsonObject check = check(name, "WEB_JOURNEY", "host-" + hostId, "'startUrl':'http://127.0.0.1:8501/start'",
                "'windowWidth':1280,'windowHeight':800,'maxConsoleFailureLevel':2,'requestHeaders':null,'expectedAddresses':null,"
                        + "'domainFilterList':[{'domain':'127.0.0.1','includeSubdomains':false},{'domain':'shop.test','includeSubdomains':true}]",
                "'checkResponseStrings':[]");
        return Json.createObjectBuilder(check).add("webJourneySteps", Json.createArrayBuilder().add(webStep("first")).add(webStep("second"))).build();
    }

    JsonObject webStep(String name) {
        // One of each interaction type, five page checks and two suppressions. Tests depend on
        // positions: page check 0 is the text check, 2 the URL check, and interaction 2 the
        // password input.
        return json("{'stepType':'custom','stepName':'" + name + "','stepConfiguration':{'checkWaitTime':1,'alertPageLoadTime':5000,'warningPageLoadTime':3000,"
                + "'pageInteractions':["
                + "{'description':'click','action':'click','alwaysRequired':true,'attributes':{'clickSearchText':'Sign in','clickElementType':'button','clickXpath':null}},"
                + "{'description':'user','action':'text_input','alwaysRequired':true,'attributes':{'inputText':'bob','inputXpath':'//input','inputElementId':null,'inputElementName':'user'}},"
                + "{'description':'password','action':'password_input','alwaysRequired':true,'attributes':{'inputPassword':'secret','inputXpath':null,'inputElementId':'pw','inputElementName':null}},"
                + "{'description':'wait','action':'wait','alwaysRequired':false,'attributes':{'waitTime':1500}},"
                + "{'description':'go','action':'navigate_url','alwaysRequired':false,'attributes':{'url':'http://127.0.0.1:8501/next'}},"
                + "{'description':'pick','action':'select_option','alwaysRequired':false,'attributes':{'selectInputXpath':null,'selectInputId':'s1','selectOptionIndex':null,'selectOptionName':'A','selectOptionValue':null}},"
                + "{'description':'script','action':'run_javascript','alwaysRequired':false,'attributes':{'javascript':'return 1'}},"
                + "{'description':'shot','action':'screenshot','alwaysRequired':false,'attributes':{}}],"
                + "'pageChecks':["
                + "{'description':'text','type':'textOnPage','warningOnly':false,'attributes':{'expectedObject':{'searchText':'Welcome','elementType':'h1','state':'present'}}},"
                + "{'description':'object','type':'pageObject','warningOnly':true,'attributes':{'expectedObject':{'xpath':'//div','elementId':'err','elementName':null,'state':'absent','attributeName':'class','attributeValue':'x','content':null}}},"
                + "{'description':'url','type':'currentUrl','warningOnly':false,'attributes':{'expectedObject':{'url':'/home','urlComparator':'endsWith'}}},"
                + "{'description':'request','type':'networkCall','warningOnly':false,'attributes':{'networkRequest':{'networkCallUrl':'/api/cart','networkCallComparator':'contains',"
                + "'anyInfoResponse':false,'anySuccessResponse':true,'anyRedirectResponse':false,'anyClientError':false,'anyServerError':false,'warningResponseTime':200,'alertResponseTime':900,'responseCode':null}}},"
                + "{'description':'console','type':'consoleMessage','warningOnly':false,'attributes':{'consoleLog':{'consoleMessage':'boom','consoleLogLevel':'SEVERE','consoleMessageComparator':'contains'}}}],"
                + "'suppressions':["
                + "{'description':'icon','type':'networkCall','attributes':{'networkRequest':{'networkCallUrl':'/favicon.ico','networkCallComparator':'endsWith','responseCode':404,"
                + "'anyInfoResponse':false,'anySuccessResponse':false,'anyRedirectResponse':false,'anyClientError':true,'anyServerError':false}}},"
                + "{'description':'old','type':'consoleMessage','attributes':{'consoleLog':{'consoleMessage':'deprecated','consoleLogLevel':'WARNING','consoleMessageComparator':'startsWith'}}}]}}");
    }

    JsonObject androidJourneyCheck(String name, String apk) {
        // With apk null the attributes stay empty, which createCheck refuses with "APK not
        // provided.". Otherwise the APK is a base64 data URL.
        JsonObject check = check(name, "ANDROID_JOURNEY", "host-" + hostId, apk == null ? "" : "'apk':'data:application/vnd.android.package-archive;base64," + apk + "',"
                + "'overrideApkPackage':'com.example.shop'", "'overrideApkPackage':'com.example.shop','overrideApkMainActivity':'.Main','initialScreenOrientation':'PORTRAIT',"
                + "'requestHeaders':null,'expectedAddresses':null", "'checkResponseStrings':[]");
        return Json.createObjectBuilder(check).add("androidJourneySteps", Json.createArrayBuilder().add(androidStep("first")).add(androidStep("second"))).build();
    }

    JsonObject androidStep(String name) {
        // Seven interactions and two step checks. The null ids ask for new rows, and the first
        // interaction is the click later removed.
        return json("{'stepType':'custom','stepName':'" + name + "','stepConfiguration':{'checkWaitTime':3,'stepInteractions':["
                + "{'id':null,'description':'tap','action':'click','alwaysRequired':true,'attributes':{'clickSearchText':'OK','clickId':'ok','clickXpath':null}},"
                + "{'id':null,'description':'type','action':'text_input','alwaysRequired':true,'attributes':{'clickId':'name','clickXpath':null,'inputText':'bob'}},"
                + "{'id':null,'description':'password','action':'password_input','alwaysRequired':true,'attributes':{'clickId':'pw','clickXpath':null,'inputPassword':'secret'}},"
                + "{'id':null,'description':'rotate','action':'rotate','alwaysRequired':false,'attributes':{'rotateOrientation':'LANDSCAPE'}},"
                + "{'id':null,'description':'swipe','action':'swipe','alwaysRequired':false,'attributes':{'swipeDirection':'UP','swipeLength':300,'swipeStartLocation':'CENTER','clickId':'list','clickXpath':null}},"
                + "{'id':null,'description':'spinner','action':'select_spinner_value','alwaysRequired':false,'attributes':{'clickSearchText':null,'clickId':'sp','clickXpath':null,'spinnerOptionIndex':2,'spinnerOptionText':null}},"
                + "{'id':null,'description':'wait','action':'wait','alwaysRequired':false,'attributes':{'waitTime':500}}],"
                + "'stepChecks':["
                + "{'id':null,'description':'button','type':'appElement','warningOnly':false,'attributes':{'expectedObject':{'xpath':'//b','componentId':'c1','state':'present'}}},"
                + "{'id':null,'description':'text','type':'displayedText','warningOnly':true,'attributes':{'expectedObject':{'searchText':'Welcome','state':'absent'}}}]}}");
    }

    JsonObject readCheck(int id) throws Exception {
        return json(call("GET", "/config/getCheckById.json?id=" + id, null)).getJsonObject("check");
    }

    JsonObject readCheckByName(String name) throws Exception {
        // The lowest non-archived id with that name, so an imported copy with the same name is not
        // picked.
        return readCheck(number("SELECT MIN(id) FROM EPM_CHECKS WHERE archived = false AND name = '" + name + "'"));
    }

    HttpResponse<String> call(String method, String path, String body) throws Exception {
        // Every call sends the CSRF token, empty until sign-in. A null body sends no body with a
        // form content type. Single quotes in a body become double quotes, so values cannot hold
        // apostrophes.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("x-csrf-token", token)
                .header("Content-Type", body == null ? "application/x-www-form-urlencoded" : "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.replace('\'', '"')));
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * One client for the whole class, so its cookie manager keeps the session cookie across calls
     * and tests.
     */
    static final HttpClient HTTP = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // </editor-fold>

    // <editor-fold desc="JSON and database">
    static JsonObject json(String text) {
        // Parses objects only; arrays must be wrapped in an object.
        return Json.createReader(new StringReader(text.replace('\'', '"'))).readObject();
    }

    static JsonObject json(HttpResponse<String> response) {
        // A body that is not a JSON object fails the test with the status and body as the message.
        assertTrue(response.body().startsWith("{"), response.statusCode() + " " + response.body());
        return Json.createReader(new StringReader(response.body())).readObject();
    }

    /** Each member the request gave is read back with the same value (ids, step numbers and the password, never sent back, aside). */
    static void assertContains(JsonValue expected, JsonValue actual) {
        // Only members of the expected object are compared, so extra members read back are
        // ignored. Arrays must match in size and are compared position by position.
        if (expected instanceof JsonObject object) {
            object.forEach((name, value) -> {
                if (!List.of("id", "expectedObjectId", "stepNo", "inputPassword").contains(name)) assertContains(value, actual.asJsonObject().get(name));
            });
        } else if (expected instanceof JsonArray array) {
            assertEquals(array.size(), actual.asJsonArray().size(), actual.toString());
            for (int i = 0; i < array.size(); i++) assertContains(array.get(i), actual.asJsonArray().get(i));
        } else {
            assertEquals(expected, actual);
        }
    }

    /**
     * Removes 'id' and 'expectedObjectId' at every depth and keeps everything else in order. This
     * lets an import be compared with its original.
     */
    static JsonValue withoutIds(JsonValue value) {
        if (value instanceof JsonObject object) {
            var copy = Json.createObjectBuilder();
            object.forEach((name, member) -> {
                if (!name.equals("id") && !name.equals("expectedObjectId")) copy.add(name, withoutIds(member));
            });
            return copy.build();
        }
        if (value instanceof JsonArray array) {
            var copy = Json.createArrayBuilder();
            array.forEach(member -> copy.add(withoutIds(member)));
            return copy.build();
        }
        return value;
    }

    static Connection db() throws Exception {
        // The same MySQL database the controller is configured with in signIn, as root with an
        // empty password.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + TestDatabase.NAME + "?allowPublicKeyRetrieval=true", "root", "");
    }

    static int number(Connection db, String query) throws Exception {
        // Returns the first column of the first row. A query returning no row makes next() return
        // false, and getInt then throws.
        ResultSet result = db.createStatement().executeQuery(query);
        result.next();
        return result.getInt(1);
    }

    static int number(String query) throws Exception {
        try (Connection db = db()) {
            return number(db, query);
        }
    }

    /**
     * Like number() but returns the first column as a string, which is null for an SQL NULL.
     */
    static String text(String query) throws Exception {
        try (Connection db = db()) {
            ResultSet result = db.createStatement().executeQuery(query);
            result.next();
            return result.getString(1);
        }
    }
    // </editor-fold>
}
