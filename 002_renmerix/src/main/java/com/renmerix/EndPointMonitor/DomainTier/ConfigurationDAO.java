/*
 * Reads and writes named configuration entries in the EPM_CONFIG table through the injected
 * DatabaseConnection, mapping each row to a ConfigurationDTO. Each row keeps its value in one of
 * several typed columns chosen by its type; the read methods fill every typed field of the DTO,
 * while updateConfig writes only the column that matches the DTO's type. Both readers join
 * EPM_USERS to get the name of the last updating user, so a row whose lastUpdateUserId has no
 * matching user is never returned. The readers close the connection carried by the SelectResult
 * once all rows are read; updateConfig leaves connection handling to executeUpdateQuery.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ConfigurationDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ConfigurationDAO implements ConfigurationDAOInterface {

    /**
     * Injected by Spring; every query goes through it, and each select hands back the connection
     * that the caller here must close.
     */
    @Autowired
    DatabaseConnection db;

    @Override
    public ConfigurationDTO getConfigByName(String name) throws SQLException {
        // Stays null when no row matches, so callers get null rather than an exception for an
        // unknown name.
        ConfigurationDTO config = null;
        String query = "SELECT EPM_CONFIG.name, EPM_CONFIG.type, EPM_CONFIG.stringValue," +
                " EPM_CONFIG.integerValue, EPM_CONFIG.doubleValue, EPM_CONFIG.booleanValue," +
                " EPM_CONFIG.timestampValue, EPM_CONFIG.secure, EPM_USERS.name AS userName," +
                " EPM_CONFIG.timeValue, EPM_CONFIG.dateValue, EPM_CONFIG.secure," +
                " EPM_CONFIG.lastUpdateUserId, EPM_CONFIG.lastUpdateTimestamp FROM EPM_CONFIG" +
                " INNER JOIN EPM_USERS ON EPM_CONFIG.lastUpdateUserId = EPM_USERS.id WHERE EPM_CONFIG.name = ?";

        List<SQLParameter> parameters = new ArrayList(1);
        parameters.add(new SQLParameter(1, Types.VARCHAR, name));

        SelectResult queryResult = db.executeSelectQuery(query, parameters);
        ResultSet result = queryResult.getResult();
        // Only the first row is read; the WHERE clause on name limits the result to rows with
        // exactly this name.
        if (result.next()) {
            // By JDBC rules a SQL NULL reads as 0, 0.0 or false from getInt, getDouble and
            // getBoolean, and as null from the object getters, so typed fields that don't match
            // the entry's type come back as these defaults.
            config = ConfigurationDTO.builder().name(result.getString("name"))
                    .type(ConfigurationValueType.findByValue(result.getString("type")))
                    .stringValue(result.getString("stringValue"))
                    .integerValue(result.getInt("integerValue"))
                    .doubleValue(result.getDouble("doubleValue"))
                    .booleanValue(result.getBoolean("booleanValue"))
                    .timestampValue(result.getTimestamp("timestampValue"))
                    .timeValue(result.getTime("timeValue"))
                    .dateValue(result.getDate("dateValue"))
                    .secure(result.getBoolean("secure"))
                    .lastUpdateTimestamp(result.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(result.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(result.getString("userName"))
                    .build();
        }
        // The ResultSet is fully consumed above before its connection is closed, since rows cannot
        // be read afterwards.
        queryResult.getConnection().close();
        return config;
    }

    @Override
    public void updateConfig(ConfigurationDTO config) throws SQLException {
        // Capacity six matches the six placeholders shared by every REPLACE statement below.
        List<SQLParameter> parameters = new ArrayList(6);
        // REPLACE removes the old row and inserts the new one in one statement: an insert that fails keeps the old row.
        String query = null;
        parameters.add(new SQLParameter(1, Types.VARCHAR, config.getName()));

        // Picks the one value column for the DTO's type and binds config.getValue() to placeholder
        // 3 with the matching SQL type; a null type makes this switch throw NullPointerException,
        // and a type with no case here leaves query null.
        switch (config.getType()) {
            case STRING:
                query = "REPLACE INTO EPM_CONFIG (name, type, stringValue, secure," +
                        " lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?, ?)";
                parameters.add(new SQLParameter(3, Types.VARCHAR, config.getValue()));
                break;

            case INTEGER:
                query = "REPLACE INTO EPM_CONFIG (name, type, integerValue, secure," +
                        " lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?, ?)";
                parameters.add(new SQLParameter(3, Types.INTEGER, config.getValue()));
                break;

            case DOUBLE:
                query = "REPLACE INTO EPM_CONFIG (name, type, doubleValue, secure," +
                        " lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?, ?)";
                parameters.add(new SQLParameter(3, Types.DOUBLE, config.getValue()));
                break;

            case BOOLEAN:
                query = "REPLACE INTO EPM_CONFIG (name, type, booleanValue, secure," +
                        " lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?, ?)";
                parameters.add(new SQLParameter(3, Types.BOOLEAN, config.getValue()));
                break;

            case TIMESTAMP:
                query = "REPLACE INTO EPM_CONFIG (name, type, timestampValue, secure," +
                        " lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?, ?)";
                parameters.add(new SQLParameter(3, Types.TIMESTAMP, config.getValue()));
                break;

            case TIME:
                query = "REPLACE INTO EPM_CONFIG (name, type, timeValue, secure," +
                        " lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?, ?)";
                parameters.add(new SQLParameter(3, Types.TIME, config.getValue()));
                break;

            case DATE:
                query = "REPLACE INTO EPM_CONFIG (name, type, dateValue, secure," +
                        " lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?, ?)";
                parameters.add(new SQLParameter(3, Types.DATE, config.getValue()));
                break;
        }

        // These are added after placeholder 3, so list order (1, 3, 2, 4, 5, 6) differs from the
        // numbers given as each parameter's first argument.
        parameters.add(new SQLParameter(2, Types.VARCHAR, config.getType().getStringValue()));
        parameters.add(new SQLParameter(4, Types.BOOLEAN, config.getSecure()));
        // The update time is taken at the moment of the call, and any lastUpdateTimestamp set on
        // the DTO is not used.
        parameters.add(new SQLParameter(5, Types.TIMESTAMP, new Date()));
        parameters.add(new SQLParameter(6, Types.INTEGER, config.getLastUpdateUserId()));
        // Since REPLACE writes a whole new row, value columns not named in the chosen statement
        // get their defaults rather than keeping earlier values, for example an old integerValue
        // after the entry is rewritten as a STRING.
        db.executeUpdateQuery(query, parameters);
    }

    @Override
    public List<ConfigurationDTO> getGlobalConfig() throws SQLException {
        // An empty table yields this empty list, not null.
        List<ConfigurationDTO> globalConfig = new ArrayList<>();
        String query = "SELECT EPM_CONFIG.name, EPM_CONFIG.type, EPM_CONFIG.stringValue," +
                " EPM_CONFIG.integerValue, EPM_CONFIG.doubleValue, EPM_CONFIG.booleanValue," +
                " EPM_CONFIG.timestampValue, EPM_CONFIG.secure, EPM_USERS.name AS userName," +
                " EPM_CONFIG.timeValue, EPM_CONFIG.dateValue, EPM_CONFIG.secure," +
                " EPM_CONFIG.lastUpdateUserId, EPM_CONFIG.lastUpdateTimestamp FROM EPM_CONFIG" +
                " INNER JOIN EPM_USERS ON EPM_CONFIG.lastUpdateUserId = EPM_USERS.id ";
        // No placeholders here, because the query has no WHERE clause and returns every entry that
        // has a matching user.
        List<SQLParameter> parameters = new ArrayList(0);

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        // The if/do-while reads each row exactly once, the same as a plain while loop over next();
        // with no rows the body never runs.
        if (results.next()) {
            do {
                globalConfig.add(ConfigurationDTO.builder()
                        .name(results.getString("name"))
                        .type(ConfigurationValueType.findByValue(results.getString("type")))
                        .stringValue(results.getString("stringValue"))
                        .integerValue(results.getInt("integerValue"))
                        .doubleValue(results.getDouble("doubleValue"))
                        .booleanValue(results.getBoolean("booleanValue"))
                        .timestampValue(results.getTimestamp("timestampValue"))
                        .timeValue(results.getTime("timeValue"))
                        .dateValue(results.getDate("dateValue"))
                        .secure(results.getBoolean("secure"))
                        .lastUpdateTimestamp(results.getTimestamp("lastUpdateTimestamp"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .build());
            } while (results.next());
        }
        // Closed only after the loop, because the ResultSet depends on this connection.
        response.getConnection().close();

        return globalConfig;
    }
}
