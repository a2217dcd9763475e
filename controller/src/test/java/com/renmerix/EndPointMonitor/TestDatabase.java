package com.renmerix.EndPointMonitor;

import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Makes the tests' database, endPointMonitorTest on the local MariaDB, from the shipped schema, and the settings
 * file that points the controller at it. Call before a Spring context starts.
 */
public final class TestDatabase {

    /** The code's own name for it (UpgradeService.resetTestDatabase); -Depm.testDatabase names another. */
    public static final String NAME = System.getProperty("epm.testDatabase", "endPointMonitorTest");
    /**
     * Connects without a database, because the test database is dropped and created over this
     * connection.
     */
    private static final String SERVER = "jdbc:mysql://127.0.0.1:3306/?allowPublicKeyRetrieval=true";

    private TestDatabase() {
    }

    /** Recreates the database from /sql/mysql_setup.sql, split on ';' as UpgradeService reads it. */
    public static synchronized void prepare() throws Exception {
        // Everything is written under target/test-settings, which the key file path also points
        // into.
        Path dir = Files.createDirectories(Path.of("target", "test-settings")).toAbsolutePath();
        Path settings = dir.resolve("endpointmonitor.properties");
        Files.writeString(settings, String.join("\n",
                "database.host=127.0.0.1", "database.port=3306", "database.name=" + NAME,
                "database.user=root", "database.password=", "keyFile=" + dir.resolve("endpointmonitor.keys"), ""));
        // The controller finds its settings through this property, so it must be set before a
        // context starts.
        System.setProperty("epm.config", settings.toString());

        String schema = GenericFunctions.inputStreamToString(TestDatabase.class.getResourceAsStream("/sql/mysql_setup.sql"), "");
        try (Connection connection = DriverManager.getConnection(SERVER, "root", "");
             Statement statement = connection.createStatement()) {
            // Dropping and recreating means every caller starts from the shipped schema, with no
            // rows left by an earlier test class.
            statement.execute("DROP DATABASE IF EXISTS " + NAME);
            statement.execute("CREATE DATABASE " + NAME);
            statement.execute("USE " + NAME);
            // A plain split, so a ';' inside a string or comment in the schema file would break a
            // statement in two.
            for (String query : schema.split(";")) {
                statement.execute(query);
            }
        }
    }
}
