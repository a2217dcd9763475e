package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Performs any database upgrades needed by a specific version of the application.
 */
@Service
@Log4j2
public class UpgradeDAO {
    /**
     * Holds the administrative connection opened by connect and closed at the end of runQueries.
     * It is separate from the connections supplied by db.
     */
    private Connection connection;

    @Autowired
    DatabaseConnection db;

    /**
     * Establishes a database connection with administrative credentials (Used when performing upgrades that alter the
     * database).
     *
     * @throws Exception if the database connection fails.
     */
    private void connect() throws Exception {
        // serverTimezone=GMT makes the driver read and write time values as GMT.
        // allowPublicKeyRetrieval lets the driver fetch the server's public key during password
        // authentication.
        String connectionUrl = String.format("jdbc:mysql://%s:%s/%s?" +
                        "allowPublicKeyRetrieval=true&useLegacyDatetimeCode=false&serverTimezone=GMT&useTimezone=true",
                ApplicationConfiguration.getDatabaseHost(),
                ApplicationConfiguration.getDatabasePort(),
                ApplicationConfiguration.getDatabaseName());

        // Loads the MySQL driver class so that DriverManager can find it for a jdbc:mysql URL.
        Class.forName("com.mysql.jdbc.Driver");
        // Only the user name is logged; the password is never written to the log.
        log.debug("Setup User: {}", ApplicationConfiguration.getDatabaseAdminUser());
        // The admin password is kept masked in configuration and is unmasked here with the
        // "databaseKey" entry from the key file.
        connection = DriverManager.getConnection(connectionUrl,
                ApplicationConfiguration.getDatabaseAdminUser(),
                GenericFunctions.unmaskString(ApplicationConfiguration.getDatabaseAdminPassword(),
                        GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "databaseKey")));
    }

    /**
     * Gets the previous version number of the application/database by reading the EPM_DATABASE table.
     *
     * @return a {@link String} containing the stored version number, or null if none was found
     */
    public String getPreviousVersion() {
        // Stays null when no "previousVersion" row exists or when the lookup fails, so callers
        // cannot tell those two cases apart.
        String version = null;
        String query = "SELECT EPM_DATABASE.stringValue FROM EPM_DATABASE WHERE EPM_DATABASE.name = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.VARCHAR, "previousVersion"));

        try {
            SelectResult response = db.executeSelectQuery(query, parameters);
            ResultSet result = response.getResult();
            if (result.next()) {
                version = result.getString("stringValue");
            }
            response.getConnection().close();
        } catch (SQLException e) {
            log.error("Error finding current version of application database: " + e.getMessage(), e);
        }

        return version;
    }

    /**
     * Sets the previous version in the EPM_DATABASE table to the application's current version number.
     *
     * @throws Exception if a database error occurs.
     */
    public void setPreviousVersion() throws SQLException, Exception {
        // This is an update only. If the "previousVersion" row does not exist, no row is changed
        // and none is created.
        String query = "UPDATE EPM_DATABASE SET stringValue = ? WHERE name = ?";
        List<SQLParameter> parameters = new ArrayList<>(2);
        parameters.add(new SQLParameter(1, Types.VARCHAR, GenericFunctions.getApplicationVersionNumber()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, "previousVersion"));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Executes a list of SQL queries against the database using a database connection that has administrative
     * permissions (i.e. so that additional tables can be created if needed or other maintenance can be performed).
     *
     * @param queries a {@link List} containing the queries to be executed
     *
     * @throws Exception if a database error occurs
     */
    public void runQueries(List<String> queries) throws Exception {
        // Each call opens a fresh admin connection. Queries run in list order, and a failure
        // throws and stops the loop, leaving later queries unrun. With JDBC's default auto-commit,
        // earlier queries remain applied.
        connect();
        for (String query : queries) {
            log.info("Running the following upgrade query:\r\n" + query);
            // Each query is run exactly as given, with no bound parameters.
            PreparedStatement statement = connection.prepareStatement(query);
            statement.execute();
            statement.close();
        }
        connection.close();
    }
}
