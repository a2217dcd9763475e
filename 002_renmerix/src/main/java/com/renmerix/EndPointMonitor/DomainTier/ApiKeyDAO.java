/*
 * Reads and writes API key rows in the EPM_APIKEYS table through the injected DatabaseConnection,
 * turning each row into an ApiKeyDTO with its builder. Reads join EPM_USERS to add the name of the
 * user who last updated the key. They run through executeSelectQuery and close the returned
 * connection themselves once the ResultSet is consumed. Writes go through
 * executeInsertQueryReturnKey or executeUpdateQuery with numbered SQLParameter lists whose
 * positions match the ? placeholders. The paged search leaves out the raw apiKey column, while the
 * single-key lookups by id or by stored key value include it.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ApiKeyDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ApiKeyDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ApiKeyDAO implements ApiKeyDAOInterface {
    // region Local Data
    @Autowired
    DatabaseConnection db;
    // endregion

    // region Public Methods
    @Override
    public List<ApiKeyDTO> searchApiKeys(String search, Integer offset) throws SQLException {
        List<ApiKeyDTO> keys = new ArrayList<>();
        SelectResult response;
        ResultSet results;
        String query;

        // The LEFT OUTER JOIN keeps keys whose lastUpdateUserId has no EPM_USERS row, and their
        // userName comes back null. apiKey is not selected, so the returned DTOs leave their key
        // unset and carry only maskedKey.
        query = "SELECT EPM_APIKEYS.id, EPM_APIKEYS.name, EPM_APIKEYS.readOnly, EPM_APIKEYS.enabled, EPM_APIKEYS.maskedKey, EPM_APIKEYS.lastInteractionTimestamp, EPM_APIKEYS.lastUpdateUserId, EPM_APIKEYS.lastUpdateTimestamp, EPM_USERS.name AS userName FROM EPM_APIKEYS LEFT OUTER JOIN EPM_USERS ON EPM_APIKEYS.lastUpdateUserId = EPM_USERS.id WHERE EPM_APIKEYS.name LIKE ? OR EPM_APIKEYS.maskedKey LIKE ? ORDER BY EPM_APIKEYS.name ASC LIMIT ? OFFSET ?";
        ArrayList<SQLParameter> parameters = new ArrayList<>(4);
        // The same pattern is bound twice, once for each LIKE. The search "ab" becomes "%ab%" and
        // matches anywhere in the text; % or _ typed in the search also act as wildcards, and a
        // null search becomes the literal "%null%" through string concatenation.
        parameters.add(new SQLParameter(1, java.sql.Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(2, java.sql.Types.VARCHAR, "%" + search + "%"));
        // LIMIT comes from the application-wide page size, so callers control only the offset,
        // which counts rows, not pages.
        parameters.add(new SQLParameter(3, java.sql.Types.INTEGER, ApplicationConfiguration.getDefaultPageSize()));
        parameters.add(new SQLParameter(4, java.sql.Types.INTEGER, offset));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        // JDBC getInt and getBoolean return 0 and false for SQL NULL, so a missing
        // lastUpdateUserId maps to 0, not null.
        while (results.next()) {
            keys.add(
                    ApiKeyDTO.builder()
                            .id(results.getInt("id"))
                            .name(results.getString("name"))
                            .readOnly(results.getBoolean("readOnly"))
                            .enabled(results.getBoolean("enabled"))
                            .maskedKey(results.getString("maskedKey"))
                            .lastInteraction(results.getTimestamp("lastInteractionTimestamp"))
                            .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                            .lastUpdateUserName((results.getString("userName")))
                            .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                            .build()
            );
        }

        // Closed only after the loop, because the ResultSet is read over this connection.
        response.getConnection().close();
        return keys;
    }

    @Override
    public ApiKeyDTO getById(Integer id) throws SQLException {
        ApiKeyDTO key = null;
        SelectResult response;
        ResultSet result;
        String query;

        query = "SELECT EPM_APIKEYS.id, EPM_APIKEYS.name, EPM_APIKEYS.readOnly, EPM_APIKEYS.enabled, EPM_APIKEYS.apiKey, EPM_APIKEYS.maskedKey, EPM_APIKEYS.lastInteractionTimestamp, EPM_APIKEYS.lastUpdateUserId, EPM_APIKEYS.lastUpdateTimestamp, EPM_USERS.name AS userName FROM EPM_APIKEYS LEFT OUTER JOIN EPM_USERS ON EPM_APIKEYS.lastUpdateUserId = EPM_USERS.id WHERE EPM_APIKEYS.id = ? ";
        ArrayList<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, java.sql.Types.INTEGER, id));
        response = db.executeSelectQuery(query, parameters);
        result = response.getResult();
        // Only the first returned row is mapped.
        if (result.next()) {
            key = ApiKeyDTO.builder()
                    .id(result.getInt("id"))
                    .name(result.getString("name"))
                    .readOnly(result.getBoolean("readOnly"))
                    .enabled(result.getBoolean("enabled"))
                    .key(result.getString("apiKey"))
                    .maskedKey(result.getString("maskedKey"))
                    .lastInteraction(result.getTimestamp("lastInteractionTimestamp"))
                    .lastUpdateUserId(result.getInt("lastUpdateUserId"))
                    .lastUpdateUserName((result.getString("userName")))
                    .lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
                    .build();
        }

        // Same close-after-read order as in searchApiKeys; key stays null when the if did not run.
        response.getConnection().close();
        return key;
    }

    @Override
    public ApiKeyDTO getByKeyHash(String keyHash) throws SQLException {
        ApiKeyDTO key = null;
        SelectResult response;
        ResultSet result;
        String query;

        query = "SELECT EPM_APIKEYS.id, EPM_APIKEYS.name, EPM_APIKEYS.readOnly, EPM_APIKEYS.enabled, EPM_APIKEYS.apiKey, EPM_APIKEYS.maskedKey, EPM_APIKEYS.lastInteractionTimestamp, EPM_APIKEYS.lastUpdateUserId, EPM_APIKEYS.lastUpdateTimestamp, EPM_USERS.name AS userName FROM EPM_APIKEYS LEFT OUTER JOIN EPM_USERS ON EPM_APIKEYS.lastUpdateUserId = EPM_USERS.id WHERE EPM_APIKEYS.apiKey = ? ";
        ArrayList<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, java.sql.Types.VARCHAR, keyHash));
        response = db.executeSelectQuery(query, parameters);
        result = response.getResult();
        if (result.next()) {
            key = ApiKeyDTO.builder()
                    .id(result.getInt("id"))
                    .name(result.getString("name"))
                    .readOnly(result.getBoolean("readOnly"))
                    .enabled(result.getBoolean("enabled"))
                    .key(result.getString("apiKey"))
                    .maskedKey(result.getString("maskedKey"))
                    .lastInteraction(result.getTimestamp("lastInteractionTimestamp"))
                    .lastUpdateUserId(result.getInt("lastUpdateUserId"))
                    .lastUpdateUserName((result.getString("userName")))
                    .lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
                    .build();
        }

        response.getConnection().close();
        return key;
    }

    @Override
    public ApiKeyDTO create(ApiKeyDTO key) throws SQLException {
        String query;

        // The column order here must match parameter positions 1 to 7 below.
        query = "INSERT INTO EPM_APIKEYS (name, readOnly, enabled, apiKey, maskedKey, lastUpdateUserId, lastUpdateTimestamp) VALUES (?, ?, ?, ?, ?, ?, ?)";
        ArrayList<SQLParameter> parameters = new ArrayList<>(7);
        parameters.add(new SQLParameter(1, Types.VARCHAR, key.getName()));
        parameters.add(new SQLParameter(2, Types.BOOLEAN, key.getReadOnly()));
        parameters.add(new SQLParameter(3, Types.BOOLEAN, key.getEnabled()));
        parameters.add(new SQLParameter(4, Types.VARCHAR, key.getKey()));
        parameters.add(new SQLParameter(5, Types.VARCHAR, key.getMaskedKey()));
        parameters.add(new SQLParameter(6, Types.INTEGER, key.getLastUpdateUserId()));
        parameters.add(new SQLParameter(7, Types.TIMESTAMP, key.getLastUpdateTime()));
        key.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
        return key;
    }

    @Override
    public void update(ApiKeyDTO key) throws SQLException {
        String query;

        // The id is bound last, as parameter 6, because it belongs to the WHERE clause after the
        // five SET values.
        query = "UPDATE EPM_APIKEYS SET name = ?, readOnly = ?, enabled = ?, lastUpdateUserId = ?, lastUpdateTimestamp = ? WHERE id = ?";
        ArrayList<SQLParameter> parameters = new ArrayList<>(6);
        parameters.add(new SQLParameter(1, Types.VARCHAR, key.getName()));
        parameters.add(new SQLParameter(2, Types.BOOLEAN, key.getReadOnly()));
        parameters.add(new SQLParameter(3, Types.BOOLEAN, key.getEnabled()));
        parameters.add(new SQLParameter(4, Types.INTEGER, key.getLastUpdateUserId()));
        parameters.add(new SQLParameter(5, Types.TIMESTAMP, key.getLastUpdateTime()));
        parameters.add(new SQLParameter(6, Types.INTEGER, key.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    @Override
    public void updateLastInteraction(ApiKeyDTO key) throws SQLException {
        String query;

        query = "UPDATE EPM_APIKEYS SET lastInteractionTimestamp = ? WHERE id = ?";
        ArrayList<SQLParameter> parameters = new ArrayList<>(2);
        parameters.add(new SQLParameter(1, Types.TIMESTAMP, key.getLastInteraction()));
        parameters.add(new SQLParameter(2, Types.INTEGER, key.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    @Override
    public void remove(ApiKeyDTO key) throws SQLException {
        String query;

        query = "DELETE FROM EPM_APIKEYS WHERE id = ?";
        ArrayList<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, key.getId()));
        db.executeUpdateQuery(query, parameters);
    }
    // endregion
}
