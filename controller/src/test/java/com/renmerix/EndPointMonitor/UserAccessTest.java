/*
 * Drives the running controller over HTTP the way a browser would. It covers first-time setup,
 * sign-in, password and MFA changes, the management of users, groups, API keys and authentication
 * services, and audit queries. A static admin Session is built once by setUp and reused by every
 * test, and one test replaces it because a new sign-in ends the user's earlier session. Each
 * Session keeps its own cookies and the token returned at sign-in, which call sends with every
 * request. The helpers create records through the admin session and find their ids with a search.
 * The token service and in-memory directory answer the Keycloak, Google and LDAP sign-ins.
 */
package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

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
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

import stubs.LdapDirectory;
import stubs.SignInTokenService;

/**
 * Sign-in, sessions, users, groups, permissions, API keys, authentication services and the audit log, through the
 * running controller's console endpoints. The controller starts in setup mode and is set up as the setup page does it.
 */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "epm.testContext=userAccess")
class UserAccessTest {

    /**
     * Content types for the two kinds of request body the console endpoints take: JSON documents,
     * and URL-encoded forms such as id=5 or token=... sent to the removal and Keycloak sign-in
     * endpoints.
     */
    static final String JSON = "application/json", FORM = "application/x-www-form-urlencoded";
    /**
     * Static and shared by every test. ldapService and keycloakService read the ports of these
     * servers, so both must be running before any test builds a service configuration.
     */
    static SignInTokenService tokenService;
    static InMemoryDirectoryServer directory;
    /**
     * Static so that it outlives the per-test instances JUnit creates. It is null until the first
     * setUp runs, and signInStatusSetPasswordAndLogout later replaces it with a fresh session for
     * the same user.
     */
    static Session admin;

    @LocalServerPort
    int port;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.prepare();
        tokenService = new SignInTokenService(0);
        // Registers a realm user in the token service. Later the Keycloak sign-in test asks for a
        // password-grant token with the same login and password.
        tokenService.addKeycloakUser("epm", "kate", "katePass1", "kate@example.com");
        directory = LdapDirectory.start(0);
        // Appended to the controller's config file, whose path comes from the epm.config system
        // property. setupMode=true puts the controller into setup mode. The Google token check is
        // pointed at the local token service, and the id token is added after id_token=.
        Files.writeString(Path.of(System.getProperty("epm.config")), "setupMode=true\ngoogleTokenInfoUrl=http://localhost:"
                + tokenService.getPort() + "/tokeninfo?id_token=\n", StandardOpenOption.APPEND);
    }

    @AfterAll
    static void standIns() {
        // Stops both servers once all tests in the class have run. shutDown(true) also closes any
        // directory connections that are still open.
        tokenService.stop();
        directory.shutDown(true);
    }

    /** Runs the setup page's steps once (they create the setup user), then signs the setup user in. */
    @BeforeEach
    void setUp() throws Exception {
        // admin is static, so only the first test to run performs setup. Later tests reuse its
        // signed-in session.
        if (admin != null) return;
        Session setup = new Session(port);
        // Follows the setup page's order: store the database connection settings, run the database
        // setup, then confirm that checkSetup reports setupComplete. A failure at any step stops
        // setup before the sign-in.
        assertEquals(200, setup.call("POST", "/config/updateDatabaseConfig", JSON, Json.createObjectBuilder()
                .add("databaseHost", "127.0.0.1").add("databasePort", 3306).add("databaseName", TestDatabase.NAME)
                .add("databaseUser", "root").add("databasePassword", "").build().toString()).status);
        assertEquals(200, setup.call("GET", "/config/databaseSetup", FORM, null).status);
        assertTrue(setup.call("GET", "/config/checkSetup", FORM, null).json().getBoolean("setupComplete"));
        // The setup user's first sign-in answers passwordExpired, so signIn has to set a new
        // password before the session can be used.
        admin = signIn("setup", "password", "Setup#Pass1");
    }

    @Test
    void signInStatusSetPasswordAndLogout() throws Exception {
        Session session = new Session(port);
        // A fresh Session has no cookie and an empty token, so status reports no valid session.
        assertFalse(session.call("GET", "/login/status", null, null).json().getBoolean("isUserSessionValid"));
        // A null code means the request carries no mfaCode field at all.
        assertTrue(session.login("setup", "Setup#Pass1", null).getBoolean("loginSuccess"));
        assertEquals("Initial Setup User", session.call("GET", "/login/status", null, null).json().getString("name"));
        admin = session; // one session per user: this sign-in ends the earlier one

        // From this point admin is this session, so the helpers below and every later test keep a
        // live admin whatever order the tests run in.
        int groupId = createGroup("Job1 group", 16);
        int userId = createUser("alice", "Alice#1", 1, groupId);
        // One wrong password raises the stored failed sign-in count from 0 to 1, which is read
        // back through the admin.
        assertFalse(session.login("alice", "wrong", null).getBoolean("loginSuccess"));
        assertEquals(1, user(userId).getInt("failedLoginCount"));

        // signIn logs in with the initial password and changes it to Alice#2. After this, Alice#1
        // is refused, as the checks below show.
        Session alice = signIn("alice", "Alice#1", "Alice#2");
        JsonObject status = alice.call("GET", "/login/status", null, null).json();
        assertTrue(status.getBoolean("isUserSessionValid"));
        assertEquals("alice", status.getString("name"));

        // The logoff answer carries userLogoffSuccessful as the JSON string "true", not a boolean,
        // so it is compared as text.
        assertEquals("true", alice.call("POST", "/logout", FORM, null).json().getString("userLogoffSuccessful"));
        assertFalse(alice.call("GET", "/login/status", null, null).json().getBoolean("isUserSessionValid"));
        // The same Session signs in again after logging out. Only the changed password is
        // accepted.
        assertFalse(alice.login("alice", "Alice#1", null).getBoolean("loginSuccess"));
        assertTrue(alice.login("alice", "Alice#2", null).getBoolean("loginSuccess"));
    }

    @Test
    void mfaRegistrationSignInWithCodeAndClear() throws Exception {
        // A LOCAL service with mfaRequired true. maxLoginAttempts is 9, well above the single
        // wrong-code attempt this test makes.
        int serviceId = createAuthService("{\"name\":\"Local MFA\",\"enabled\":true,\"mfaRequired\":true,\"type\":\"LOCAL\",\"config\":{\"maxLoginAttempts\":9}}");
        int userId = createUser("mia", "Mia#1", serviceId, createGroup("Job2 group", 9));
        Session mia = signIn("mia", "Mia#1", "Mia#2");
        // Until a key is registered, status reports mfaSetupRequired and the users search answers
        // 401.
        assertTrue(mia.call("GET", "/login/status", null, null).json().getBoolean("mfaSetupRequired"));
        assertEquals(401, mia.call("POST", "/config/users/search", JSON, "{}").status);

        // The generated key is Base32 text, which totp decodes to compute the matching code.
        String key = mia.call("GET", "/config/users/mfa/generate", JSON, null).json().getString("generatedKey");
        assertEquals(200, mia.call("PUT", "/config/users/mfa/update", JSON, "{\"newKey\":\"" + key + "\"}").status);
        // Logging out means the next sign-in goes through the code check with the newly registered
        // key.
        mia.call("POST", "/logout", FORM, null);

        // The MFA code check: none, a wrong one and the right one
        assertTrue(mia.login("mia", "Mia#2", null).getBoolean("mfaRequired"));
        int code = totp(key);
        // Adding 500000 and taking the result mod 1000000 always gives a number that differs from
        // the real code. For example, 123456 becomes 623456 and 700001 becomes 200001, so this
        // attempt sends a wrong code.
        assertFalse(mia.login("mia", "Mia#2", String.valueOf((code + 500000) % 1000000)).getBoolean("loginSuccess"));
        // %06d pads the code to six digits, so 4321 is sent as 004321.
        JsonObject signedIn = mia.login("mia", "Mia#2", String.format("%06d", code));
        assertTrue(signedIn.getBoolean("loginSuccess"));
        assertFalse(signedIn.getBoolean("mfaSetupRequired"));
        assertEquals(200, mia.call("POST", "/config/users/search", JSON, "{}").status);

        // The admin clears the key by user id in a form body. The stored user then shows mfaKey as
        // JSON null.
        assertEquals(200, admin.call("POST", "/config/users/mfa/clear", FORM, "id=" + userId).status);
        assertEquals(JsonValue.NULL, user(userId).get("mfaKey"));
    }

    @Test
    void passwordChangeNeedsMfaCode() throws Exception {
        // Password changes are allowed and MFA is required, so once a key is set a change request
        // must carry a code.
        int serviceId = createAuthService("{\"name\":\"Local MFA changes\",\"enabled\":true,\"mfaRequired\":true,\"type\":\"LOCAL\","
                + "\"config\":{\"maxLoginAttempts\":9,\"allowPasswordChanges\":true}}");
        createUser("max", "Max#1", serviceId, createGroup("Job9 group", 9));
        Session max = signIn("max", "Max#1", "Max#2");
        String key = max.call("GET", "/config/users/mfa/generate", JSON, null).json().getString("generatedKey");
        assertEquals(200, max.call("PUT", "/config/users/mfa/update", JSON, "{\"newKey\":\"" + key + "\"}").status);

        // A separate Session with no cookie or token, so the change request comes from a
        // signed-out client.
        Session other = new Session(port);
        JsonObject answer = other.call("POST", "/login/setPassword", JSON, "{\"username\":\"max\",\"password\":\"Max#2\",\"newPassword\":\"Max#3\"}").json();
        assertFalse(answer.getBoolean("loginSuccess"));
        assertTrue(answer.getBoolean("mfaRequired"));
        // Signing in with Max#2 and a valid code succeeds, which shows the refused change left the
        // password as it was.
        assertTrue(other.login("max", "Max#2", String.format("%06d", totp(key))).getBoolean("loginSuccess"));
    }

    @Test
    void usersGroupsSettingsAndPathPermissions() throws Exception {
        // allPermissions.json is checked as raw text, only for the presence of the manageUsers
        // name.
        assertTrue(admin.call("GET", "/config/allPermissions.json", null, null).body.contains("\"manageUsers\""));
        // The permission search for "audit log" must match exactly one permission, named
        // viewAuditLogs.
        JsonArray found = admin.call("POST", "/config/searchPermissions", JSON, "{\"search\":\"audit log\"}").json().getJsonArray("permissions");
        assertEquals(1, found.size());
        assertEquals("viewAuditLogs", found.getJsonObject(0).getString("name"));

        // The group holds only permission id 16. The checks below show that it reaches the audit
        // module list but is refused the user search.
        int groupId = createGroup("Readers", 16);
        assertEquals("Readers", admin.call("GET", "/config/groups/getById?id=" + groupId, FORM, null).json().getString("name"));
        int userId = createUser("uma", "Uma#1", 1, groupId);
        Session uma = signIn("uma", "Uma#1", "Uma#2");

        // A path that the user's group doesn't allow answers the insufficient permissions JSON
        Response refused = uma.call("POST", "/config/users/search", JSON, "{\"search\":\"\"}");
        // A refused path answers 403 with a JSON body whose hasPermission is false, rather than an
        // empty error.
        assertEquals(403, refused.status);
        assertFalse(refused.json().getBoolean("hasPermission"));
        assertEquals(200, uma.call("GET", "/audit/allModules.json", JSON, null).status);

        // The update sends the full permission list. Afterwards the group holds both ids, and the
        // same signed-in session can search users without signing in again.
        assertEquals(200, admin.call("POST", "/config/groups/update", JSON, "{\"id\":" + groupId
                + ",\"name\":\"Readers\",\"description\":\"d\",\"enabled\":true,\"permissions\":[{\"id\":16},{\"id\":9}]}").status);
        assertEquals(2, admin.call("GET", "/config/groups/getById?id=" + groupId, FORM, null).json().getJsonArray("permissions").size());
        // The users search answers a bare JSON array, here with one entry for the login uma.
        assertEquals(1, uma.call("POST", "/config/users/search", JSON, "{\"search\":\"uma\"}").array().size());

        // The update sends the whole user record. initialPassword is left out here, unlike the
        // lockout test, where sending it resets the password.
        assertEquals(200, admin.call("POST", "/config/users/update", JSON, "{\"id\":" + userId + ",\"name\":\"Uma B\",\"loginName\":\"uma\","
                + "\"enabled\":true,\"authenticationService\":{\"id\":1},\"group\":{\"id\":" + groupId + "}}").status);
        assertEquals("Uma B", user(userId).getString("name"));

        // Settings are saved for the signed-in user. login/status returns them as entries with
        // name, type and value, here darkMode as BOOLEAN true.
        assertEquals(200, uma.call("POST", "/userManagement/updateSettings", JSON, "{\"settings\":{\"darkMode\":true,\"homePage\":\"grid\"}}").status);
        assertTrue(uma.call("GET", "/login/status", null, null).body.contains("{\"name\":\"darkMode\",\"type\":\"BOOLEAN\",\"value\":true}"));

        // The user is removed before the group it belongs to. Each removal is confirmed by a
        // search that comes back empty.
        assertEquals(200, admin.call("DELETE", "/config/users/remove?id=" + userId, FORM, null).status);
        assertEquals(0, admin.call("POST", "/config/users/search", JSON, "{\"search\":\"uma\"}").array().size());
        assertEquals(200, admin.call("DELETE", "/config/groups/remove?id=" + groupId, FORM, null).status);
        assertEquals(0, admin.call("POST", "/config/groups/search", JSON, "{\"search\":\"Readers\"}").array().size());
    }

    @Test
    void apiKeys() throws Exception {
        // The create answer is where the full key appears; getById returns it only in masked form.
        JsonObject created = admin.call("POST", "/config/apiKeys/create", JSON, "{\"name\":\"ci key\",\"readOnly\":true,\"enabled\":true}").json();
        int id = created.getInt("id");
        // The key has 36 characters. The mask keeps the first 8 and replaces the rest in 4-4-4-12
        // groups, so a key starting 1a2b3c4d masks to 1a2b3c4d-XXXX-XXXX-XXXX-XXXXXXXXXXXX.
        assertEquals(36, created.getString("key").length());
        assertEquals(created.getString("key").substring(0, 8) + "-XXXX-XXXX-XXXX-XXXXXXXXXXXX",
                admin.call("GET", "/config/apiKeys/getById?id=" + id, FORM, null).json().getString("maskedKey"));
        // The update's status is not checked; the search below confirms the new name and the
        // readOnly value.
        admin.call("POST", "/config/apiKeys/update", JSON, "{\"id\":" + id + ",\"name\":\"ci key 2\",\"readOnly\":false,\"enabled\":true}");
        JsonArray keys = admin.call("POST", "/config/apiKeys/search", JSON, "{\"search\":\"ci key\"}").array();
        assertEquals("ci key 2", keys.getJsonObject(0).getString("name"));
        assertFalse(keys.getJsonObject(0).getBoolean("readOnly"));
        // API keys and authentication services are removed with a JSON body naming the id, whereas
        // users and groups take the id as a query parameter.
        assertEquals(200, admin.call("DELETE", "/config/apiKeys/remove", JSON, "{\"id\":" + id + "}").status);
        assertEquals(0, admin.call("POST", "/config/apiKeys/search", JSON, "{\"search\":\"ci key\"}").array().size());
    }

    @Test
    void authenticationServices() throws Exception {
        // The service is created with bind password bindSecret, but getById returns the fixed
        // string below in that field instead of the stored value.
        int ldap = createAuthService(ldapService("SvcA Directory"));
        JsonObject stored = admin.call("GET", "/config/auth/getById?id=" + ldap, FORM, null).json();
        assertEquals("LookingForSomething?=)", stored.getJsonObject("config").getString("ldapBindUserPassword"));
        // The Google service is created disabled and without an mfaRequired field. basicConfig
        // still reports mfaRequired true below.
        int google = createAuthService("{\"name\":\"SvcA Google\",\"enabled\":false,\"type\":\"GOOGLE_OAUTH\",\"config\":{\"googleClientId\":\"a.apps\"}}");
        int keycloak = createAuthService(keycloakService("SvcA Keycloak"));
        // All three names start with SvcA, so the search finds exactly these three services.
        assertEquals(3, admin.call("POST", "/config/auth/search", JSON, "{\"search\":\"SvcA\"}").array().size());

        JsonObject basic = admin.call("GET", "/config/authService/basicConfig?id=" + google, FORM, null).json();
        assertEquals("GOOGLE_OAUTH", basic.getString("type"));
        assertTrue(basic.getBoolean("mfaRequired"));
        // Even from a new Session with no sign-in, the Keycloak init endpoint returns the realm
        // configured for the service.
        assertEquals("epm", new Session(port).call("GET", "/config/auth/keycloak/init/" + keycloak, FORM, null).json().getString("realm"));

        // The update is the create JSON with the id inserted after the opening brace, and with the
        // bind password replaced by the string that getById returns.
        assertEquals(200, admin.call("POST", "/config/auth/update", JSON, ldapService("SvcA Directory 2")
                .replace("{\"name\"", "{\"id\":" + ldap + ",\"name\"").replace("bindSecret", "LookingForSomething?=)")).status);
        assertEquals("SvcA Directory 2", admin.call("GET", "/config/auth/getById?id=" + ldap, FORM, null).json().getString("name"));

        assertEquals(200, admin.call("DELETE", "/config/auth/remove", JSON, "{\"id\":" + google + "}").status);
        // Removing the service with id 1 must not answer 200.
        assertNotEquals(200, admin.call("DELETE", "/config/auth/remove", JSON, "{\"id\":1}").status);
        // After the Google service is removed, only the directory and Keycloak services remain
        // under SvcA.
        assertEquals(2, admin.call("POST", "/config/auth/search", JSON, "{\"search\":\"SvcA\"}").array().size());
    }

    @Test
    void directoryGoogleAndKeycloakSignIn() throws Exception {
        int ldap = createAuthService(ldapService("Directory B"));
        // An update that sends back the placeholder keeps the stored bind password
        admin.call("POST", "/config/auth/update", JSON, ldapService("Directory B")
                .replace("{\"name\"", "{\"id\":" + ldap + ",\"name\"").replace("bindSecret", "LookingForSomething?=)"));
        int google = createAuthService("{\"name\":\"Google B\",\"enabled\":true,\"mfaRequired\":false,\"type\":\"GOOGLE_OAUTH\",\"config\":{\"googleClientId\":\"epm.apps\"}}");
        int keycloak = createAuthService(keycloakService("Keycloak B"));
        int group = createGroup("Job6 group", 16);
        // No initial password: these three users sign in through external services, so createUser
        // omits initialPassword from the request.
        createUser("dave", null, ldap, group);
        createUser("gina@example.com", null, google, group);
        createUser("kate", null, keycloak, group);

        Session session = new Session(port);
        // The directory service checks the password against the in-memory directory, so a wrong
        // one is refused.
        assertFalse(session.login("dave", "wrong", null).getBoolean("loginSuccess"));
        assertTrue(session.login("dave", "davePass1", null).getBoolean("loginSuccess"));
        assertEquals("dave", session.call("GET", "/login/status", null, null).json().getString("name"));

        // The token service issues an id token for this email with audience epm.apps, which
        // matches the service's googleClientId.
        String idToken = json(post("http://localhost:" + tokenService.getPort() + "/token", "email=gina@example.com&aud=epm.apps")).getString("id_token");
        // A forged token is refused. The token check goes to the tokeninfo address written into
        // the config in database().
        assertFalse(session.call("POST", "/login/google", JSON, "{\"token\":\"forged\"}").json().getBoolean("loginSuccess"));
        assertTrue(session.call("POST", "/login/google", JSON, "{\"token\":\"" + idToken + "\"}").json().getBoolean("loginSuccess"));
        assertEquals("gina@example.com", session.call("GET", "/login/status", null, null).json().getString("name"));

        // A password grant for the realm user registered in database(). Its access token is posted
        // to the controller as a form field.
        String accessToken = json(post("http://localhost:" + tokenService.getPort() + "/realms/epm/protocol/openid-connect/token",
                "grant_type=password&client_id=epm-console&username=kate&password=katePass1")).getString("access_token");
        assertFalse(session.call("POST", "/login/keycloak/" + keycloak, FORM, "token=forged").json().getBoolean("loginSuccess"));
        assertTrue(session.call("POST", "/login/keycloak/" + keycloak, FORM, "token=" + accessToken).json().getBoolean("loginSuccess"));
        // One Session signs in three times through three services, and status always reports the
        // latest sign-in.
        assertEquals("kate", session.call("GET", "/login/status", null, null).json().getString("name"));
    }

    @Test
    void keycloakEmailMustBeVerified() throws Exception {
        tokenService.addKeycloakUser("epm", "kim", "kimPass1", "kim@example.com");
        // The same Keycloak setup, but users are identified by EMAIL instead of
        // PREFERRED_USERNAME, so the user is created with the email as its login name.
        int keycloak = createAuthService(keycloakService("Keycloak E").replace("PREFERRED_USERNAME", "EMAIL"));
        createUser("kim@example.com", null, keycloak, createGroup("Job10 group", 16));
        String tokenUrl = "http://localhost:" + tokenService.getPort() + "/realms/epm/protocol/openid-connect/token";
        String grant = "grant_type=password&client_id=epm-console&username=kim&password=kimPass1";

        Session session = new Session(port);
        // The extra form field email_verified=false makes the token service issue an unverified
        // token. Sign-in with it is refused, while the token from the plain grant below is
        // accepted.
        String unverified = json(post(tokenUrl, grant + "&email_verified=false")).getString("access_token");
        assertFalse(session.call("POST", "/login/keycloak/" + keycloak, FORM, "token=" + unverified).json().getBoolean("loginSuccess"));
        String verified = json(post(tokenUrl, grant)).getString("access_token");
        assertTrue(session.call("POST", "/login/keycloak/" + keycloak, FORM, "token=" + verified).json().getBoolean("loginSuccess"));
        assertEquals("kim@example.com", session.call("GET", "/login/status", null, null).json().getString("name"));
    }

    @Test
    void auditLogListsChanges() throws Exception {
        createGroup("Audited group", 16);
        // Filters by login name setup, the UserGroupService module and the group's name in the
        // message, with no start or end time. Offset 0 starts from the first entry.
        JsonArray entries = admin.call("POST", "/audit/logEntries.json", JSON, "{\"filterUserName\":\"setup\",\"filterModule\":\"UserGroupService\","
                + "\"filterStartTime\":null,\"filterEndTime\":null,\"filterMessage\":\"Audited group\",\"offset\":0}").json().getJsonArray("auditLogEntries");
        assertFalse(entries.isEmpty());
        // The entry shows the user's display name, not the login name used in the filter.
        assertEquals("Initial Setup User", entries.getJsonObject(0).getString("userName"));
        String modules = admin.call("GET", "/audit/allModules.json", JSON, null).body;
        // The raw module list is passed as the assertion message, so a failure prints it.
        assertTrue(modules.contains("\"LoginService\"") && modules.contains("\"UserGroupService\""), modules);
    }

    @Test
    void lockoutAfterFailedSignIns() throws Exception {
        // maxLoginAttempts 2: after two wrong passwords, even the correct password is refused.
        int service = createAuthService("{\"name\":\"Strict\",\"enabled\":true,\"mfaRequired\":false,\"type\":\"LOCAL\",\"config\":{\"maxLoginAttempts\":2}}");
        int userId = createUser("lou", "Lou#1", service, createGroup("Job8 group", 16));
        Session lou = signIn("lou", "Lou#1", "Lou#2");
        assertFalse(lou.login("lou", "bad1", null).getBoolean("loginSuccess"));
        assertFalse(lou.login("lou", "bad2", null).getBoolean("loginSuccess"));
        assertFalse(lou.login("lou", "Lou#2", null).getBoolean("loginSuccess"));

        // A password reset by an administrator unlocks the account (and makes the user choose a new password)
        admin.call("POST", "/config/users/update", JSON, "{\"id\":" + userId + ",\"name\":\"lou\",\"loginName\":\"lou\",\"enabled\":true,"
                + "\"initialPassword\":\"Lou#3\",\"authenticationService\":{\"id\":" + service + "},\"group\":{\"id\":" + user(userId).getJsonObject("group").getInt("id") + "}}");
        // A sign-in with the reset password answers passwordExpired, the same answer signIn
        // expects from a newly created user.
        assertTrue(lou.login("lou", "Lou#3", null).getBoolean("passwordExpired"));
    }

    //<editor-fold desc="Helpers">
    Session signIn(String login, String password, String newPassword) throws Exception {
        // Signs in a newly created user. The first login must answer passwordExpired, then
        // setPassword changes the password and answers with the token. The token is stored here
        // because login only stores one when loginSuccess is true.
        Session session = new Session(port);
        assertTrue(session.login(login, password, null).getBoolean("passwordExpired"));
        JsonObject answer = session.call("POST", "/login/setPassword", JSON, Json.createObjectBuilder().add("username", login)
                .add("password", password).add("newPassword", newPassword).build().toString()).json();
        // The whole answer is used as the failure message, so a refusal shows why the change
        // failed.
        assertTrue(answer.getBoolean("loginSuccess"), answer.toString());
        session.token = answer.getString("token");
        return session;
    }

    /**
     * Creates a group through the admin session and returns its id. No permission ids give an
     * empty array.
     */
    int createGroup(String name, int... permissions) throws Exception {
        StringBuilder ids = new StringBuilder();
        // Joins the ids with commas, skipping the comma while the builder is empty. For example,
        // (16, 9) gives {"id":16},{"id":9}.
        for (int permission : permissions) ids.append(ids.length() > 0 ? "," : "").append("{\"id\":").append(permission).append('}');
        assertEquals(200, admin.call("PUT", "/config/groups/add", JSON, "{\"name\":\"" + name + "\",\"description\":\"d\",\"enabled\":true,\"permissions\":[" + ids + "]}").status);
        // The id comes from the first search hit, so each test uses a group name that no other
        // group in the database shares.
        return admin.call("POST", "/config/groups/search", JSON, "{\"search\":\"" + name + "\"}").array().getJsonObject(0).getInt("id");
    }

    /**
     * initialPassword is added only when password is non-null. Users of directory and token
     * services are created without one.
     */
    int createUser(String login, String password, int serviceId, int groupId) throws Exception {
        assertEquals(200, admin.call("PUT", "/config/users/create", JSON, "{\"name\":\"" + login + "\",\"loginName\":\"" + login + "\",\"enabled\":true,"
                + (password == null ? "" : "\"initialPassword\":\"" + password + "\",") + "\"authenticationService\":{\"id\":" + serviceId + "},\"group\":{\"id\":" + groupId + "}}").status);
        // As in createGroup, the first search hit is taken, so each login name is used once across
        // the tests.
        return admin.call("POST", "/config/users/search", JSON, "{\"search\":\"" + login + "\"}").array().getJsonObject(0).getInt("id");
    }

    /**
     * Reads the stored user record through the admin session. The tests use it to check the failed
     * count, mfaKey, name and group.
     */
    JsonObject user(int id) throws Exception {
        return admin.call("GET", "/config/users/getById?id=" + id, FORM, null).json();
    }

    /**
     * Posts the service JSON unchanged, then parses the name back out of that same text to search
     * for the new service's id.
     */
    int createAuthService(String service) throws Exception {
        assertEquals(200, admin.call("PUT", "/config/auth/create", JSON, service).status);
        String name = Json.createReader(new StringReader(service)).readObject().getString("name");
        return admin.call("POST", "/config/auth/search", JSON, "{\"search\":\"" + name + "\"}").array().getJsonObject(0).getInt("id");
    }

    /**
     * Points the LDAP service at the in-memory directory's port, with search root ou=people under
     * the directory base. bindSecret is the bind password that the update tests replace.
     */
    static String ldapService(String name) {
        return "{\"name\":\"" + name + "\",\"enabled\":true,\"mfaRequired\":false,\"type\":\"LDAP\",\"config\":{\"maxLoginAttempts\":5,"
                + "\"ldapServiceURL\":\"ldap://localhost:" + directory.getListenPort() + "\",\"ldapSearchRoot\":\"ou=people," + LdapDirectory.BASE
                + "\",\"ldapUserObjectName\":\"uid\",\"ldapBindUserDN\":\"" + LdapDirectory.BIND_DN + "\",\"ldapBindUserPassword\":\"bindSecret\"}}";
    }

    /**
     * A Keycloak service aimed at the token service, with realm epm and client epm-console, the
     * same values the token requests in the tests use. Users are matched by PREFERRED_USERNAME
     * unless a caller replaces it.
     */
    static String keycloakService(String name) {
        return "{\"name\":\"" + name + "\",\"enabled\":true,\"mfaRequired\":false,\"type\":\"KEYCLOAK\",\"config\":{\"keycloakUrl\":\"http://localhost:"
                + tokenService.getPort() + "\",\"keycloakRealm\":\"epm\",\"keycloakClient\":\"epm-console\",\"keycloakUserIdentifier\":\"PREFERRED_USERNAME\","
                + "\"loginButtonText\":\"Keycloak\"}}";
    }

    /** A TOTP code (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits) for the current time, as an authenticator app makes it. */
    static int totp(String base32Key) throws Exception {
        // The Base32 key is decoded to raw bytes, which become the HMAC-SHA1 key.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(new Base32().decode(base32Key), "HmacSHA1"));
        // The counter is the number of whole 30-second steps since the epoch, written as an 8-byte
        // big-endian long. For example, 60000 ms gives counter 2.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000L).array());
        // The low 4 bits of the last of the 20 hash bytes pick an offset from 0 to 15. The 4 bytes
        // starting there are read big-endian, the sign bit is cleared and the last six decimal
        // digits are kept. For example, a last byte of 0x5a gives offset 10, so bytes 10 to 13 are
        // read.
        return (ByteBuffer.wrap(hash, hash[hash.length - 1] & 0x0f, 4).getInt() & 0x7fffffff) % 1000000;
    }

    /**
     * A plain client without cookies, for form posts to the token service rather than to the
     * controller.
     */
    static String post(String url, String form) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", FORM)
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Parses text that must hold a single JSON object.
     */
    static JsonObject json(String text) {
        return Json.createReader(new StringReader(text)).readObject();
    }

    /**
     * Status and body of one controller answer. json and array parse the body when asked, for
     * object answers and for top-level array answers.
     */
    record Response(int status, String body) {
        JsonObject json() {
            return UserAccessTest.json(body);
        }

        JsonArray array() {
            return Json.createReader(new StringReader(body)).readArray();
        }
    }

    /** A browser: keeps the session cookie and sends the request token. */
    static final class Session {
        /**
         * Each Session has its own cookie store, so sessions stay apart the way separate browsers
         * would.
         */
        final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        final String base;
        /**
         * Empty until a sign-in succeeds, and sent on every call, including the login requests
         * themselves.
         */
        String token = "";

        Session(int port) {
            base = "http://localhost:" + port;
        }

        Response call(String method, String path, String contentType, String body) throws Exception {
            // The Origin header is the controller's own address. The body is empty when none is
            // given, for example on GET and DELETE calls.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("x-csrf-token", token).header("Origin", base)
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
            // The Content-Type header is left out when the caller passes null.
            if (contentType != null) request.header("Content-Type", contentType);
            HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
            return new Response(response.statusCode(), response.body());
        }

        JsonObject login(String login, String password, String mfaCode) throws Exception {
            var request = Json.createObjectBuilder().add("username", login).add("password", password);
            if (mfaCode != null) request.add("mfaCode", mfaCode);
            JsonObject answer = call("POST", "/login", JSON, request.build().toString()).json();
            // The default false treats an answer without loginSuccess as a failure. Only a
            // successful answer replaces the stored token.
            if (answer.getBoolean("loginSuccess", false)) token = answer.getString("token");
            return answer;
        }
    }
    //</editor-fold>
}
