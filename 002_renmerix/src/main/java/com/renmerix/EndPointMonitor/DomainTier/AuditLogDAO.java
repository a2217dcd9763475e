/*
 * Stores and queries audit-log rows in EPM_AUDITLOGENTRIES using the named-parameter JDBC template
 * obtained from db.getJdbc(). Reads join EPM_USERS for the user name and turn each row into an
 * AuditLogEntryDTO through the nested row mapper. The filtered query builds its WHERE clause from
 * whichever filters are present. The housekeeping lookup returns ids older than a cutoff, and
 * deleteAuditLogEntryById can then remove them one at a time.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.AuditLogEntryDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AuditLogDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AuditLogDAO implements AuditLogDAOInterface {
    // region Local data
    @Autowired
    DatabaseConnection db;
    // endregion

    // region Private Methods
    private static class AuditLogEntryDTORowMapper implements RowMapper<AuditLogEntryDTO> {
        /**
         * Column labels match the SELECT in getAuditLogEntries; name is the EPM_USERS column, not
         * a log field.
         */
        @Override
        public AuditLogEntryDTO mapRow(ResultSet row, int rowNum) throws SQLException {
            return AuditLogEntryDTO.builder()
                    .id(row.getLong("id"))
                    .timestamp(row.getTimestamp("timestamp"))
                    .userId(row.getInt("userId"))
                    .userName(row.getString("name"))
                    .module(row.getString("module"))
                    .message(row.getString("message"))
                    .build();
        }
    }
    // endregion

    // region Public methods
    @Override
    public void createAuditLogEntry(AuditLogEntryDTO log) {
        // id is not in the column list, so its value comes from the table itself.
        String query = "INSERT INTO EPM_AUDITLOGENTRIES (timestamp, userId, module, message) VALUES (:timestamp, :userId, :module, :message)";

        db.getJdbc().update(query, new MapSqlParameterSource()
            .addValue("timestamp", log.getTimestamp())
            .addValue("userId", log.getUserId())
            .addValue("module", log.getModule())
            .addValue("message", log.getMessage())
        );
    }

    @Override
    public List<AuditLogEntryDTO> getAuditLogEntries(Integer limit, Integer offset, UserDTO filterUser, String filterModule, java.util.Date filterStartTime, java.util.Date filterEndTime, String filterMessage) {
        // The INNER JOIN drops entries whose userId has no matching EPM_USERS row, so they never
        // appear in results.
        String query = "SELECT EPM_AUDITLOGENTRIES.id, EPM_AUDITLOGENTRIES.timestamp, EPM_AUDITLOGENTRIES.userId, EPM_AUDITLOGENTRIES.module, EPM_AUDITLOGENTRIES.message, EPM_USERS.name FROM EPM_AUDITLOGENTRIES INNER JOIN EPM_USERS ON EPM_AUDITLOGENTRIES.userId = EPM_USERS.id ";
        String where = "";
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        if (Objects.nonNull(filterUser)) {
            where += "EPM_AUDITLOGENTRIES.userId = :userId AND ";
            parameters.addValue("userId", filterUser.getId());
        }
        if (!filterModule.isEmpty()) {
            where += "EPM_AUDITLOGENTRIES.module = :module AND ";
            parameters.addValue("module", filterModule);
        }
        // The time range applies only when both bounds are given, and one bound alone is ignored.
        // BETWEEN includes both ends.
        if ((filterStartTime != null) && (filterEndTime != null)) {
            where += "EPM_AUDITLOGENTRIES.timestamp BETWEEN :startTime AND :endTime AND ";
            parameters.addValue("startTime", filterStartTime);
            parameters.addValue("endTime", filterEndTime);
        }
        if (!filterMessage.isEmpty()) {
            where += "EPM_AUDITLOGENTRIES.message LIKE :message AND ";
            // %% in the format emits a literal %, so "err" becomes "%err%", a contains match.
            parameters.addValue("message", String.format("%%%s%%", filterMessage));
        }

        // Drop the trailing "AND " of the last condition
        if (!where.isEmpty()) { query += "WHERE " + where.substring(0, where.length() - 4); }
        // With only a module filter, where is "EPM_AUDITLOGENTRIES.module = :module AND ", and
        // trimming four characters leaves "... = :module ". That kept space, or the one ending the
        // base query, separates ORDER BY from what comes before.
        query += "ORDER BY EPM_AUDITLOGENTRIES.timestamp DESC LIMIT :limit OFFSET :offset";
        parameters.addValue("limit", limit);
        parameters.addValue("offset", offset);

        return db.getJdbc().query(query, parameters, new AuditLogEntryDTORowMapper());
    }

    @Override
    public List<String> getAllAuditLogModuleNames() {
        String query = "SELECT DISTINCT EPM_AUDITLOGENTRIES.module FROM EPM_AUDITLOGENTRIES ORDER BY EPM_AUDITLOGENTRIES.module ASC";
        return db.getJdbc().queryForList(query, new MapSqlParameterSource(), String.class);
    }

    @Override
    public List<Integer> getAuditEntriesToHousekeep(java.util.Date housekeepDate) {
        String query = "SELECT EPM_AUDITLOGENTRIES.id FROM EPM_AUDITLOGENTRIES WHERE EPM_AUDITLOGENTRIES.timestamp < :timestamp";
        return db.getJdbc().queryForList(query, new MapSqlParameterSource("timestamp", housekeepDate), Integer.class);
    }

    @Override
    public void deleteAuditLogEntryById(Integer id) {
        String query = "DELETE FROM EPM_AUDITLOGENTRIES WHERE id = :id";
        db.getJdbc().update(query, new MapSqlParameterSource("id", id));
    }
    // endregion
}
