package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;
import com.renmerix.EndPointMonitor.ServiceTier.UpgradeService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

/**
 * The controller started on a database in the shape of version 0.4.2.1 (the shipped schema with UpgradeService's
 * 0.4.2.2 step undone) runs that step at its start and records the current version; at the current version the
 * upgrade runs nothing.
 */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "epm.test=upgrade")
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
class UpgradeTest {

    /**
     * Derived from the database name, so a database chosen with -Depm.testDatabase gets its own
     * admin user.
     */
    static final String ADMIN = TestDatabase.NAME + "_admin";

    @Autowired UpgradeService upgradeService;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.prepare();
        // Each pair is {current path, older path}; the updates put the older paths back so that
        // the upgrade has to rename them again.
        String[][] renamed = { { "/config/auth/search", "/config/searchAuthenticationServices" },
                { "/config/users/getById", "/userManagement/getUserById" }, { "/config/groups/search", "/userManagement/searchUserGroups" },
                { "/config/checkHosts/search", "/config/searchCheckHosts" }, { "/config/checkHosts/generateKeyPair", "/config/generateAgentKeyPair" } };
        for (String[] path : renamed) {
            CheckRunTest.sql("UPDATE EPM_CONTROLLERS SET path = '" + path[1] + "' WHERE path = '" + path[0] + "'");
        }
        // Undoes the rest of the step. It removes a newer controller path and the permissions of
        // it and the older check-host search path, restores typed value columns in two settings
        // tables, and turns type columns back into integers. It drops salt and archived, and marks
        // previousVersion as 0.4.2.1.
        CheckRunTest.sql(
                "DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path IN ('/config/users/search', '/config/searchCheckHosts'))",
                "DELETE FROM EPM_CONTROLLERS WHERE path = '/config/users/search'",
                "ALTER TABLE EPM_AUTHENTICATIONSERVICECONFIG RENAME COLUMN value TO stringValue",
                "ALTER TABLE EPM_AUTHENTICATIONSERVICECONFIG ADD COLUMN type VARCHAR(16), ADD COLUMN integerValue INTEGER, ADD COLUMN doubleValue DOUBLE, "
                        + "ADD COLUMN booleanValue BOOLEAN, ADD COLUMN timestampValue DATETIME, ADD COLUMN secure BOOLEAN",
                "INSERT INTO EPM_AUTHENTICATIONSERVICECONFIG (authenticationServiceId, name, booleanValue) VALUES (999, 'allowPasswordChanges', true)",
                "ALTER TABLE EPM_USERSETTINGS RENAME COLUMN value TO stringValue",
                "ALTER TABLE EPM_USERSETTINGS ADD COLUMN type VARCHAR(16), ADD COLUMN integerValue INTEGER, ADD COLUMN doubleValue DOUBLE, "
                        + "ADD COLUMN booleanValue BOOLEAN, ADD COLUMN timestampValue DATETIME",
                "UPDATE EPM_AUTHENTICATIONSERVICES SET type = CASE type WHEN 'LDAP' THEN '1' WHEN 'LOCAL' THEN '2' ELSE '3' END",
                "ALTER TABLE EPM_AUTHENTICATIONSERVICES MODIFY COLUMN type INTEGER NOT NULL",
                "ALTER TABLE EPM_USERS DROP COLUMN salt",
                "ALTER TABLE EPM_GROUPS DROP COLUMN archived",
                "ALTER TABLE EPM_CHECKHOSTS MODIFY COLUMN type INTEGER NOT NULL",
                "UPDATE EPM_DATABASE SET stringValue = '0.4.2.1' WHERE name = 'previousVersion'",
                // A user with a password for the upgrade's admin connection
                "CREATE USER IF NOT EXISTS '" + ADMIN + "'@'%' IDENTIFIED BY 'upgrade'",
                "CREATE USER IF NOT EXISTS '" + ADMIN + "'@'localhost' IDENTIFIED BY 'upgrade'",
                "GRANT ALL ON " + TestDatabase.NAME + ".* TO '" + ADMIN + "'@'%'",
                "GRANT ALL ON " + TestDatabase.NAME + ".* TO '" + ADMIN + "'@'localhost'");

        // Upgrades allowed, with the admin user and its password masked as the setup page stores it
        new ApplicationConfiguration().populateLocalConfiguration();
        // The admin password is masked with databaseKey from the key file, the form the settings
        // file holds it in; the local configuration is loaded just above, before getKeyFile() is
        // called.
        String masked = GenericFunctions.maskString("upgrade", GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "databaseKey"));
        // APPEND keeps the lines prepare() wrote and adds the three upgrade settings after them.
        Files.writeString(Path.of(System.getProperty("epm.config")), String.join("\n", "database.allowUpgrades=true",
                "database.adminUser=" + ADMIN, "database.adminPassword=" + masked, ""), StandardOpenOption.APPEND);
    }

    @Test
    void startUpgradesFrom0421AndRunsNothingAtCurrentVersion() throws Exception {
        // The context start has already run the upgrade before this test, and "Database Update" is
        // the status it recorded; previousVersion now holds the current application version.
        assertEquals("OK", ApplicationConfiguration.setupStatuses.get("Database Update"));
        assertEquals(GenericFunctions.getApplicationVersionNumber(), value("SELECT stringValue FROM EPM_DATABASE WHERE name = 'previousVersion'"));
        // These checks show the step redone: the salt column and the newer controller path exist
        // again, this host's type is stored as text, and row 999's booleanValue true now reads
        // back as value "true".
        assertEquals("1", value("SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = '" + TestDatabase.NAME
                + "' AND TABLE_NAME = 'EPM_USERS' AND COLUMN_NAME = 'salt'"));
        assertEquals("1", value("SELECT COUNT(*) FROM EPM_CONTROLLERS WHERE path = '/config/users/search'"));
        assertEquals("CONTROLLER", value("SELECT type FROM EPM_CHECKHOSTS WHERE id = " + ApplicationConfiguration.thisHost.getId()));
        assertEquals("true", value("SELECT value FROM EPM_AUTHENTICATIONSERVICECONFIG WHERE authenticationServiceId = 999"));

        // At the current version: the step's last query (deleting every node action) does not run again
        CheckRunTest.sql("INSERT INTO EPM_NODEACTIONS (action, checkHostId, createdTimestamp, started) VALUES ('UPDATE_HOST', 999, NOW(), true)");
        upgradeService.runUpgrade();
        // The node action inserted just before the rerun survives, showing that runUpgrade() ran
        // no step at the current version.
        assertEquals("1", value("SELECT COUNT(*) FROM EPM_NODEACTIONS WHERE checkHostId = 999"));
    }

    /**
     * Returns the first column of the first row as a string; every query here returns at least one
     * row.
     */
    private static String value(String query) throws Exception {
        try (var connection = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + TestDatabase.NAME, "root", "");
             var result = connection.createStatement().executeQuery(query)) {
            result.next();
            return result.getString(1);
        }
    }
}
