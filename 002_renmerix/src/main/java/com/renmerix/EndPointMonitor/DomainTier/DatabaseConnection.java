package com.renmerix.EndPointMonitor.DomainTier;

import com.mysql.cj.jdbc.MysqlDataSource;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Pool and template are static, so every injected instance and the static calls share one pool.
 * connect() must run before any query method, or they meet a null pool.
 */
@Service
@Log4j2
public class DatabaseConnection {

    public static HikariDataSource pool;
    private static HikariConfig config = new HikariConfig();
    private static NamedParameterJdbcTemplate jdbc;

    /**
     * Connect to the database
     *
     * @throws Exception If an unhandled error occurs
     */
    public static void connect() throws Exception {
        try {
            // The stored database password is masked. The key is read from the key file under the
            // "databaseKey" entry and used to unmask it before it reaches the driver.
            String key = GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "databaseKey");
            String plainPassword = GenericFunctions.unmaskString(ApplicationConfiguration.getDatabasePassword(), key);
            // A started pool seals its configuration: each (re)connection, e.g. from the setup page, needs a new one
            config = new HikariConfig();
            MysqlDataSource mysql = new MysqlDataSource();
            mysql.setServerName(ApplicationConfiguration.getDatabaseHost());
            // The port is kept as text in configuration. A non-numeric value throws
            // NumberFormatException here, and the catch below records it as the setup status.
            mysql.setPort(Integer.parseInt(ApplicationConfiguration.getDatabasePort()));
            mysql.setDatabaseName(ApplicationConfiguration.getDatabaseName());
            mysql.setUser(ApplicationConfiguration.getDatabaseUser());
            mysql.setPassword(plainPassword);
            // Only the database name, host and user are logged here, not the unmasked password.
            log.info(String.format("Connecting to database %s on %s using user %s.", ApplicationConfiguration.getDatabaseName(), ApplicationConfiguration.getDatabaseHost(), ApplicationConfiguration.getDatabaseUser()));
            config.setPoolName("default");
            config.setMaximumPoolSize(ApplicationConfiguration.getMaximumDatabasePoolSize());
            config.setMinimumIdle(ApplicationConfiguration.getMinimumDatabasePoolSize());
            config.setIdleTimeout(ApplicationConfiguration.getDatabaseIdleConnectionTimeout());
            // Each statement commits on its own. None of the helpers below issues a commit or
            // rollback.
            config.setAutoCommit(true);
            // Hikari logs a possible leak for any connection held 60000 ms (one minute) without
            // being returned to the pool.
            config.setLeakDetectionThreshold(60000L);
            config.setDataSource(mysql);
            // Creating the HikariDataSource tries to open a connection, so a bad host or bad
            // credentials usually fail here and land in the catch.
            pool = new HikariDataSource(config);
            // The template uses the same underlying data source, so it sees the settings from this
            // call.
            jdbc = new NamedParameterJdbcTemplate(pool.getDataSource());
            log.debug("Successfully established connection to database.");
            // The setup status holds either "OK" or the failure message, keyed by the friendly
            // name, so the setup page can show why connecting failed. The exception is still
            // rethrown.
            ApplicationConfiguration.setupStatuses.put(SetupStatusItems.DATABASE_CONNECTION.friendlyName(), "OK");
        } catch (Exception e) {
            ApplicationConfiguration.setupStatuses.put(SetupStatusItems.DATABASE_CONNECTION.friendlyName(), e.getMessage());
            throw e;
        }
    }

    /**
     * Get a database connection
     *
     * @return JDBC Connection
     * @throws SQLException If an error occurs while retrieving a connection
     */
    public static Connection getConnection() throws SQLException {
        // The caller owns the returned connection and must close it to give it back to the pool.
        return pool.getConnection();
    }

    /**
     * Execute a SELECT query
     *
     * @param query      The query to execute
     * @param parameters The parameters to pass to the prepared statement
     * @return Returns a record set containing the results of the query
     * @throws SQLException If an error occurs while executing the query
     */
    @SuppressWarnings("unchecked")
    public SelectResult executeSelectQuery(String query, List<SQLParameter> parameters) throws SQLException {
        SQLException error;
        // On success this connection stays open: it travels inside SelectResult, and the caller
        // must close it once the ResultSet is read. On an SQL error it is closed here before
        // rethrowing.
        Connection connection = pool.getConnection();
        PreparedStatement statement = connection.prepareStatement(query);
        try {
            for (SQLParameter parameter : parameters) {
                // Each parameter carries its own 1-based placeholder index, so the list order does
                // not matter.
                statement.setObject(parameter.getId(), parameter.getValue(), parameter.getType());
            }
            // The timing covers execution only, not parameter binding or reading the rows.
            Long startTime = System.currentTimeMillis();
            ResultSet results = statement.executeQuery();
            Long endTime = System.currentTimeMillis();
            log.trace("The following query took " + (endTime - startTime) + "ms to execute: " + query);
            return new SelectResult(connection, results);
        } catch (SQLException e) {
            connection.close();
            log.error("SQL error: {}. Query: {}", e.getMessage(), query, e);
            error = e;
            throw error;
        }

    }

    /**
     * Execute an UPDATE query
     *
     * @param query      The query to execute
     * @param parameters The parameters to pass to the prepared statement
     * @return The number of rows updated
     * @throws SQLException If an error occurs while executing the query
     */
    @SuppressWarnings("unchecked")
    public int executeUpdateQuery(String query, List<SQLParameter> parameters) throws SQLException {
        SQLException error = null;
        Connection connection = pool.getConnection();
        PreparedStatement statement = connection.prepareStatement(query);
        try {
            for (SQLParameter parameter : parameters) {
                // UUID values are bound as their string form here. The other helpers pass values
                // to the driver unchanged.
                if (parameter.getValue() instanceof UUID) {
                    statement.setObject(parameter.getId(), parameter.getValue().toString(), parameter.getType());
                } else {
                    statement.setObject(parameter.getId(), parameter.getValue(), parameter.getType());
                }
            }
            Long startTime = System.currentTimeMillis();
            statement.execute();
            Long endTime = System.currentTimeMillis();
            log.trace("The following query took " + (endTime - startTime) + "ms to execute: " + query);
        } catch (SQLException e) {
            log.error("SQL error: {}. Query: {}. Parameters: {}", e.getMessage(), query, parameters, e);
            error = e;
        } finally {
            // The update count must be read before the statement is closed. Closing it first would
            // make the count unreadable.
            int updatedRows = statement.getUpdateCount();
            statement.close();
            connection.close();
            // A caught SQLException is rethrown only after the statement and connection are
            // closed, so the connection returns to the pool on both paths.
            if (Objects.nonNull(error)) {
                throw error;
            }
            return updatedRows;
        }
    }

    /**
     * Execute an INSERT query and return the key
     *
     * @param query      The query to execute
     * @param parameters The parameters to pass to the prepared statement
     * @return The key that corresponds to the record that was inserted
     * @throws SQLException If an error occurs while executing the query
     */
    @SuppressWarnings("unchecked")
    public <T> T executeInsertQueryReturnKey(String query, List<SQLParameter> parameters, Class<T> keyClass) throws SQLException {
        T key = null;
        SQLException error = null;
        Connection connection = pool.getConnection();
        // RETURN_GENERATED_KEYS must be requested here, or getGeneratedKeys below has nothing to
        // return.
        PreparedStatement statement = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
        try {
            for (SQLParameter parameter : parameters) {
                statement.setObject(parameter.getId(), parameter.getValue(), parameter.getType());
            }
            Long startTime = System.currentTimeMillis();
            statement.executeUpdate();
            Long endTime = System.currentTimeMillis();
            log.trace("The following query took " + (endTime - startTime) + "ms to execute: " + query);
            ResultSet results = statement.getGeneratedKeys();
            // If the insert generates several keys, the last one read is returned.
            while (results.next()) {
                key = results.getObject(1, keyClass);
                log.debug("The following query returned a key of {}: {}", key, query);
            }
            // An INSERT that yields no generated key is treated as a failure, not a null result.
            if (Objects.isNull(key)) {
                throw new SQLException("Attempt to execute INSERT query and return newly inserted key number did not result in a generated key being returned.");
            }
        } catch (SQLException e) {
            log.error("SQL error: {}. Query: {}", e.getMessage(), query, e);
            error = e;
        } finally {
            statement.close();
            connection.close();
            if (Objects.nonNull(error)) {
                throw error;
            }
            return key;
        }
    }

    /**
     * Execute an query defined to return a single optional key and return the key or null
     *
     * @param query      The query to execute
     * @param parameters The parameters to pass to the prepared statement
     * @return The key that corresponds to the record that was inserted
     * @throws SQLException If an error occurs while executing the query
     */
    public <T> T executeQueryReturnOptionalKey(String query, List<SQLParameter> parameters, Class<T> keyClass) throws SQLException {
        return executeQueryReturnOptionalKey(query, parameters, keyClass, null);
    }

    /**
     * Execute an query defined to return a single optional key and return the key or a default value
     *
     * @param query         The query to execute
     * @param parameters    The parameters to pass to the prepared statement
     * @param keyClass      The class of the key to return
     * @param defaultValue  The value to return if none are received
     * @param <T>           The type of the key being returned
     * @return The key that corresponds to the record that was inserted
     * @throws SQLException If an error occurs while executing the query
     */
    @SuppressWarnings("Duplicates")
    public <T> T executeQueryReturnOptionalKey(String query, List<SQLParameter> parameters, Class<T> keyClass, T defaultValue) throws SQLException {
        // Starts at the default value, so it is returned unchanged when the statement generates no
        // key. Only the first generated key is read.
        T key = defaultValue;
        SQLException error = null;
        Connection connection = pool.getConnection();
        PreparedStatement statement = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
        try {
            for (SQLParameter parameter : parameters) {
                statement.setObject(parameter.getId(), parameter.getValue(), parameter.getType());
            }
            Long startTime = System.currentTimeMillis();
            // executeUpdate is used, so the query must be a data-changing statement, not a SELECT.
            statement.executeUpdate();
            Long endTime = System.currentTimeMillis();
            log.trace("The following query took {}ms to execute: {}", (endTime - startTime), query);
            ResultSet results = statement.getGeneratedKeys();
            if (results.next()) {
                key = results.getObject(1, keyClass);
                log.debug("The following query returned a key of {}: {}", key, query);
            }
        } catch (SQLException e) {
            log.error("SQL error: {}. Query: {}. Parameters: {}", e.getMessage(), query, parameters, e);
            error = e;
        } finally {
            statement.close();
            connection.close();
            if (Objects.nonNull(error)) {
                throw error;
            }
            return key;
        }
    }

    /**
     * Execute a batch query
     *
     * @param query The query to execute
     * @param listOfParameters The parameters to pass to the prepared statement
     * @throws SQLException If an error occurs while executing the query
     */
    @SuppressWarnings("unchecked")
    public void executeUpdateBatch(String query, List<List<SQLParameter>> listOfParameters) throws SQLException {
        // An empty list returns before a connection is borrowed, so no empty batch is sent.
        if (listOfParameters.size() == 0) return;
        Connection connection = pool.getConnection();
        if (listOfParameters.size() == 0) {
            return;
        }
        PreparedStatement statement = connection.prepareStatement(query);
        try {
            for (List<SQLParameter> parameters : listOfParameters) {
                for (SQLParameter parameter : parameters) {
                    // Parameter values stay set between rows. Each row should therefore bind every
                    // placeholder, or it reuses the previous row's value.
                    statement.setObject(parameter.getId(), parameter.getValue(), parameter.getType());
                }
                statement.addBatch();
            }
            Long startTime = System.currentTimeMillis();
            statement.executeBatch();
            Long endTime = System.currentTimeMillis();
            log.trace("The following batch query took " + (endTime - startTime) + "ms to execute: " + query + ". The query was executed " + listOfParameters.size() + " times as part of a batch.");
        } catch (SQLException e) {
            log.error("SQL error: {}. Query: {}", e.getMessage(), query, e);
            throw e;
        } finally {
            statement.close();
            connection.close();
        }
    }

    /**
     * Get an Integer from a ResultSet
     *
     * @param result The ResultSet to get the data from
     * @param columnName The name of the column containing the data
     * @return An integer, if an integer was in the column, otherwise null
     */
    public Integer getInt(ResultSet result, String columnName) throws SQLException {
        // getInt returns 0 for SQL NULL. wasNull tells a stored 0 (returned as 0) apart from NULL
        // (returned as null).
        Integer value = result.getInt(columnName);
        return result.wasNull() ? null : value;
    }

    /**
     * Get the JDBC template object for general SQL queries
     *
     * @return The JDBC template object
     */
    public NamedParameterJdbcTemplate getJdbc() {
        // This is null until connect() has run.
        return DatabaseConnection.jdbc;
    }

    /**
     * Determines and returns whether or not the database is available
     * @return    Whether or not the database is available
     */
    public Boolean isDatabaseAvailable() {
        // "Available" means a connection could be borrowed and reports itself open; no query is
        // sent. Any exception, including the null pool before connect(), yields false.
        try {
            Connection connection = this.getConnection();
            Boolean closed = connection.isClosed();
            connection.close();
            return !closed;
        } catch (Exception e) {
            log.error("Failed to obtain a database connection. The error was: " + e.getMessage(), e);
            return false;
        }
    }
}
