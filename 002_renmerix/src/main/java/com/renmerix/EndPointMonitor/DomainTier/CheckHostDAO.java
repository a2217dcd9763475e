package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckHostDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Log4j2
@Service
public class CheckHostDAO implements CheckHostDAOInterface {

    @Autowired
    DatabaseConnection db;

    /**
     * getById method retrieves the check host from the database, by its ID.
     * @param id - the check host ID.
     * @return the check host data object.
     */
    @Override
    public CheckHostDTO getById(Integer id) {
        // Uses an INNER JOIN on the user table, so a host whose lastUpdateUserId has no matching
        // user is not found here and null is returned, while getByType, getByNotification and
        // search still list it through an outer join.
        String query = "SELECT EPM_CHECKHOSTS.id, EPM_CHECKHOSTS.description, EPM_CHECKHOSTS.enabled, " +
                "EPM_CHECKHOSTS.maxConcurrentWebJourneyChecks, EPM_CHECKHOSTS.lastUpdateTimestamp, " +
                "EPM_CHECKHOSTS.hostname, EPM_CHECKHOSTS.lastUpdateUserId, EPM_CHECKHOSTS.type, " +
                "EPM_CHECKHOSTS.publicKey, EPM_CHECKHOSTS.agentSendFiles, " +
                "EPM_CHECKHOSTS.autoRegistered, EPM_CHECKHOSTS.version, EPM_CHECKHOSTS.lastCheckInTimestamp, " +
                "EPM_USERS.name AS userName FROM EPM_CHECKHOSTS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKHOSTS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKHOSTS.id = :id " +
                "AND EPM_CHECKHOSTS.archived = false";
        try {
            // queryForObject throws EmptyResultDataAccessException when no row matches, which is
            // turned into a null return; more than one matching row raises an exception that is
            // not caught.
            final CheckHostDTO checkHost = db.getJdbc().queryForObject(query,
                    new MapSqlParameterSource("id", id),
                    new CheckHostDTORowMapper());
            return checkHost;
        } catch (EmptyResultDataAccessException ex) {
            return null;
        }
    }

    /**
     * getByType method retrieves a list of check hosts by the provided host type.
     * @param type - the host type.
     * @return a list of check host data objects.
     */
    @Override
    public List<CheckHostDTO> getByType(HostType type) {
        // The outer join keeps hosts without a matching user; their userName maps to null.
        String query = "SELECT EPM_CHECKHOSTS.id, EPM_CHECKHOSTS.description, EPM_CHECKHOSTS.enabled, " +
                "EPM_CHECKHOSTS.maxConcurrentWebJourneyChecks, EPM_CHECKHOSTS.lastUpdateTimestamp, " +
                "EPM_CHECKHOSTS.hostname, EPM_CHECKHOSTS.lastUpdateUserId, EPM_CHECKHOSTS.type, " +
                "EPM_CHECKHOSTS.publicKey, EPM_CHECKHOSTS.agentSendFiles, " +
                "EPM_CHECKHOSTS.autoRegistered, EPM_CHECKHOSTS.version, EPM_CHECKHOSTS.lastCheckInTimestamp, " +
                "EPM_USERS.name AS userName FROM EPM_CHECKHOSTS " +
                "LEFT OUTER JOIN EPM_USERS ON EPM_CHECKHOSTS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKHOSTS.archived = false AND EPM_CHECKHOSTS.type = :type " +
                "ORDER BY EPM_CHECKHOSTS.hostname ASC ";
        // The type is matched by the enum constant name, the same form add and update store.
        final List<CheckHostDTO> checkHosts = db.getJdbc().query(query,
                new MapSqlParameterSource("type", type.name()),
                new CheckHostDTORowMapper());
        return checkHosts;
    }

    /**
     * getAll method retrieves all check hosts from the database.
     * @param includeDisabled - if true, disabled check hosts will be retrieved as well.
     * @return a list containing all check hosts.
     */
    @Override
    public List<CheckHostDTO> getAll(Boolean includeDisabled) {
        // The enabled filter works together with the negated flag below. includeDisabled true
        // binds false, giving IN (true, false), so every host matches. false binds true, giving IN
        // (true, true), so only enabled hosts match.
        String query = "SELECT EPM_CHECKHOSTS.id, EPM_CHECKHOSTS.description, EPM_CHECKHOSTS.enabled, " +
                "EPM_CHECKHOSTS.maxConcurrentWebJourneyChecks, EPM_CHECKHOSTS.lastUpdateTimestamp, " +
                "EPM_CHECKHOSTS.hostname, EPM_CHECKHOSTS.lastUpdateUserId, EPM_CHECKHOSTS.type, " +
                "EPM_CHECKHOSTS.publicKey, EPM_CHECKHOSTS.agentSendFiles, " +
                "EPM_CHECKHOSTS.autoRegistered, EPM_CHECKHOSTS.version, EPM_CHECKHOSTS.lastCheckInTimestamp, " +
                "EPM_USERS.name AS userName FROM EPM_CHECKHOSTS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKHOSTS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKHOSTS.archived = false AND EPM_CHECKHOSTS.enabled IN (true, :enabled)";
        final List<CheckHostDTO> checkHosts = db.getJdbc().query(query,
                new MapSqlParameterSource("enabled", !includeDisabled),
                new CheckHostDTORowMapper());
        return checkHosts;
    }

    /**
     * getCheckCount method returns the number of checks assigned to a check host.
     * @param checkHost - the check host data object.
     * @return the number of checks assigned to the given check host.
     */
    @Override
    public Integer getCheckCount(CheckHostDTO checkHost) {
        // COUNT always yields exactly one row, so this returns 0 rather than null when the host
        // has no non-archived checks.
        String query = "SELECT COUNT(EPM_CHECKS.id) AS checkCount FROM EPM_CHECKS " +
                "WHERE EPM_CHECKS.checkHostId = :id AND EPM_CHECKS.archived = false";
        final Integer count = db.getJdbc().queryForObject(query,
                new MapSqlParameterSource("id", checkHost.getId()),
                Integer.class);
        return count;
    }

    /**
     * getByHostnameAndType method retrieves a check host by the provided hostname and type.
     * @param hostname - the hostname.
     * @param type - the type.
     * @return the check host data object.
     */
    @Override
    public CheckHostDTO getByHostnameAndType(String hostname, HostType type) {
        String query = "SELECT EPM_CHECKHOSTS.id, EPM_CHECKHOSTS.description, EPM_CHECKHOSTS.enabled, " +
                "EPM_CHECKHOSTS.maxConcurrentWebJourneyChecks, EPM_CHECKHOSTS.hostname, " +
                "EPM_CHECKHOSTS.lastUpdateTimestamp, EPM_CHECKHOSTS.lastUpdateUserId, EPM_CHECKHOSTS.type, " +
                "EPM_CHECKHOSTS.publicKey, EPM_CHECKHOSTS.agentSendFiles, EPM_CHECKHOSTS.version, " +
                "EPM_CHECKHOSTS.autoRegistered, EPM_CHECKHOSTS.lastCheckInTimestamp, " +
                "EPM_USERS.name AS userName FROM EPM_CHECKHOSTS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKHOSTS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKHOSTS.hostname = :hostname AND EPM_CHECKHOSTS.type = :type " +
                "AND EPM_CHECKHOSTS.archived = false";
        try {
            // If several non-archived rows share this hostname and type, queryForObject throws
            // instead of returning one of them.
            final CheckHostDTO checkHost = db.getJdbc().queryForObject(query,
                    new MapSqlParameterSource()
                            .addValue("hostname", hostname)
                            .addValue("type", type.name()),
                    new CheckHostDTORowMapper());
            return checkHost;
        } catch (EmptyResultDataAccessException ex) {
            return null;
        }
    }

    /**
     * getByHostnameAndTypes method retrieves a list of check hosts by the provided hostname and list of host types.
     * @param hostname - the hostname.
     * @param types - the list of host types.
     * @return a list of check host data objects.
     */
    @Override
    public List<CheckHostDTO> getByHostnameAndTypes(String hostname, List<HostType> types) {
        List<String> typeIds = types.stream().map(HostType::name).toList();
        String query = "SELECT EPM_CHECKHOSTS.id, EPM_CHECKHOSTS.description, EPM_CHECKHOSTS.enabled, " +
                "EPM_CHECKHOSTS.maxConcurrentWebJourneyChecks, EPM_CHECKHOSTS.hostname, " +
                "EPM_CHECKHOSTS.lastUpdateTimestamp, EPM_CHECKHOSTS.lastUpdateUserId, EPM_CHECKHOSTS.type, " +
                "EPM_CHECKHOSTS.publicKey, EPM_CHECKHOSTS.agentSendFiles, EPM_CHECKHOSTS.version, " +
                "EPM_CHECKHOSTS.autoRegistered, EPM_CHECKHOSTS.lastCheckInTimestamp, " +
                "EPM_USERS.name AS userName FROM EPM_CHECKHOSTS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKHOSTS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKHOSTS.hostname = :hostname AND EPM_CHECKHOSTS.type IN ( :types ) " +
                "AND EPM_CHECKHOSTS.archived = false";
        // The list of type names is bound as a collection, which the named-parameter template
        // expands into one placeholder per element inside IN ( ).
        final List<CheckHostDTO> checkHost = db.getJdbc().query(query,
                new MapSqlParameterSource()
                        .addValue("hostname", hostname)
                        .addValue("types", typeIds),
                new CheckHostDTORowMapper());
        return checkHost;
    }

    /**
     * getByNotification method retrieves all check hosts associated with a notification
     * and populates the notification model with the retrieved check hosts.
     * @param notification - the notification object.
     * @return a list of check host data objects retrieved.
     */
    @Override
    public List<CheckHostDTO> getByNotification(NotificationDTO notification) {
        // Unlike the other reads, this query has no archived filter, so archived hosts linked to
        // the notification are still returned.
        String query = "SELECT EPM_CHECKHOSTS.id, EPM_CHECKHOSTS.description, EPM_CHECKHOSTS.enabled, " +
                "EPM_CHECKHOSTS.maxConcurrentWebJourneyChecks, EPM_CHECKHOSTS.hostname, " +
                "EPM_CHECKHOSTS.lastUpdateTimestamp, EPM_CHECKHOSTS.lastUpdateUserId, EPM_CHECKHOSTS.type, " +
                "EPM_CHECKHOSTS.publicKey, EPM_CHECKHOSTS.agentSendFiles, EPM_CHECKHOSTS.version, " +
                "EPM_CHECKHOSTS.autoRegistered, EPM_CHECKHOSTS.lastCheckInTimestamp, " +
                "EPM_USERS.name AS userName FROM EPM_CHECKHOSTS " +
                "LEFT OUTER JOIN EPM_USERS ON EPM_CHECKHOSTS.lastUpdateUserId = EPM_USERS.id " +
                "INNER JOIN EPM_NOTIFICATIONCHECKHOSTS ON EPM_CHECKHOSTS.id = EPM_NOTIFICATIONCHECKHOSTS.checkHostId " +
                "WHERE EPM_NOTIFICATIONCHECKHOSTS.notificationId = :notificationId";
        // Overwrites the notification's check host list in place; the returned list is the same
        // one stored on the notification.
        notification.setCheckHosts(db.getJdbc().query(query,
                new MapSqlParameterSource("notificationId", notification.getId()),
                new CheckHostDTORowMapper()));
        return notification.getCheckHosts();
    }

    /**
     * search method retrieves a list of check hosts using the supplied search parameters:
     * hostname, description, and auto registered status.
     * @param search - the text to search in hostname or description.
     * @param includeAutoRegistered - if true, check hosts that were auto-registered will be included.
     * @param offset - the number of records to skip.
     * @return a list of check host data objects retrieved.
     */
    @Override
    public List<CheckHostDTO> search(String search, Boolean includeAutoRegistered, int offset) {
        // Both flag filters follow the same pattern as getAll: includeAutoRegistered false gives
        // IN (false, false), so only manually added hosts match; true matches both.
        String query = "SELECT EPM_CHECKHOSTS.id, EPM_CHECKHOSTS.description, EPM_CHECKHOSTS.enabled, " +
                "EPM_CHECKHOSTS.maxConcurrentWebJourneyChecks, EPM_CHECKHOSTS.hostname, " +
                "EPM_CHECKHOSTS.lastUpdateTimestamp, EPM_CHECKHOSTS.lastUpdateUserId, EPM_CHECKHOSTS.type, " +
                "EPM_CHECKHOSTS.publicKey, EPM_CHECKHOSTS.agentSendFiles, EPM_CHECKHOSTS.version, " +
                "EPM_CHECKHOSTS.autoRegistered, EPM_CHECKHOSTS.lastCheckInTimestamp, " +
                "EPM_USERS.name AS userName FROM EPM_CHECKHOSTS " +
                "LEFT OUTER JOIN EPM_USERS ON EPM_CHECKHOSTS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE (EPM_CHECKHOSTS.hostname LIKE :search OR EPM_CHECKHOSTS.description LIKE :search) " +
                "AND EPM_CHECKHOSTS.autoRegistered IN ( false, :autoRegistered ) " +
                "AND EPM_CHECKHOSTS.archived = false " +
                "ORDER BY EPM_CHECKHOSTS.hostname ASC, EPM_CHECKHOSTS.description ASC " +
                "LIMIT :limit OFFSET :offset";
        final List<CheckHostDTO> checkHosts = db.getJdbc().query(query,
                new MapSqlParameterSource()
                        .addValue("search", String.format("%%%s%%", search))
                        .addValue("autoRegistered", includeAutoRegistered)
                        .addValue("limit", ApplicationConfiguration.getDefaultPageSize())
                        .addValue("offset", offset),
                new CheckHostDTORowMapper());
        return checkHosts;
    }

    /**
     * add method saves a new check host to the database.
     * @param checkHost - the check host data object.
     * @return the check host data object, with its ID assigned upon save.
     */
    @Override
    public CheckHostDTO add(CheckHostDTO checkHost) {
        String query = "INSERT INTO EPM_CHECKHOSTS (hostname, description, enabled, " +
                "maxConcurrentWebJourneyChecks, type, publicKey, agentSendFiles, autoRegistered, " +
                "version, lastCheckInTimestamp, lastUpdateTimestamp, lastUpdateUserId) " +
                "VALUES (:hostname, :description, :enabled, :maxConcurrentWebJourneyChecks, " +
                ":type, :publicKey, :agentSendFiles, :autoRegistered, :version, :lastCheckInTimestamp, " +
                ":lastUpdateTimestamp, :lastUpdateUserId)";
        // Receives the key the database generates for the new row.
        GeneratedKeyHolder key = new GeneratedKeyHolder();
        db.getJdbc().update(query,
                new MapSqlParameterSource()
                        .addValue("hostname", checkHost.getHostname())
                        .addValue("description", checkHost.getDescription())
                        .addValue("enabled", checkHost.getEnabled())
                        .addValue("maxConcurrentWebJourneyChecks", checkHost.getMaxConcurrentWebJourneyChecks())
                        .addValue("type", checkHost.getHostType().name())
                        .addValue("publicKey", checkHost.getPublicKey())
                        .addValue("agentSendFiles", checkHost.getAgentSendFiles())
                        .addValue("autoRegistered", checkHost.getAutoRegistered())
                        .addValue("version", checkHost.getVersion())
                        .addValue("lastCheckInTimestamp", checkHost.getLastCheckInTimestamp())
                        .addValue("lastUpdateTimestamp", checkHost.getLastUpdateTime())
                        .addValue("lastUpdateUserId", checkHost.getLastUpdateUserId()),
                key);

        // Expects the insert to produce exactly one numeric generated key; that value becomes the
        // ID on the same object that is returned.
        checkHost.setId(key.getKey().intValue());
        return checkHost;
    }

    /**
     * update method saves an updated check host to the database.
     * @param checkHost - the check host data object holding the updated data.
     */
    @Override
    public void update(CheckHostDTO checkHost) {
        // Every column is overwritten from the DTO, so fields left null on it are written as null.
        // The archived flag is not part of the SET clause, so an update never restores an archived
        // host, and the WHERE clause does not exclude archived rows.
        String query = "UPDATE EPM_CHECKHOSTS SET hostname = :hostname, description = :description, " +
                "enabled = :enabled, maxConcurrentWebJourneyChecks = :maxConcurrentWebJourneyChecks, " +
                "type = :type, publicKey = :publicKey, agentSendFiles = :agentSendFiles, " +
                "autoRegistered = :autoRegistered, version = :version, " +
                "lastCheckInTimestamp = :lastCheckInTimestamp, " +
                "lastUpdateTimestamp = :lastUpdateTimestamp, lastUpdateUserId = :lastUpdateUserId " +
                "WHERE id = :id";
        db.getJdbc().update(query,
                new MapSqlParameterSource()
                        .addValue("id", checkHost.getId())
                        .addValue("hostname", checkHost.getHostname())
                        .addValue("description", checkHost.getDescription())
                        .addValue("enabled", checkHost.getEnabled())
                        .addValue("maxConcurrentWebJourneyChecks", checkHost.getMaxConcurrentWebJourneyChecks())
                        .addValue("type", checkHost.getHostType().name())
                        .addValue("publicKey", checkHost.getPublicKey())
                        .addValue("agentSendFiles", checkHost.getAgentSendFiles())
                        .addValue("autoRegistered", checkHost.getAutoRegistered())
                        .addValue("version", checkHost.getVersion())
                        .addValue("lastCheckInTimestamp", checkHost.getLastCheckInTimestamp())
                        .addValue("lastUpdateTimestamp", checkHost.getLastUpdateTime())
                        .addValue("lastUpdateUserId", checkHost.getLastUpdateUserId()));
    }

    /**
     * remove method archives the provided check host on the database.
     * @param checkHost - the check host data object.
     */
    @Override
    @Transactional
    public void remove(CheckHostDTO checkHost) {
        // dis-associate the check host from all host groups
        String query = "DELETE FROM EPM_CHECKHOSTGROUPHOSTS WHERE checkHostId = :checkHostId";
        // Runs in the same transaction as the archive step below, so group links are removed only
        // if the host is also archived, and the reverse.
        db.getJdbc().update(query, new MapSqlParameterSource("checkHostId", checkHost.getId()));

        // The row is flagged rather than deleted; the read queries filter on archived = false and
        // so stop returning it. Checks that reference the host are left untouched.
        query = "UPDATE EPM_CHECKHOSTS SET archived = true WHERE id = :id";
        db.getJdbc().update(query, new MapSqlParameterSource("id", checkHost.getId()));
    }

    /**
     * setLastCheckInTime method updates the last check in timestamp and version for the provided check host.
     * @param checkHost - the check host data object.
     */
    @Override
    public void setLastCheckInTime(CheckHostDTO checkHost) {
        // Touches only the check-in time and version, leaving lastUpdateTimestamp and
        // lastUpdateUserId as they were.
        String query = "UPDATE EPM_CHECKHOSTS SET lastCheckInTimestamp = :lastCheckInTimestamp, " +
                "version = :version WHERE id = :id";
        db.getJdbc().update(query,
                new MapSqlParameterSource()
                        .addValue("lastCheckInTimestamp", checkHost.getLastCheckInTimestamp())
                        .addValue("version", checkHost.getVersion())
                        .addValue("id", checkHost.getId()));
    }

    /**
     * Shared by every read query; each of them must select all the columns read here, including
     * the joined user name aliased as userName.
     */
    private static class CheckHostDTORowMapper implements RowMapper<CheckHostDTO> {
        @Override
        public CheckHostDTO mapRow(final ResultSet row, int rowNum) throws SQLException {
            // getInt and getBoolean return 0 and false for SQL NULL, so missing numeric or flag
            // values appear as those defaults, not null. HostType.valueOf throws for a type string
            // that matches no constant.
            final CheckHostDTO checkHost = CheckHostDTO.builder()
                    .id(row.getInt("id"))
                    .lastUpdateUserId(row.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(row.getString("userName"))
                    .lastUpdateTime(row.getTimestamp("lastUpdateTimestamp"))
                    .hostname(row.getString("hostname"))
                    .description(row.getString("description"))
                    .enabled(row.getBoolean("enabled"))
                    .maxConcurrentWebJourneyChecks(row.getInt("maxConcurrentWebJourneyChecks"))
                    .hostType(HostType.valueOf(row.getString("type")))
                    .publicKey(row.getString("publicKey"))
                    .autoRegistered(row.getBoolean("autoRegistered"))
                    .lastCheckInTimestamp(row.getTimestamp("lastCheckInTimestamp"))
                    .agentSendFiles(row.getBoolean("agentSendFiles"))
                    .version(row.getString("version"))
                    .build();
            return checkHost;
        }
    }
}
