/*
 * Tests setup mode and restart recovery by starting the whole Spring Boot application on a random
 * port and driving it over HTTP through the Console helper. The first test enters setup mode and
 * creates a MySQL user for the test database. It then posts database settings, which the
 * application writes masked to the settings file, saves an application setting and completes setup
 * through checkSetup. Last, it restarts the application from that file alone. The second test
 * restarts from a settings copy that names a database that does not exist, then restores the good
 * settings and asks the running controller to reinitialise. Both tests act on the static
 * ApplicationConfiguration state and the epm.config system property, which stay in place for the
 * rest of the JVM.
 */
package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.ConfigurationDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;

import jakarta.json.JsonObject;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/** Setup mode (job 8) and the controller's health and reinitialisation (job 9). */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SetupModeTest {

    /**
     * Filled by Spring with the random port the server took; each Console built in the tests sends
     * its requests to it.
     */
    @LocalServerPort
    int port;

    @Autowired
    SpringBootWebApplication application;

    @Autowired
    ConfigurationDAO configDao;

    @BeforeAll
    static void database() throws Exception {
        // Runs once, before any test in this class, so the test database is in place for both
        // tests.
        TestDatabase.prepare();
    }

    @Test
    void setupWritesSettingsLoadsSchemaAndLeavesSetupMode() throws Exception {
        Console console = new Console(port);
        // The returned path is the settings file the application writes, read back further down to
        // check what it stored.
        Path settingsFile = console.enterSetupMode(application);
        assertTrue(ApplicationConfiguration.isSetupEnabled());
        assertEquals("setup", Console.json(console.get("/health")).getString("applicationStatus"));
        // Before any database settings are posted, setup mode reports an empty host in both the
        // stored and the runtime database settings.
        assertEquals("", Console.json(console.get("/config/databaseConfig")).getJsonObject("databaseConfig").getString("databaseHost"));
        assertEquals("", Console.json(console.get("/config/runtimeConfig")).getJsonObject("runtimeConfig").getString("databaseHost"));

        // A database user with a password, which the settings file keeps masked
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
             Statement statement = connection.createStatement()) {
            // MySQL keys accounts by user and host, so the same user is made for both the address
            // and the name form of the local host, so the login works whichever one the connection
            // presents.
            for (String host : new String[] { "127.0.0.1", "localhost" }) {
                statement.execute("CREATE USER IF NOT EXISTS 'epm_setup_test'@'" + host + "' IDENTIFIED BY 'setup-secret'");
                statement.execute("GRANT ALL PRIVILEGES ON " + TestDatabase.NAME + ".* TO 'epm_setup_test'@'" + host + "'");
            }
        }
        // Posting these credentials makes the application write them to settingsFile, with the
        // password masked.
        console.post("/config/updateDatabaseConfig", Console.databaseSettings("epm_setup_test", "setup-secret"));
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            settings.load(reader);
        }
        assertEquals(TestDatabase.NAME, settings.getProperty("database.name"));
        String maskedPassword = settings.getProperty("database.password");
        assertNotEquals("setup-secret", maskedPassword);
        // Unmasking the stored value with the databaseKey entry of the key file gives back the
        // plain password, so the mask can be reversed with that key.
        assertEquals("setup-secret", GenericFunctions.unmaskString(maskedPassword,
                GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "databaseKey")));
        assertEquals(TestDatabase.NAME, Console.json(console.get("/config/runtimeConfig")).getJsonObject("runtimeConfig").getString("databaseName"));

        assertTrue(Console.json(console.get("/config/databaseSetup")).getBoolean("setupComplete"));
        assertEquals("0.4.2.3", GenericFunctions.getApplicationVersionNumber());
        console.post("/config/updateApplicationConfig", "{\"mfaKeyName\":\"EPM setup test\"}");
        ConfigurationDTO mfaKeyName = configDao.getConfigByName("mfaKeyName");
        assertEquals("EPM setup test", mfaKeyName.getValue());
        // Saved while nobody is signed in, the record's last update user id is 0.
        assertEquals(0, mfaKeyName.getLastUpdateUserId());
        assertEquals("EPM setup test", Console.json(console.get("/config/allApplicationConfig")).getJsonObject("config").getString("mfaKeyName"));
        // 70000 characters overflow the column, so this update is refused and the value saved just
        // before stays.
        console.post("/config/updateApplicationConfig", "{\"mfaKeyName\":\"" + "k".repeat(70000) + "\"}");
        assertEquals("EPM setup test", configDao.getConfigByName("mfaKeyName").getValue(), "a value too long for its column keeps the saved one");

        // checkSetup ends setup mode: it returns a controller public key, clears the setup flag
        // and writes setupMode=false to the settings file, as the next lines check.
        JsonObject setup = Console.json(console.get("/config/checkSetup"));
        assertTrue(setup.getBoolean("setupComplete"));
        assertFalse(setup.getString("controllerPublicKey").isBlank());
        assertFalse(ApplicationConfiguration.isSetupEnabled());
        assertTrue(Files.readString(settingsFile).contains("setupMode=false"));
        assertTrue(console.signIn().getBoolean("loginSuccess"));
        // Once setup mode is over, runtimeConfig answers with an empty body even to a signed-in
        // console.
        assertEquals("", console.get("/config/runtimeConfig"), "runtime settings are only shown in setup mode");

        // The restart rebuilds from the settings file alone; it must come up healthy with a
        // database and keep the public key that checkSetup reported.
        Console.restart(application);
        assertFalse(ApplicationConfiguration.isSetupEnabled());
        JsonObject health = Console.json(console.get("/health"));
        assertEquals("OK", health.getString("applicationStatus"));
        assertTrue(health.getBoolean("databaseAvailable"));
        assertEquals(setup.getString("controllerPublicKey"), ApplicationConfiguration.getControllerPublicKey());
    }

    @Test
    void reinitialiseStartsAControllerWhoseStartFailed() throws Exception {
        Console console = new Console(port);
        String goodSettings = System.getProperty("epm.config");
        Path badSettings = Path.of(goodSettings).resolveSibling("missing-database.properties");
        // The copy differs only in its database name, which gets a _missing suffix, so the restart
        // below cannot reach its database.
        Files.writeString(badSettings, Files.readString(Path.of(goodSettings)).replace("database.name=" + TestDatabase.NAME, "database.name=" + TestDatabase.NAME + "_missing"));
        System.setProperty("epm.config", badSettings.toString());
        Console.restart(application);
        JsonObject health = Console.json(console.get("/health"));
        assertFalse(health.getBoolean("initialised"));
        assertEquals("errors", health.getString("applicationStatus"));
        assertNotEquals("OK", health.getJsonObject("setupStatuses").getString("Database Connection"));
        // With a failed start, the root page reports the failure instead of the console.
        assertTrue(console.get("/").contains("failed to start"));
        // Console paths answer with an empty body here because no session exists after the failed
        // start.
        assertEquals("", console.get("/config/allApplicationConfig"), "no session is checked, so console paths are refused");

        // The good settings path must be back in place before reinitialise, which rereads it in
        // the running controller with no restart.
        System.setProperty("epm.config", goodSettings);
        console.post("/config/reinitialise", "{}");
        assertTrue(ApplicationConfiguration.initialised);
        assertEquals("OK", Console.json(console.get("/health")).getString("applicationStatus"));
    }
}
