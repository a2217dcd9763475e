/*
 * Reads and writes monitoring checks and their child rows (attributes, request headers, expected
 * addresses, match strings and monitored domains) through the injected DatabaseConnection, turning
 * each result row into a CheckDTO with its builder. Each read runs a parameterised select, walks
 * the ResultSet, and closes the returned connection after the rows are consumed. Host, host-group
 * and check-group objects are filled in by calling the other injected DAOs once per row while the
 * outer result set is still open. Deleting a check is a soft archive, and most reads and updates
 * filter on archived = false. Child collections are replaced by deleting a check's rows and then
 * inserting the new list: setCheckStrings does both steps, while the other setters rely on the
 * caller running the matching clear method first. Scheduling uses the nextCheckCounter column as a
 * compare-and-set guard, so only one caller can claim a given due run.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStringDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.MonitorDomainDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.RequestHeaderDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service, with Lombok supplying the static log used for the not-found
 * messages. Apart from the four injected collaborators it keeps no fields. Every result therefore
 * depends only on the arguments and the database contents at the moment of the call, and no state
 * carries over between calls.
 */
@Log4j2
@Service
public class CheckDAO implements CheckDAOInterface {

    /**
     * Resolves a row's checkGroupId into a full CheckGroupDTO. It is called once per returned row,
     * before the cursor of the outer query moves on. Grouped reads therefore look up the same
     * group again for every check instead of sharing one instance.
     */
    @Autowired
    CheckGroupDAO checkGroupDao;

    /**
     * Resolves checkHostId into a CheckHostDTO, for the reads whose callers do not pass the host
     * in themselves. Reads that do receive a host from the caller attach that object directly and
     * do not call it.
     */
    @Autowired
    CheckHostDAO checkHostDao;

    /**
     * Used only by getCheckById, to attach the host group named by the row's checkHostGroupId
     * column. The other reads leave hostGroup unset, apart from getChecksForHostGroup, which
     * attaches the caller's object.
     */
    @Autowired
    CheckHostGroupDAO hostGroupDao;

    /**
     * Source of every statement in the class. executeSelectQuery returns the ResultSet together
     * with its connection, and each read closes that connection itself once it has finished
     * iterating. The insert, update and batch helpers return without handing a connection back.
     */
    @Autowired
    DatabaseConnection db;

    /**
     * Given a search data term, calculate list of checks to return.
     *
     * @param search Search term
     * @param offSet Current page offset
     * @return List of (basic) check details.
     */
    @Override
    public List<CheckDTO> getBasicCheckDetails(String search, Integer offSet) throws Exception {
        List<CheckDTO> checks = new ArrayList<>();

        // The inner joins return a check only when its last-update user, its check group and that
        // group's dashboard group all exist. One search term is matched against five columns: the
        // check's name, description and hostname, plus the names of its check group and dashboard
        // group. Sorting by name and then hostname keeps the order stable from one page to the
        // next.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.hostname, EPM_CHECKS.enabled, "
                + "EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, EPM_CHECKS.lastResponse, "
                + "EPM_CHECKS.lastUpdateUserId, EPM_CHECKS.lastUpdateTimestamp, EPM_CHECKS.lastCheckTimestamp, "
                + "EPM_CHECKS.lastScheduledTime, EPM_CHECKS.maintenanceOverride, EPM_CHECKS.type, "
                + "EPM_CHECKS.status, EPM_USERS.name AS userName, EPM_CHECKS.correlationId, "
                + "EPM_CHECKS.resultRetentionDays, EPM_CHECKS.checkHostId, EPM_CHECKS.checkGroupId, "
                + "EPM_CHECKS.checkFrequency, EPM_CHECKS.nextCheckCounter, EPM_CHECKS.lastFailureMessage " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "INNER JOIN EPM_CHECKGROUPS ON EPM_CHECKS.checkGroupId = EPM_CHECKGROUPS.id " +
                "INNER JOIN EPM_DASHBOARDGROUPS ON EPM_CHECKGROUPS.dashboardGroupId = EPM_DASHBOARDGROUPS.id " +
                "WHERE EPM_CHECKS.archived = false AND " +
                "(EPM_CHECKS.name LIKE ? OR " +
                "\tEPM_CHECKS.description LIKE ? OR EPM_CHECKS.hostname LIKE ? OR " +
                "\tEPM_CHECKGROUPS.name LIKE ? OR EPM_DASHBOARDGROUPS.name LIKE ?) " +
                "ORDER BY EPM_CHECKS.name ASC, EPM_CHECKS.hostname ASC " +
                "LIMIT ? " +
                "OFFSET ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(7);
        // The same pattern is bound to all five LIKE placeholders, and wrapping the term in %
        // makes it a substring match anywhere in the column. Any % or _ inside the term still acts
        // as a wildcard. Java string concatenation turns a null search into the text null, giving
        // the pattern %null%.
        parameters.add(new SQLParameter(1, Types.VARCHAR,"%" + search + "%"));
        parameters.add(new SQLParameter(2, Types.VARCHAR,"%" + search + "%"));
        parameters.add(new SQLParameter(3, Types.VARCHAR,"%" + search + "%"));
        parameters.add(new SQLParameter(4, Types.VARCHAR,"%" + search + "%"));
        parameters.add(new SQLParameter(5, Types.VARCHAR,"%" + search + "%"));
        // LIMIT takes the configured page size, and OFFSET is the number of rows to skip, not a
        // page number. With a page size of 20 and an offSet of 40, the rows returned are the 41st
        // to 60th in name/hostname order.
        parameters.add(new SQLParameter(6, Types.INTEGER,ApplicationConfiguration.getDefaultPageSize()));
        parameters.add(new SQLParameter(7, Types.INTEGER, offSet));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        // Each row makes two further DAO calls, one for the host and one for the check group,
        // while this connection is still open. A full page of 20 rows therefore makes 40 such
        // calls. An empty result falls straight through and yields an empty list.
        while(results.next()) {
            checks.add(CheckDTO.builder()
                    .id(results.getInt("id"))
                    .name(results.getString("name"))
                    .description(results.getString("description"))
                    .checkType(CheckType.findByValue(results.getString("type")))
                    .enabled(results.getBoolean("enabled"))
                    .hostname(results.getString("hostname"))
                    .alertFailureCount(results.getInt("alertFailureCount"))
                    .currentFailureCount(results.getInt("currentFailureCount"))
                    .lastResponse(results.getString("lastResponse"))
                    .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                    .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                    .resultRetentionDays(results.getInt("resultRetentionDays"))
                    .checkHost(checkHostDao.getById(results.getInt("checkHostId")))
                    .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(results.getString("userName"))
                    .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                    .checkGroup(checkGroupDao.getCheckGroupById(results.getInt("checkGroupId")))
                    .checkFrequency(results.getInt("checkFrequency"))
                    .nextCheckCounter(results.getLong("nextCheckCounter"))
                    .lastFailureMessage(results.getString("lastFailureMessage"))
                    .build()
            );
        }

        // Close connection
        response.getConnection().close();

        return checks;
    }

    /**
     * Get every configured check, along with basic details.
     *
     * @return Checks list.
     */
    @Override
    public List<CheckDTO> getAllBasicCheckDetails() throws Exception {
        List<CheckDTO> checks = new ArrayList<>();

        // Unlike the paged search there is no check-group join and no checkGroupId column, so the
        // DTOs come back with no check group set. Only the user join can drop a non-archived check
        // here. correlationId and lastScheduledTime are read, which the paged search skips.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.hostname, EPM_CHECKS.enabled, "
                + "EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, EPM_CHECKS.lastResponse, "
                + "EPM_CHECKS.lastUpdateUserId, EPM_CHECKS.lastUpdateTimestamp, EPM_CHECKS.lastCheckTimestamp, "
                + "EPM_CHECKS.lastScheduledTime, EPM_CHECKS.maintenanceOverride, EPM_CHECKS.type, "
                + "EPM_CHECKS.status, EPM_USERS.name AS userName, EPM_CHECKS.correlationId, "
                + "EPM_CHECKS.resultRetentionDays, EPM_CHECKS.checkHostId, EPM_CHECKS.checkFrequency, "
                + "EPM_CHECKS.nextCheckCounter, EPM_CHECKS.lastFailureMessage " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKS.archived = false " +
                "ORDER BY EPM_CHECKS.name ASC, EPM_CHECKS.hostname ASC";

        // Run query
        SelectResult response = db.executeSelectQuery(query, new ArrayList<>(0));
        ResultSet results = response.getResult();

        // The if/do-while shape exists only to log once when nothing matches. An empty result
        // still returns an empty list, never null.
        if(results.next()) {
            do {
                // correlationId is stored as text. A SQL NULL becomes a null UUID; any other value
                // goes through UUID.fromString, which throws IllegalArgumentException if the
                // stored text is not a valid UUID. The getInt and getBoolean calls yield 0 and
                // false for SQL NULL columns, as JDBC defines.
                checks.add(CheckDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .checkType(CheckType.findByValue(results.getString("type")))
                        .enabled(results.getBoolean("enabled"))
                        .hostname(results.getString("hostname"))
                        .alertFailureCount(results.getInt("alertFailureCount"))
                        .currentFailureCount(results.getInt("currentFailureCount"))
                        .lastResponse(results.getString("lastResponse"))
                        .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                        .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                        .lastScheduledTime(results.getTimestamp("lastScheduledTime"))
                        .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                        .correlationId(Objects.isNull(results.getString("correlationId")) ? null : UUID.fromString(results.getString("correlationId")))
                        .resultRetentionDays(results.getInt("resultRetentionDays"))
                        .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .checkHost(checkHostDao.getById(results.getInt("checkHostId")))
                        .checkFrequency(results.getInt("checkFrequency"))
                        .nextCheckCounter(results.getLong("nextCheckCounter"))
                        .lastFailureMessage(results.getString("lastFailureMessage"))
                        .build());
            } while(results.next());
        } else {
            log.debug("No checks found.");
        }

        // Close connection
        response.getConnection().close();

        return checks;
    }

    /**
     * Given a CheckGroup, get all basic check details.
     *
     * @param id ID of ServerCheckGroup
     * @return List of basic check details
     */
    @Override
    public List<CheckDTO> getChecksByCheckGroupId(Integer id) throws Exception {
        List<CheckDTO> checks = new ArrayList<>();

        // Limits the checks to one check group and excludes archived rows, ordering by name only.
        // Because the user join is an inner join, a check whose lastUpdateUserId has no matching
        // user is left out.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.type, "
                + "EPM_CHECKS.hostname, EPM_CHECKS.enabled, EPM_CHECKS.maintenanceOverride, "
                + "EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, EPM_CHECKS.status, "
                + "EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, EPM_CHECKS.lastResponse, "
                + "EPM_CHECKS.correlationId, EPM_CHECKS.resultRetentionDays, EPM_CHECKS.checkHostId, "
                + "EPM_CHECKS.checkGroupId, EPM_CHECKS.lastUpdateUserId, EPM_CHECKS.lastUpdateTimestamp, "
                + "EPM_CHECKS.checkFrequency, EPM_CHECKS.nextCheckCounter, EPM_CHECKS.lastFailureMessage, "
                + "EPM_USERS.name AS userName " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKS.checkGroupId = ? AND EPM_CHECKS.archived = false " +
                "ORDER BY EPM_CHECKS.name ASC";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        // The group id is the only filter value. Archived checks carry checkGroupId 0 after
        // removal, but the archived test excludes them regardless of their group id.
        parameters.add(new SQLParameter(1, Types.INTEGER,id));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if (results.next()) {
            do {
                // Although every row shares the same checkGroupId, the group is fetched again for
                // each check. Each DTO therefore gets its own group object rather than one shared
                // instance, and the host is resolved per row as well.
                checks.add(CheckDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .checkType(CheckType.findByValue(results.getString("type")))
                        .enabled(results.getBoolean("enabled"))
                        .hostname(results.getString("hostname"))
                        .alertFailureCount(results.getInt("alertFailureCount"))
                        .currentFailureCount(results.getInt("currentFailureCount"))
                        .lastResponse(results.getString("lastResponse"))
                        .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                        .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                        .lastScheduledTime(results.getTimestamp("lastScheduledTime"))
                        .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                        .correlationId(Objects.isNull(results.getString("correlationId")) ? null : UUID.fromString(results.getString("correlationId")))
                        .resultRetentionDays(results.getInt("resultRetentionDays"))
                        .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .checkHost(checkHostDao.getById(results.getInt("checkHostId")))
                        .checkGroup(checkGroupDao.getCheckGroupById(results.getInt("checkGroupId")))
                        .checkFrequency(results.getInt("checkFrequency"))
                        .nextCheckCounter(results.getLong("nextCheckCounter"))
                        .lastFailureMessage(results.getString("lastFailureMessage"))
                        .build());
            } while (results.next());
        } else {
            // Logged at debug level only, so an empty group produces no error and simply returns
            // an empty list.
            log.debug("No server checks found against checkGroupId " + id + ".");
        }

        // Close connection
        response.getConnection().close();

        return checks;
    }

    /**
     * Given a CheckGroup and CheckHost, get all basic check details.
     *
     * @param checkGroup CheckGroupDTO object
     * @param checkHost CheckHostDTO object
     * @return List of basic check details
     */
    @Override
    public List<CheckDTO> getChecksByCheckGroupAndCheckHost(CheckGroupDTO checkGroup, CheckHostDTO checkHost) throws SQLException {
        List<CheckDTO> checks = new ArrayList<>();

        // Neither checkHostId nor checkGroupId is selected, because the objects passed in by the
        // caller are attached directly instead of being looked up again.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.type, "
                + "EPM_CHECKS.hostname, EPM_CHECKS.enabled, EPM_CHECKS.maintenanceOverride, "
                + "EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, EPM_CHECKS.status, "
                + "EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, EPM_CHECKS.lastResponse, "
                + "EPM_CHECKS.correlationId, EPM_CHECKS.resultRetentionDays, EPM_CHECKS.lastUpdateUserId, "
                + "EPM_CHECKS.lastUpdateTimestamp, EPM_CHECKS.checkFrequency, EPM_CHECKS.nextCheckCounter, "
                + "EPM_CHECKS.lastFailureMessage, EPM_USERS.name AS userName " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKS.checkGroupId = ? AND EPM_CHECKS.checkHostId = ? AND EPM_CHECKS.archived = false " +
                "ORDER BY EPM_CHECKS.name ASC";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(2);
        // Both arguments must be non-null, since their ids are read here; only the ids take part
        // in the filter.
        parameters.add(new SQLParameter(1, Types.INTEGER,checkGroup.getId()));
        parameters.add(new SQLParameter(2, Types.INTEGER,checkHost.getId()));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if (results.next()) {
            do {
                // The same checkGroup and checkHost instances are attached to every returned
                // check. A change made through one check's reference is therefore visible through
                // all the others and through the caller's variables.
                checks.add(CheckDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .checkType(CheckType.findByValue(results.getString("type")))
                        .enabled(results.getBoolean("enabled"))
                        .hostname(results.getString("hostname"))
                        .checkFrequency(results.getInt("checkFrequency"))
                        .alertFailureCount(results.getInt("alertFailureCount"))
                        .currentFailureCount(results.getInt("currentFailureCount"))
                        .lastResponse(results.getString("lastResponse"))
                        .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                        .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                        .lastScheduledTime(results.getTimestamp("lastScheduledTime"))
                        .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                        .correlationId(Objects.isNull(results.getString("correlationId")) ? null : UUID.fromString(results.getString("correlationId")))
                        .resultRetentionDays(results.getInt("resultRetentionDays"))
                        .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .nextCheckCounter(results.getLong("nextCheckCounter"))
                        .lastFailureMessage(results.getString("lastFailureMessage"))
                        .checkHost(checkHost)
                        .checkGroup(checkGroup)
                        .build());
            } while (results.next());
        } else {
            log.debug("No checks found against checkGroupId " + checkGroup.getId() + " and checkHostId " + checkHost.getId() + ".");
        }

        // Close connection
        response.getConnection().close();

        return checks;
    }

    /**
     * Given a CheckHost object, get all basic check details configured against this host.
     *
     * @param host CheckHost object
     * @return List of basic check details
     */
    @Override
    public List<CheckDTO> getChecksForCheckHost(CheckHostDTO host) throws SQLException {
        List<CheckDTO> checks = new ArrayList<>();

        // Enabled checks only, with no ORDER BY, so the row order is whatever the database
        // returns. checkGroupId is not selected, so checkGroup stays unset on these DTOs.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.type, "
                + "EPM_CHECKS.hostname, EPM_CHECKS.enabled, EPM_CHECKS.maintenanceOverride, "
                + "EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, EPM_CHECKS.status, "
                + "EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, EPM_CHECKS.lastResponse, "
                + "EPM_CHECKS.correlationId, EPM_CHECKS.resultRetentionDays, EPM_CHECKS.lastUpdateUserId, "
                + "EPM_CHECKS.lastUpdateTimestamp, EPM_CHECKS.checkFrequency, EPM_CHECKS.nextCheckCounter, "
                + "EPM_CHECKS.lastFailureMessage, EPM_USERS.name AS userName " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKS.checkHostId = ? AND EPM_CHECKS.enabled = true AND EPM_CHECKS.archived = false ";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        // host must be non-null; a check whose checkHostId matches its id is included regardless
        // of its check group.
        parameters.add(new SQLParameter(1, Types.INTEGER,host.getId()));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        // There is no empty-case logging here; a host with no enabled checks just yields an empty
        // list. The caller's host object is attached to every row.
        while (results.next()) {
            checks.add(CheckDTO.builder()
                    .id(results.getInt("id"))
                    .name(results.getString("name"))
                    .description(results.getString("description"))
                    .checkType(CheckType.findByValue(results.getString("type")))
                    .enabled(results.getBoolean("enabled"))
                    .hostname(results.getString("hostname"))
                    .checkFrequency(results.getInt("checkFrequency"))
                    .alertFailureCount(results.getInt("alertFailureCount"))
                    .currentFailureCount(results.getInt("currentFailureCount"))
                    .lastResponse(results.getString("lastResponse"))
                    .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                    .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                    .lastScheduledTime(results.getTimestamp("lastScheduledTime"))
                    .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                    .correlationId(Objects.isNull(results.getString("correlationId")) ? null : UUID.fromString(results.getString("correlationId")))
                    .resultRetentionDays(results.getInt("resultRetentionDays"))
                    .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(results.getString("userName"))
                    .nextCheckCounter(results.getLong("nextCheckCounter"))
                    .lastFailureMessage(results.getString("lastFailureMessage"))
                    .checkHost(host)
                    .build());
        }

        // Close connection
        response.getConnection().close();
        return checks;
    }

    /**
     * Given a CheckHostGroup object, get all basic check details configured against this hostGroup.
     *
     * @param hostGroup CheckHostGroupDTO object
     * @return List of basic check details
     */
    @Override
    public List<CheckDTO> getChecksForHostGroup(CheckHostGroupDTO hostGroup) throws SQLException {
        List<CheckDTO> checks = new ArrayList<>();

        // Selects enabled, non-archived checks by checkHostGroupId, ordered by name.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.type, "
                + "EPM_CHECKS.hostname, EPM_CHECKS.enabled, EPM_CHECKS.maintenanceOverride, "
                + "EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, EPM_CHECKS.status, "
                + "EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, EPM_CHECKS.lastResponse, "
                + "EPM_CHECKS.correlationId, EPM_CHECKS.resultRetentionDays, EPM_CHECKS.lastUpdateUserId, "
                + "EPM_CHECKS.lastUpdateTimestamp, EPM_CHECKS.checkFrequency, EPM_CHECKS.nextCheckCounter, "
                + "EPM_CHECKS.lastFailureMessage, EPM_USERS.name AS userName " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKS.checkHostGroupId = ? AND EPM_CHECKS.enabled = true AND EPM_CHECKS.archived = false " +
                "ORDER BY EPM_CHECKS.name ASC";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER,hostGroup.getId()));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        while (results.next()) {
            // Only the passed hostGroup is attached, and checkHost and checkGroup stay unset, so
            // callers needing those must load them separately, for example with getCheckById.
            checks.add(CheckDTO.builder()
                    .id(results.getInt("id"))
                    .name(results.getString("name"))
                    .description(results.getString("description"))
                    .checkType(CheckType.findByValue(results.getString("type")))
                    .enabled(results.getBoolean("enabled"))
                    .hostname(results.getString("hostname"))
                    .checkFrequency(results.getInt("checkFrequency"))
                    .alertFailureCount(results.getInt("alertFailureCount"))
                    .currentFailureCount(results.getInt("currentFailureCount"))
                    .lastResponse(results.getString("lastResponse"))
                    .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                    .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                    .lastScheduledTime(results.getTimestamp("lastScheduledTime"))
                    .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                    .correlationId(Objects.isNull(results.getString("correlationId")) ? null : UUID.fromString(results.getString("correlationId")))
                    .resultRetentionDays(results.getInt("resultRetentionDays"))
                    .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(results.getString("userName"))
                    .nextCheckCounter(results.getLong("nextCheckCounter"))
                    .lastFailureMessage(results.getString("lastFailureMessage"))
                    .hostGroup(hostGroup)
                    .build());
        }

        // Close connection
        response.getConnection().close();
        return checks;
    }

    /**
     * Get all checks that have been archived within last 30 days.
     *
     * @return List of CheckDTO objects.
     */
    @Override
    public List<CheckDTO> getRecentArchivedCheck() throws SQLException {
        List<CheckDTO> checks = new ArrayList<>();

        // The reverse of the other reads: it returns archived rows only, limited to those whose
        // lastUpdateTimestamp falls inside the time window.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.type, "
                + "EPM_CHECKS.hostname, EPM_CHECKS.enabled, EPM_CHECKS.maintenanceOverride, "
                + "EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, EPM_CHECKS.status, "
                + "EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, EPM_CHECKS.lastResponse, "
                + "EPM_CHECKS.correlationId, EPM_CHECKS.resultRetentionDays, EPM_CHECKS.lastUpdateUserId, "
                + "EPM_CHECKS.lastUpdateTimestamp, EPM_CHECKS.checkFrequency, EPM_CHECKS.nextCheckCounter, "
                + "EPM_CHECKS.lastFailureMessage, EPM_USERS.name AS userName " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKS.lastUpdateTimestamp >= ? AND EPM_CHECKS.archived = true " +
                "ORDER BY EPM_CHECKS.name ASC";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        // The cutoff comes from the JVM's local clock at call time, minus 30 days. Called at
        // 10:00, the cutoff is 10:00 thirty days earlier, and a row stamped exactly then is
        // included because the comparison is >=.
        parameters.add(new SQLParameter(1, Types.TIMESTAMP,LocalDateTime.now().minusDays(30)));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        while (results.next()) {
            // No host or group lookups are made for archived rows, so those references stay null
            // on the returned DTOs.
            checks.add(CheckDTO.builder()
                    .id(results.getInt("id"))
                    .name(results.getString("name"))
                    .description(results.getString("description"))
                    .checkType(CheckType.findByValue(results.getString("type")))
                    .enabled(results.getBoolean("enabled"))
                    .hostname(results.getString("hostname"))
                    .checkFrequency(results.getInt("checkFrequency"))
                    .alertFailureCount(results.getInt("alertFailureCount"))
                    .currentFailureCount(results.getInt("currentFailureCount"))
                    .lastResponse(results.getString("lastResponse"))
                    .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                    .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                    .lastScheduledTime(results.getTimestamp("lastScheduledTime"))
                    .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                    .correlationId(Objects.isNull(results.getString("correlationId")) ? null : UUID.fromString(results.getString("correlationId")))
                    .resultRetentionDays(results.getInt("resultRetentionDays"))
                    .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(results.getString("userName"))
                    .nextCheckCounter(results.getLong("nextCheckCounter"))
                    .lastFailureMessage(results.getString("lastFailureMessage"))
                    .build());
        }

        // Close connection
        response.getConnection().close();
        return checks;
    }

    /**
     * Given a DashboardGroup, get all basic check details.
     *
     * @param id ID of DashboardGroup
     * @return List of basic check details
     */
    @Override
    public List<CheckDTO> getChecksByDashboardGroupId(Integer id) throws Exception {
        List<CheckDTO> checks = new ArrayList<>();

        // Joins check groups only to filter on their dashboardGroupId. A check whose group row is
        // missing is dropped, and checks in every group of the dashboard come back in a single
        // name-ordered list.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.hostname, "
                + "EPM_CHECKS.enabled, EPM_CHECKS.hostname, EPM_CHECKS.type, "
                + "EPM_CHECKS.maintenanceOverride, EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, "
                + "EPM_CHECKS.status, EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, "
                + "EPM_CHECKS.lastResponse, EPM_CHECKS.correlationId, EPM_CHECKS.resultRetentionDays, "
                + "EPM_CHECKS.lastUpdateUserId, EPM_CHECKS.checkHostId, EPM_CHECKS.checkGroupId, "
                + "EPM_CHECKS.lastUpdateTimestamp, EPM_CHECKS.checkFrequency, EPM_CHECKS.nextCheckCounter, "
                + "EPM_CHECKS.lastFailureMessage, EPM_USERS.name AS userName " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "INNER JOIN EPM_CHECKGROUPS ON EPM_CHECKS.checkGroupId = EPM_CHECKGROUPS.id " +
                "WHERE EPM_CHECKGROUPS.dashboardGroupId = ? " +
                "AND EPM_CHECKS.archived = false " +
                "ORDER BY EPM_CHECKS.name ASC";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER,id));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if (results.next()) {
            do {
                // Each row resolves its host and its check group through the other DAOs while this
                // result set is still open.
                checks.add(CheckDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .checkType(CheckType.findByValue(results.getString("type")))
                        .enabled(results.getBoolean("enabled"))
                        .hostname(results.getString("hostname"))
                        .checkFrequency(results.getInt("checkFrequency"))
                        .alertFailureCount(results.getInt("alertFailureCount"))
                        .currentFailureCount(results.getInt("currentFailureCount"))
                        .lastResponse(results.getString("lastResponse"))
                        .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                        .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                        .lastScheduledTime(results.getTimestamp("lastScheduledTime"))
                        .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                        .correlationId(Objects.isNull(results.getString("correlationId")) ? null : UUID.fromString(results.getString("correlationId")))
                        .resultRetentionDays(results.getInt("resultRetentionDays"))
                        .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .nextCheckCounter(results.getLong("nextCheckCounter"))
                        .lastFailureMessage(results.getString("lastFailureMessage"))
                        .checkHost(checkHostDao.getById(results.getInt("checkHostId")))
                        .checkGroup(checkGroupDao.getCheckGroupById(results.getInt("checkGroupId")))
                        .build());
            } while (results.next());
        } else {
            log.debug("No server checks found against checkGroupId " + id + ".");
        }

        // Close connection
        response.getConnection().close();

        return checks;
    }

    /**
     * Given a server check id, get all details of this check.
     *
     * @param id ServerCheck ID to find
     * @return ServerCheck object
     */
    @Override
    public CheckDTO getCheckById(Integer id) throws Exception {
        CheckDTO check = null;

        // The full-detail read. It additionally selects checkHostGroupId and then loads child rows
        // according to the check's type. archived = 0 excludes archived checks just as the false
        // tests elsewhere do.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.hostname, "
                + "EPM_CHECKS.enabled, EPM_CHECKS.hostname, EPM_CHECKS.alertFailureCount, "
                + "EPM_CHECKS.currentFailureCount, EPM_CHECKS.lastResponse, EPM_CHECKS.status, "
                + "EPM_CHECKS.lastUpdateUserId, EPM_CHECKS.lastUpdateTimestamp, EPM_CHECKS.type, "
                + "EPM_CHECKS.correlationId, EPM_CHECKS.resultRetentionDays, EPM_USERS.name AS userName, "
                + "EPM_CHECKS.maintenanceOverride, EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, "
                + "EPM_CHECKS.checkHostId, EPM_CHECKS.checkHostGroupId, EPM_CHECKS.checkGroupId, EPM_CHECKS.checkFrequency, "
                + "EPM_CHECKS.nextCheckCounter, EPM_CHECKS.lastFailureMessage " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKS.id = ? AND EPM_CHECKS.archived = 0";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        // Binds the single id placeholder. An archived or unknown id matches no row.
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        // When no row matches, check stays null, no child reads run, and the connection is still
        // closed before returning null. Unlike the basic variant, nothing is logged.
        if (result.next()) {
            // getInt returns 0 for a NULL checkHostId or checkHostGroupId. For a check without a
            // host or host group, the DAOs are therefore asked for id 0, and whatever they return
            // for that id ends up in the DTO.
            check = CheckDTO.builder()
                    .id(result.getInt("id"))
                    .name(result.getString("name"))
                    .description(result.getString("description"))
                    .checkType(CheckType.findByValue(result.getString("type")))
                    .enabled(result.getBoolean("enabled"))
                    .hostname(result.getString("hostname"))
                    .checkFrequency(result.getInt("checkFrequency"))
                    .alertFailureCount(result.getInt("alertFailureCount"))
                    .currentFailureCount(result.getInt("currentFailureCount"))
                    .lastResponse(result.getString("lastResponse"))
                    .maintenanceOverride(result.getBoolean("maintenanceOverride"))
                    .lastCheckTimestamp(result.getTimestamp("lastCheckTimestamp"))
                    .lastScheduledTime(result.getTimestamp("lastScheduledTime"))
                    .checkStatus(CheckStatus.findByValue(result.getInt("status")))
                    .correlationId(Objects.isNull(result.getString("correlationId")) ? null : UUID.fromString(result.getString("correlationId")))
                    .resultRetentionDays(result.getInt("resultRetentionDays"))
                    .lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(result.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(result.getString("userName"))
                    .checkHost(checkHostDao.getById(result.getInt("checkHostId")))
                    .hostGroup(hostGroupDao.getById(result.getInt("checkHostGroupId")))
                    .checkGroup(checkGroupDao.getCheckGroupById(result.getInt("checkGroupId")))
                    .nextCheckCounter(result.getLong("nextCheckCounter"))
                    .lastFailureMessage(result.getString("lastFailureMessage"))
                    .build();

            // Get check attributes
            check.setCheckAttributes(getCheckAttributes(id));

            // Check type specific config
            switch (check.getCheckType()) {
                // Attributes are loaded for every type, and then three types load extra rows:
                // WEB_JOURNEY gets its monitored domains, DNS its expected addresses, and URL its
                // match strings and request headers. Any other type keeps only the attributes.
                // Each child read opens and closes its own connection while this one is still
                // held.
                case WEB_JOURNEY:
                    // Get domains to monitor
                    check.setDomainsToMonitor(this.getDomainsToMonitor(check));
                    break;
                case DNS:
                    // Get expected addresses
                    check.setExpectedAddresses(getCheckExpectedAddresses(check.getId()));
                    break;
                // getCheckStrings and getCheckRequestHeaders store their lists on check
                // themselves, which is why their return values are ignored here, unlike the DNS
                // branch, which has to assign the list.
                case URL:
                    // Get check strings
                    getCheckStrings(check);

                    // Get check request headers
                    getCheckRequestHeaders(check);

                    break;
                default:
                    break;
            }
        }

        // Close connection
        response.getConnection().close();

        return check;
    }

    /**
     * Given a check id, get the basic details of this check.
     *
     * @param id ID of check
     * @return - CheckDTO object
     * @throws Exception - Exception
     */
    @Override
    public CheckDTO getBasicCheckDetailsById(Integer id) throws Exception {
        CheckDTO check = null;

        // Gives the same scalar fields as getCheckById and resolves host and check group, but
        // loads no host group, no attributes and no type-specific child rows. It is the lighter
        // call when only the check row is needed.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.hostname, "
                + "EPM_CHECKS.enabled, EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, "
                + "EPM_CHECKS.lastResponse, EPM_CHECKS.lastUpdateUserId, EPM_CHECKS.lastUpdateTimestamp, "
                + "EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, EPM_CHECKS.maintenanceOverride, "
                + "EPM_CHECKS.type, EPM_CHECKS.status, EPM_USERS.name AS userName, "
                + "EPM_CHECKS.correlationId, EPM_CHECKS.resultRetentionDays, EPM_CHECKS.checkHostId, "
                + "EPM_CHECKS.checkGroupId, EPM_CHECKS.checkFrequency, EPM_CHECKS.nextCheckCounter, "
                + "EPM_CHECKS.lastFailureMessage " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKS.id = ? AND EPM_CHECKS.archived = false " +
                "ORDER BY EPM_CHECKS.name ASC, EPM_CHECKS.hostname ASC";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        // A missing or archived id leaves check null, and a debug message is logged below.
        if (result.next()) {
            check = CheckDTO.builder()
                    .id(result.getInt("id"))
                    .name(result.getString("name"))
                    .description(result.getString("description"))
                    .checkType(CheckType.findByValue(result.getString("type")))
                    .enabled(result.getBoolean("enabled"))
                    .hostname(result.getString("hostname"))
                    .checkFrequency(result.getInt("checkFrequency"))
                    .alertFailureCount(result.getInt("alertFailureCount"))
                    .currentFailureCount(result.getInt("currentFailureCount"))
                    .lastResponse(result.getString("lastResponse"))
                    .maintenanceOverride(result.getBoolean("maintenanceOverride"))
                    .lastCheckTimestamp(result.getTimestamp("lastCheckTimestamp"))
                    .lastScheduledTime(result.getTimestamp("lastScheduledTime"))
                    .checkStatus(CheckStatus.findByValue(result.getInt("status")))
                    .correlationId(Objects.isNull(result.getString("correlationId")) ? null : UUID.fromString(result.getString("correlationId")))
                    .resultRetentionDays(result.getInt("resultRetentionDays"))
                    .lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(result.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(result.getString("userName"))
                    .checkHost(checkHostDao.getById(result.getInt("checkHostId")))
                    .checkGroup(checkGroupDao.getCheckGroupById(result.getInt("checkGroupId")))
                    .nextCheckCounter(result.getLong("nextCheckCounter"))
                    .lastFailureMessage(result.getString("lastFailureMessage"))
                    .build();
        } else {
            log.debug("No check found by id " + id + ".");
        }

        // Close connection
        response.getConnection().close();

        return check;
    }

    /**
     * Get the check attributes for the given check.
     *
     * @param checkId ID of check to find attributes for.
     * @return List of check attributes.
     * @throws Exception - Exception
     */
    @Override
    public List<CheckAttributeDTO> getCheckAttributes(Integer checkId) throws Exception {
        List<CheckAttributeDTO> attributes = new ArrayList<>();

        // One row per attribute, with a separate column for each value kind. The type column
        // decides which value column is read, and rows come back ordered by attribute name.
        String query = "SELECT EPM_CHECKATTRIBUTES.name, EPM_CHECKATTRIBUTES.type, EPM_CHECKATTRIBUTES.stringValue, "
                + "EPM_CHECKATTRIBUTES.integerValue, EPM_CHECKATTRIBUTES.decimalValue, EPM_CHECKATTRIBUTES.booleanValue, "
                + "EPM_CHECKATTRIBUTES.timestampValue " +
                "FROM EPM_CHECKATTRIBUTES " +
                "WHERE EPM_CHECKATTRIBUTES.checkId = ? " +
                "ORDER BY EPM_CHECKATTRIBUTES.name ASC";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkId));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if (results.next()) {
            // configType is parsed from the type text by ConfigurationValueType.findByValue, while
            // the value column is chosen below by matching the raw text. Both readings therefore
            // depend on the same stored spelling.
            do {
                // Create attribute item from returned SQL result
                CheckAttributeDTO attribute = CheckAttributeDTO.builder()
                        .name(results.getString("name"))
                        .configType(ConfigurationValueType.findByValue(results.getString("type")))
                        .build();

                // Append value
                switch(results.getString("type")) {
                    // Only these five lower-case spellings are accepted. For example, a row with
                    // type integer and integerValue 30 yields the Integer 30, and the other value
                    // columns on that row are ignored. A NULL value column reads as 0, 0.0 or
                    // false for the numeric and boolean kinds.
                    case "string":
                        attribute.setValue(results.getString("stringValue"));
                        break;
                    case "integer":
                        attribute.setValue(results.getInt("integerValue"));
                        break;
                    case "decimal":
                        attribute.setValue(results.getDouble("decimalValue"));
                        break;
                    case "boolean":
                        attribute.setValue(results.getBoolean("booleanValue"));
                        break;
                    case "timestamp":
                        attribute.setValue(results.getTimestamp("timestampValue"));
                        break;
                    default:
                        // Any other spelling aborts the whole read with an exception instead of
                        // skipping that one attribute. A NULL type column makes the string switch
                        // throw NullPointerException before this point is reached.
                        throw new Exception("Type given is not valid.");
                }

                attributes.add(attribute);
            } while (results.next());
        } else {
            log.debug("No check attributes found for checkId " + checkId + ".");
        }

        // Close connection
        response.getConnection().close();

        return attributes;
    }

    /**
     * Given a CheckDTO object, get all request headers configured for check.
     *
     * @param check - CheckDTO object
     * @return List of request headers for the given check.
     */
    @Override
    public List<RequestHeaderDTO> getCheckRequestHeaders(CheckDTO check) throws Exception {
        List<RequestHeaderDTO> requestHeaders = new ArrayList<>();

        // No ORDER BY, so headers come back in whatever order the database returns them.
        String query = "SELECT EPM_CHECKREQUESTHEADERS.id, EPM_CHECKREQUESTHEADERS.name, "
                + "EPM_CHECKREQUESTHEADERS.value " +
                "FROM EPM_CHECKREQUESTHEADERS " +
                "WHERE EPM_CHECKREQUESTHEADERS.checkId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if (results.next()) {
            do {
                // Only name and value are copied onto each header object. An empty result just
                // skips the loop.
                requestHeaders.add(RequestHeaderDTO.builder()
                        .name(results.getString("name"))
                        .value(results.getString("value"))
                        .build());
            } while (results.next());
        }

        // Close connection
        response.getConnection().close();

        // As a side effect, the check's header list is replaced, with an empty list when none
        // exist. Callers can read the result either from the return value or from the DTO.
        check.setRequestHeaders(requestHeaders);

        return requestHeaders;
    }

    /**
     * Given a checkId, get the expected IP addresses configured.
     *
     * @param checkId ID of check to find IP addresses for.
     * @return List of configured IP addresses
     */
    @Override
    public List<String> getCheckExpectedAddresses(Integer checkId) throws SQLException {
        List<String> expectedAddresses = new ArrayList<>();

        // Addresses are plain strings in no particular order. Unlike the header and string reads,
        // this method does not store the list on a CheckDTO; the caller has to assign it.
        String query = "SELECT EPM_CHECKADDRESSES.address " +
                "FROM EPM_CHECKADDRESSES " +
                "WHERE EPM_CHECKADDRESSES.checkId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkId));

        // Run query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if (results.next()) {
            do {
                expectedAddresses.add(results.getString("address"));
            } while (results.next());
        } else {
            log.debug("No expected addresses found for checkId " + checkId + ".");
        }

        // Close connection
        response.getConnection().close();

        return expectedAddresses;
    }

    /**
     * Find check ID by web journey step.
     *
     * @param webJourneyStep - WebJourneyStepDTO object to find check against.
     * @return Check ID object
     */
    @Override
    public Integer getCheckIdByWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws SQLException {
        Integer checkId = null;

        // A step marked archived counts as not found, even if its row still names a check.
        String query = "SELECT EPM_WEBJOURNEYSTEPS.checkId " +
                "FROM EPM_WEBJOURNEYSTEPS " +
                "WHERE EPM_WEBJOURNEYSTEPS.id = ? AND EPM_WEBJOURNEYSTEPS.archived = false";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));

        // Execute query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        // The result is a boxed Integer, so a missing step returns null rather than 0, and callers
        // must check for it before unboxing.
        if (result.next()) {
            checkId = result.getInt("checkId");
        } else {
            log.warn("No checkId found for webJourneyStep given.");
        }

        // Close connection
        response.getConnection().close();

        return checkId;
    }

    /**
     * Given a CheckGroupDTO and CheckHostDTO object, return a list of Checks with lastScheduledTime before date given.
     *
     * @param checkGroup CheckGroupDTO object to pull checks for
     * @param checkHost CheckHostDTO object to pull checks for
     * @param checkTime Date to compare lastScheduledTime against.
     * @return List of CheckDTO objects found
     */
    @Override
    public List<CheckDTO> getDueChecksByCheckGroupAndCheckHost(CheckGroupDTO checkGroup, CheckHostDTO checkHost, Date checkTime) throws Exception {
        List<CheckDTO> checks = new ArrayList<>();

        // A check is due when its lastScheduledTime is strictly before checkTime.
        // lastFailureMessage is not selected, so it stays unset on these DTOs. The caller's group
        // and host objects are attached to each row rather than looked up.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.type, " +
                "EPM_CHECKS.hostname, EPM_CHECKS.enabled, EPM_CHECKS.maintenanceOverride, " +
                "EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, EPM_CHECKS.status, " +
                "EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, EPM_CHECKS.lastResponse, " +
                "EPM_CHECKS.correlationId, EPM_CHECKS.resultRetentionDays, EPM_CHECKS.checkFrequency, " +
                "EPM_CHECKS.lastUpdateUserId, EPM_CHECKS.lastUpdateTimestamp, EPM_CHECKS.nextCheckCounter, " +
                "EPM_USERS.name AS userName " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKS.checkGroupId = ? AND EPM_CHECKS.checkHostId = ? AND EPM_CHECKS.lastScheduledTime < ? " +
                "AND EPM_CHECKS.archived = false " +
                "ORDER BY EPM_CHECKS.name ASC";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkGroup.getId()));
        parameters.add(new SQLParameter(2, Types.INTEGER, checkHost.getId()));
        // Because of the strict < comparison, a check scheduled exactly at checkTime is not due
        // yet. A check created with no scheduled time holds the epoch, so it qualifies on the
        // first pass.
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, checkTime));

        // Execute query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        // Loop through results and build list
        if (results.next()) {
            // Rows are built and enriched one at a time, so the type-specific child queries run
            // while this query's connection is still open.
            do {
                // Create basic server check object
                CheckDTO check = CheckDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .checkType(CheckType.findByValue(results.getString("type")))
                        .enabled(results.getBoolean("enabled"))
                        .hostname(results.getString("hostname"))
                        .checkFrequency(results.getInt("checkFrequency"))
                        .alertFailureCount(results.getInt("alertFailureCount"))
                        .currentFailureCount(results.getInt("currentFailureCount"))
                        .lastResponse(results.getString("lastResponse"))
                        .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                        .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                        .lastScheduledTime(results.getTimestamp("lastScheduledTime"))
                        .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                        .correlationId(Objects.isNull(results.getString("correlationId")) ? null : UUID.fromString(results.getString("correlationId")))
                        .resultRetentionDays(results.getInt("resultRetentionDays"))
                        .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .nextCheckCounter(results.getLong("nextCheckCounter"))
                        .checkHost(checkHost)
                        .checkGroup(checkGroup)
                        .build();

                // Check type specific config
                if (check.getCheckType().equals(CheckType.WEB_JOURNEY)) {
                    // Get domains to monitor
                    check.setDomainsToMonitor(this.getDomainsToMonitor(check));
                }

                // For URL checks, getCheckStrings has already stored its list on check, so the
                // assignment stores the same list again. WEB_JOURNEY checks get their domains, and
                // no type loads attributes, headers or addresses here.
                if (check.getCheckType().equals(CheckType.URL)) {
                    // Get check strings
                    check.setCheckStrings(this.getCheckStrings(check));
                }

                // Append check to list
                checks.add(check);
            } while (results.next());
        } else {
            // Logged at info level using the group's name, so checkGroup must be non-null, as it
            // already must be for its id above.
            log.info("No pending checks for checkGroup " + checkGroup.getName() + ".");
        }

        // Close connection
        response.getConnection().close();

        return checks;
    }

    /**
     * Given a CheckDTO object, return list of MonitorDomainDTO objects.
     *
     * @param check CheckDTO object
     * @return List of MonitorDomainDTO objects
     */
    @Override
    public List<MonitorDomainDTO> getDomainsToMonitor(CheckDTO check) throws SQLException {
        List<MonitorDomainDTO> domains = new ArrayList<>();

        // Returns every monitored domain row for the check, with no archived filter and no
        // ordering.
        String query = "SELECT EPM_WEBJOURNEYMONITORDOMAINS.id, EPM_WEBJOURNEYMONITORDOMAINS.domain, "
                + "EPM_WEBJOURNEYMONITORDOMAINS.allowSubdomains " + "FROM EPM_WEBJOURNEYMONITORDOMAINS " +
                "WHERE EPM_WEBJOURNEYMONITORDOMAINS.checkId = ? ";

        // Define parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));

        // Execute query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        // Loop through results and create domain objects
        if (results.next()) {
            do {
                // The id is read as a long, and the allowSubdomains column is stored in the
                // checkSubDomains field.
                domains.add(MonitorDomainDTO.builder()
                        .id(results.getLong("id"))
                        .domain(results.getString("domain"))
                        .checkSubDomains(results.getBoolean("allowSubdomains"))
                        .build());
            } while (results.next());
        }

        // Close connection
        response.getConnection().close();

        return domains;
    }

    /**
     * Given a notification object, return all checks for the notification.
     *
     * @param notification NotificationDTO object.
     * @return List of CheckDTO objects.
     * @throws Exception - Thrown
     */
    @Override
    public List<CheckDTO> getChecksForNotification(NotificationDTO notification) throws Exception {
        List<CheckDTO> checks = new ArrayList<>();

        // Reads through the notification link table with no archived filter and no user join.
        // Archived checks still linked to the notification are therefore included, and only six
        // fields are filled on each DTO.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, "
                + "EPM_CHECKS.hostname, EPM_CHECKS.enabled, EPM_CHECKS.type " +
                "FROM EPM_CHECKS " +
                "INNER JOIN EPM_NOTIFICATIONCHECKS ON EPM_CHECKS.id = EPM_NOTIFICATIONCHECKS.checkId " +
                "WHERE EPM_NOTIFICATIONCHECKS.notificationId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, notification.getId()));

        // Execute query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        while (results.next()) {
            // Only the identifying fields and the type are set; status, host and group remain
            // unset for these lightweight entries.
            checks.add(CheckDTO.builder()
                    .id(results.getInt("id"))
                    .name(results.getString("name"))
                    .description(results.getString("description"))
                    .hostname(results.getString("hostname"))
                    .enabled(results.getBoolean("enabled"))
                    .checkType(CheckType.findByValue(results.getString("type")))
                    .build());
        }

        // Close connection
        response.getConnection().close();

        // Update object
        notification.updateChecks(checks);

        // Before returning, the list has also been passed to notification.updateChecks, so the
        // caller receives it both through the return value and through the notification object.
        return checks;
    }

    /**
     * Gets all checks for given maintenancePeriod.
     *
     * @param maintenancePeriod ScheduledMaintenanceDTO object
     * @return - List of CheckDTO objects
     */
    @Override
    public List<CheckDTO> getChecksForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        List<CheckDTO> checks = new ArrayList<>();

        // Reads from the maintenance-period link table, filling the same six fields as the
        // notification read, again without an archived filter.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.hostname, EPM_CHECKS.enabled, EPM_CHECKS.type " +
                "FROM EPM_MAINTENANCEPERIODCHECKS " +
                "INNER JOIN EPM_CHECKS ON EPM_MAINTENANCEPERIODCHECKS.checkId = EPM_CHECKS.id " +
                "WHERE EPM_MAINTENANCEPERIODCHECKS.maintenancePeriodId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        // The period id is bound as BIGINT, whereas check ids elsewhere are bound as INTEGER.
        parameters.add(new SQLParameter(1, Types.BIGINT, maintenancePeriod.getId()));

        // Execute query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        while (results.next()) {
            checks.add(CheckDTO.builder()
                    .id(results.getInt("id"))
                    .name(results.getString("name"))
                    .description(results.getString("description"))
                    .hostname(results.getString("hostname"))
                    .enabled(results.getBoolean("enabled"))
                    .checkType(CheckType.findByValue(results.getString("type")))
                    .build());
        }

        // Close connection
        response.getConnection().close();

        // Update object
        maintenancePeriod.setChecks(checks);

        // The list has already been stored on maintenancePeriod via setChecks, so the period
        // object and the return value hold the same list.
        return checks;
    }

    /**
     * Not implemented; always throws.
     *
     * @param check - CheckDTO object to return APK for.
     * @return - APK string.
     * @throws Exception - Exception
     */
    @Override
    public String getApkForCheck(CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * Given a CheckDTO object, return a list of configured strings
     *
     * @param check - CheckDTO object
     * @return List of strings configured for check
     */
    public List<CheckStringDTO> getCheckStrings(CheckDTO check) throws Exception {
        List<CheckStringDTO> strings = new ArrayList<>(0);

        // Comparator here is the project's enum from CommonTier, not java.util.Comparator. Its
        // stored text is turned back into an enum value by findByValue.
        String query = "SELECT EPM_CHECKSTRINGS.string, EPM_CHECKSTRINGS.comparator "
                + "FROM EPM_CHECKSTRINGS "
                + "WHERE EPM_CHECKSTRINGS.checkId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, check.getId()));

        // Execute query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        while (results.next()) {
            strings.add(CheckStringDTO.builder()
                    .string(results.getString("string"))
                    .comparator(Comparator.findByValue(results.getString("comparator")))
                    .build()
            );
        }

        // Close connection
        response.getConnection().close();

        // Stores the list on check before returning it, which lets getCheckById ignore the return
        // value. An empty result replaces the check's strings with an empty list.
        check.setCheckStrings(strings);

        return strings;
    }

    /**
     * Search checks with given criteria.  Max 100 returned.
     *
     * @param name Check name
     * @param hostname Check host header
     * @param enabled Enabled status
     * @return List of CheckDTOs
     */
    @Override
    public List<CheckDTO> searchChecks(String name, String hostname, Boolean enabled, CheckType checkType) throws Exception {
        // The filters are assembled into a WHERE clause, with a parameter list that grows
        // alongside it, so clauses and placeholders stay in step.
        List<CheckDTO> checks = new ArrayList<>();
        List<SQLParameter> parameters = new ArrayList<>(5);

        // Define base where clause
        String where = "WHERE archived = false ";

        // Append to query
        if (Objects.nonNull(name) && !name.isEmpty()) {
            where = where.concat("AND (EPM_CHECKS.name LIKE ? OR EPM_CHECKS.description LIKE ?) ");

            // Add parameters
            parameters.add(new SQLParameter(parameters.size() + 1, Types.VARCHAR,"%" + name + "%"));
            // Each position is the current list size plus one, so placeholders are numbered in the
            // order their clauses are appended. Name web with type URL gives positions 1 and 2 to
            // the name LIKEs and 3 to the type; a hostname alone would take position 1.
            parameters.add(new SQLParameter(parameters.size() + 1, Types.VARCHAR,"%" + name + "%"));
        }

        // A null or empty string adds no filter, so blank form fields do not narrow the search.
        if (Objects.nonNull(hostname) && !hostname.isEmpty()) {
            where = where.concat("AND EPM_CHECKS.hostname LIKE ? ");

            // Add parameter
            parameters.add(new SQLParameter(parameters.size() + 1, Types.VARCHAR,"%" + hostname + "%"));
        }

        // Only true adds a clause; false returns enabled and disabled checks alike. enabled is
        // unboxed here, so callers pass true or false rather than null.
        if (enabled) {
            where = where.concat("AND EPM_CHECKS.enabled = true ");
        }

        // The type is compared by its stored text, taken from getValue.
        if (Objects.nonNull(checkType)) {
            where = where.concat("AND EPM_CHECKS.type = ? ");

            // Add parameter
            parameters.add(new SQLParameter(parameters.size() + 1, Types.VARCHAR,checkType.getValue()));
        }

        // Each WHERE fragment ends in a space, so the concatenation keeps tokens apart. The result
        // is capped at 100 rows, with no offset for further pages.
        String query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description,"
                + "EPM_CHECKS.type, EPM_CHECKS.hostname, "
                + "EPM_CHECKS.checkGroupId, EPM_CHECKS.enabled "
                + "FROM EPM_CHECKS " + where + "ORDER BY EPM_CHECKS.name ASC, EPM_CHECKS.description ASC "
                + "LIMIT 100 ";

        // Execute query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if(results.next()) {
            do {
                // Resolves each row's check group through the group DAO; the host is not looked
                // up, so checkHost stays unset.
                checks.add(CheckDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .enabled(results.getBoolean("enabled"))
                        .hostname(results.getString("hostname"))
                        .checkType(CheckType.findByValue(results.getString("type")))
                        .checkGroup(checkGroupDao.getCheckGroupById(results.getInt("checkGroupId")))
                        .build());
            } while (results.next());
        }

        // Close connection
        response.getConnection().close();

        return checks;
    }

/*******************
 *    INSERTS      *
 *******************/

    /**
     * Creates a check.
     *
     * @param check CheckDTO object to be created
     * @return - CheckDTO object
     */
    @Override
    public CheckDTO createCheck(CheckDTO check) throws SQLException {
        // Columns not listed here, such as status, the counters, correlationId and archived, take
        // whatever defaults the table defines for a new row.
        String query = "INSERT INTO EPM_CHECKS (name, description, hostname, checkGroupId, maintenanceOverride, "
                + "checkFrequency, lastCheckTimestamp, lastScheduledTime, enabled, alertFailureCount, type, "
                + "resultRetentionDays, checkHostId, checkHostGroupId, lastUpdateUserId, lastUpdateTimestamp) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // Create query parameters
        List<SQLParameter> parameters = new ArrayList<>(16);
        parameters.add(new SQLParameter(1, Types.VARCHAR,check.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR,check.getDescription()));
        parameters.add(new SQLParameter(3, Types.VARCHAR,check.getHostname()));
        // checkGroup must be non-null, because its id is read directly.
        parameters.add(new SQLParameter(4, Types.INTEGER,check.getCheckGroup().getId()));
        parameters.add(new SQLParameter(5, Types.BOOLEAN,check.getMaintenanceOverride()));
        parameters.add(new SQLParameter(6, Types.INTEGER,check.getCheckFrequency()));
        parameters.add(new SQLParameter(7, Types.TIMESTAMP,check.getLastCheckTimestamp()));
        // A null lastScheduledTime is stored as new Date(0), the epoch. That is earlier than any
        // checkTime given to getDueChecksByCheckGroupAndCheckHost, so a new check is due on its
        // first scheduling pass.
        parameters.add(new SQLParameter(8, Types.TIMESTAMP, Objects.isNull(check.getLastScheduledTime()) ? new Date(0) : check.getLastScheduledTime()));
        parameters.add(new SQLParameter(9, Types.BOOLEAN,check.getEnabled()));
        parameters.add(new SQLParameter(10, Types.INTEGER,check.getAlertFailureCount()));
        parameters.add(new SQLParameter(11, Types.VARCHAR,check.getCheckType().getValue()));
        parameters.add(new SQLParameter(12, Types.INTEGER,check.getResultRetentionDays()));
        // Host and host group are optional; a missing one is bound as null.
        parameters.add(new SQLParameter(13, Types.INTEGER,Objects.isNull(check.getCheckHost()) ? null : check.getCheckHost().getId()));
        parameters.add(new SQLParameter(14, Types.INTEGER,Objects.isNull(check.getHostGroup()) ? null : check.getHostGroup().getId()));
        parameters.add(new SQLParameter(15, Types.INTEGER,check.getLastUpdateUserId()));
        parameters.add(new SQLParameter(16, Types.TIMESTAMP,check.getLastUpdateTime()));

        // Execute query
        check.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));

        // The generated key is written into the same object that was passed in, and that object is
        // returned. Child rows such as attributes or strings are not written here.
        return check;
    }

    /**
     * Given a checkDTO object, add every monitorDomain item to DB.
     *
     * @param check - CheckDTO object
     * @throws SQLException - Exception
     */
    @Override
    public void setMonitorDomains(CheckDTO check) throws SQLException {
        // getDomainsToMonitor must be non-null. An empty list makes no database call at all.
        // Existing rows are not removed, so callers replacing the list run clearDomainsToMonitor
        // first to avoid duplicates.
        if (!check.getDomainsToMonitor().isEmpty()) {
            String query = "INSERT INTO EPM_WEBJOURNEYMONITORDOMAINS (checkId, domain, allowSubdomains) VALUES (?, ?, ?)";

            // Create list of parameters
            List<List<SQLParameter>> listOfParameters = new ArrayList<>();

            // Append each domain to seperate list of parameters
            check.getDomainsToMonitor().forEach( domain -> {
                // One parameter list per domain, all carrying the same check id, sent together as
                // one batch.
                List<SQLParameter> parameters = new ArrayList<>(3);
                parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
                parameters.add(new SQLParameter(2, Types.VARCHAR, domain.getDomain()));
                parameters.add(new SQLParameter(3, Types.BOOLEAN,domain.getCheckSubDomains()));
                listOfParameters.add(parameters);
            });

            // Execute batch
            db.executeUpdateBatch(query, listOfParameters);
        }
    }

    /**
     * Given a CheckDTO object, set configured strings.
     *
     * @param check - CheckDTO object
     * @throws Exception - Exception
     */
    @Override
    public void setCheckStrings(CheckDTO check) throws Exception {
        // Clear existing strings
        this.clearCheckStrings(check);

        // The clear step runs before the emptiness test, so passing an empty list removes every
        // stored string for the check. check must already have its id set.
        if (!check.getCheckStrings().isEmpty()) {
            String query = "INSERT INTO EPM_CHECKSTRINGS (checkId, string, comparator) VALUES (?, ?, ?)";

            // Create list of parameters
            List<List<SQLParameter>> listOfParameters = new ArrayList<>(check.getCheckStrings().size());

            // Append each check string to separate list of parameters
            check.getCheckStrings().forEach( checkString -> {
                List<SQLParameter> parameters = new ArrayList<>(3);
                parameters.add(new SQLParameter(1, Types.BIGINT, check.getId()));
                parameters.add(new SQLParameter(2, Types.VARCHAR, checkString.getString()));
                // Each string's comparator must be non-null, since its text value is what gets
                // stored.
                parameters.add(new SQLParameter(3, Types.VARCHAR, checkString.getComparator().getValue()));
                listOfParameters.add(parameters);
            });

            // Execute batch
            db.executeUpdateBatch(query, listOfParameters);
        }
    }

/*******************
 *    UPDATES      *
 *******************/

    /**
     * Given a check object, update relevant informaion.
     *
     * @param check CheckDTO Object
     * @throws SQLException - Exception
     */
    @Override
    public void updateCheck(CheckDTO check) throws SQLException {
        // Rewrites the editable configuration only. Run-state columns (status, counters,
        // timestamps, correlationId) and the last-update user and time are left untouched, and so
        // are child rows. Archived checks match no row, so the update silently does nothing for
        // them.
        String query = "UPDATE EPM_CHECKS SET name = ?, description = ?, hostname = ?, checkGroupId = ?,  enabled = ?, alertFailureCount = ?, " +
                "maintenanceOverride = ?, checkFrequency = ?, type = ?, resultRetentionDays = ?, checkHostId = ?, checkHostGroupId = ? WHERE id = ? AND archived = false";

        // Create query parameters
        List<SQLParameter> parameters = new ArrayList<>(13);
        parameters.add(new SQLParameter(1, Types.VARCHAR, check.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, check.getDescription()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, check.getHostname()));
        parameters.add(new SQLParameter(4, Types.INTEGER, check.getCheckGroup().getId()));
        parameters.add(new SQLParameter(5, Types.BOOLEAN, check.getEnabled()));
        parameters.add(new SQLParameter(6, Types.INTEGER, check.getAlertFailureCount()));
        parameters.add(new SQLParameter(7, Types.INTEGER, check.getMaintenanceOverride()));
        parameters.add(new SQLParameter(8, Types.INTEGER, check.getCheckFrequency()));
        parameters.add(new SQLParameter(9, Types.VARCHAR, check.getCheckType().getValue()));
        parameters.add(new SQLParameter(10, Types.INTEGER, check.getResultRetentionDays()));
        parameters.add(new SQLParameter(11, Types.INTEGER, Objects.isNull(check.getCheckHost()) ? null : check.getCheckHost().getId()));
        parameters.add(new SQLParameter(12, Types.INTEGER, Objects.isNull(check.getHostGroup()) ? null : check.getHostGroup().getId()));
        // The check id is bound to the final placeholder, after the twelve SET values.
        parameters.add(new SQLParameter(13, Types.INTEGER, check.getId()));

        // Execute the update
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Given a list of request headers and a checkId, add all request headers to DB.
     *
     * @param requestHeaders - List<RequestHeaderDTO> object
     * @param checkId - Id of check to add headers against
     * @throws SQLException - Exception
     */
    @Override
    public void addCheckRequestHeaders(List<RequestHeaderDTO> requestHeaders, Integer checkId) throws SQLException {
        // Appends headers without removing existing ones, so replacing a check's headers means
        // calling clearCheckRequestHeaders first.
        String query = "INSERT INTO EPM_CHECKREQUESTHEADERS (checkId, name, value) VALUES (?, ?, ?)";

        // Create list of parameters
        List<List<SQLParameter>> listOfParameters = new ArrayList<>(requestHeaders.size());

        // Each header becomes one parameter list, and all share the given checkId.
        for (RequestHeaderDTO requestHeader : requestHeaders) {
            List<SQLParameter> parameters = new ArrayList<>(3);
            parameters.add(new SQLParameter(1, Types.INTEGER, checkId));
            parameters.add(new SQLParameter(2, Types.VARCHAR, requestHeader.getName()));
            parameters.add(new SQLParameter(3, Types.VARCHAR, requestHeader.getValue()));
            listOfParameters.add(parameters);
        }

        // Execute batch
        db.executeUpdateBatch(query, listOfParameters);
    }

    /**
     * Given a list of addresses and a checkId, add all expected addresses to DB.
     *
     * @param addresses - List of addresses to add
     * @param checkId - Check ID to assign all addresses to
     * @throws SQLException - Exception
     */
    @Override
    public void setCheckExpectedAddresses(List<String> addresses, Integer checkId) throws SQLException {
        // Appends addresses without removing existing ones; pair it with
        // clearExpectedCheckAddresses to replace the list.
        String query = "INSERT INTO EPM_CHECKADDRESSES (checkId, address) VALUES (?, ?)";

        // Create list of parameters
        List<List<SQLParameter>> listOfParameters = new ArrayList<>(addresses.size());

        for (String address : addresses) {
            List<SQLParameter> parameters = new ArrayList<>(2);
            parameters.add(new SQLParameter(1, Types.INTEGER, checkId));
            parameters.add(new SQLParameter(2, Types.VARCHAR, address));
            listOfParameters.add(parameters);
        }

        // Execute batch
        db.executeUpdateBatch(query, listOfParameters);
    }

/*******************
 *    DELETES      *
 *******************/

    /**
     * Remove all checks for a check group.
     * @param checkGroup CheckGroup to remove checks from
     */
    @Override
    public void removeChecksInCheckGroup(CheckGroupDTO checkGroup) throws SQLException {
        // Set archived true
        String query = "UPDATE EPM_CHECKS SET archived = true, enabled = false, checkGroupId = 0 WHERE checkGroupId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        // A soft delete: rows are archived, disabled and moved to checkGroupId 0, so later lookups
        // by the old group id find nothing. Archived checks are already excluded by the
        // non-archived filters. Child rows are kept.
        parameters.add(new SQLParameter(1, Types.INTEGER, checkGroup.getId()));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Remove specific check.
     *
     * @param check CheckDTO to remove
     * @throws SQLException - Exception
     */
    @Override
    public void removeCheck(CheckDTO check) throws SQLException {
        // Set archived true
        String query = "UPDATE EPM_CHECKS SET archived = true, enabled = false, checkGroupId = 0 WHERE id = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        // Archives a single check in the same way, keeping the row and its child rows.
        // getRecentArchivedCheck can still list it when its lastUpdateTimestamp is within the
        // window.
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Given checkId and status, update database record
     *
     * @param checkId ID of check to update.
     * @param enabled Enabled status to set.
     * @throws SQLException - Exception
     */
    @Override
    public void setCheckEnabledStatus(Integer checkId, Boolean enabled) throws SQLException {
        // The archived guard means an archived check cannot be re-enabled this way.
        String query = "UPDATE EPM_CHECKS SET enabled = ? WHERE id = ? AND archived = false";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BOOLEAN, enabled));
        parameters.add(new SQLParameter( 2, Types.INTEGER, checkId));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Given checkId and override status, update database record
     *
     * @param checkId ID of check to update.
     * @param maintenanceEnabled Maintenance enabled status
     * @throws SQLException - Exception
     */
    @Override
    public void setCheckMaintenanceOverride(Integer checkId, Boolean maintenanceEnabled) throws SQLException {
        // Like the enabled setter, archived checks are not changed.
        String query = "UPDATE EPM_CHECKS SET maintenanceOverride = ? WHERE id = ? AND archived = false";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(2);
        parameters.add(new SQLParameter(1, Types.BOOLEAN, maintenanceEnabled));
        parameters.add(new SQLParameter( 2, Types.INTEGER, checkId));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Given checkId and a list of attributes, update database
     *
     * @param attributes List of attributes to update.
     * @param checkId ID of check to update.
     * @throws Exception - Exception
     */
    @Override
    public void setCheckAttributes(List<CheckAttributeDTO> attributes, Integer checkId) throws Exception {
        // Insert each attribute with its own query
        for (CheckAttributeDTO attribute : attributes) {
            // query stays null until the switch picks one of five insert statements. The type text
            // written to the row comes from getStringValue, and the value columns the chosen
            // statement leaves out take the table's defaults.
            String query = null;

            // Create parameters
            List<SQLParameter> parameters = new ArrayList<>(6);
            parameters.add(new SQLParameter(1, Types.INTEGER,checkId));
            parameters.add(new SQLParameter(2, Types.VARCHAR,attribute.getName()));
            parameters.add(new SQLParameter(3, Types.VARCHAR,attribute.getConfigType().getStringValue()));

            // The config type picks the value column: for example, a BOOLEAN attribute holding
            // true is written to booleanValue, with the remaining value columns absent from that
            // insert.
            switch (attribute.getConfigType()) {
                case STRING:
                    // Build appropriate query for input
                    query = "INSERT INTO EPM_CHECKATTRIBUTES (checkId, name, type, stringValue) VALUES (?, ?, ?, ?)";
                    parameters.add(new SQLParameter(4, Types.VARCHAR,attribute.getStringValue()));
                    break;
                case INTEGER:
                    // Build appropriate query for input
                    query = "INSERT INTO EPM_CHECKATTRIBUTES (checkId, name, type, integerValue) VALUES (?, ?, ?, ?)";
                    parameters.add(new SQLParameter(4, Types.INTEGER,attribute.getIntegerValue()));
                    break;
                case DOUBLE:
                    // Build appropriate query for input
                    query = "INSERT INTO EPM_CHECKATTRIBUTES (checkId, name, type, decimalValue) VALUES (?, ?, ?, ?)";
                    parameters.add(new SQLParameter(4, Types.DECIMAL,attribute.getDoubleValue()));
                    break;
                case BOOLEAN:
                    // Build appropriate query for input
                    query = "INSERT INTO EPM_CHECKATTRIBUTES (checkId, name, type, booleanValue) VALUES (?, ?, ?, ?)";
                    parameters.add(new SQLParameter(4, Types.BOOLEAN,attribute.getBooleanValue()));
                    break;
                case TIMESTAMP:
                    // Build appropriate query for input
                    query = "INSERT INTO EPM_CHECKATTRIBUTES (checkId, name, type, timestampValue) VALUES (?, ?, ?, ?)";
                    parameters.add(new SQLParameter(4, Types.TIMESTAMP,attribute.getTimestampValue()));
                    break;
                default:
                    // An unsupported type stops the loop. Inserts already executed for earlier
                    // attributes are not undone here, and as the method only inserts, callers
                    // replacing attributes run clearCheckAttributes first.
                    throw new SQLException("AttributeType " + attribute.getConfigType().getStringValue() + " is not valid.");
            }

            // Execute query
            db.executeUpdateQuery(query, parameters);
        }
    }

    /**
     * Update relevant fields against check.
     *
     * @param check - CheckDTO object to update fields for.
     */
    @Override
    public boolean setLastScheduledTime(CheckDTO check) throws SQLException {
        // A compare-and-set claim. The row is updated only if nextCheckCounter still holds the
        // value this caller read, and the counter is bumped in the same statement. The method
        // returns true only when that row changed.
        String query = "UPDATE EPM_CHECKS SET lastScheduledTime = ?, nextCheckCounter = ? WHERE id = ? AND nextCheckCounter = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(4);
        // lastScheduledTime is taken from the DTO's lastCheckTimestamp field, so callers set that
        // field to the scheduling time before calling.
        parameters.add(new SQLParameter(1, Types.TIMESTAMP,check.getLastCheckTimestamp()));
        // With a counter of 41 read, this sets 42 where the counter is 41. A second caller that
        // also read 41 then matches no row, gets false, and does not run the check.
        parameters.add(new SQLParameter(2, Types.BIGINT,check.getNextCheckCounter() + 1));
        parameters.add(new SQLParameter(3, Types.INTEGER,check.getId()));
        parameters.add(new SQLParameter(4, Types.BIGINT,check.getNextCheckCounter()));

        // Execute query
        return db.executeUpdateQuery(query, parameters) > 0;
    }

    /**
     * Update relevant fields against check.
     *
     * @param check - CheckDTO object to update fields for.
     * @throws SQLException - Exceptoin
     */
    @Override
    public void setLastCheckInfo(CheckDTO check) throws SQLException {
        // Writes the outcome of a run. There is no archived guard, so it applies even to an
        // archived check's row.
        String query = "UPDATE EPM_CHECKS SET lastCheckTimestamp = ?, status = ?, correlationId = ?, "
                + "currentFailureCount = ?, lastResponse = ?, "
                + "lastFailureMessage = ? WHERE id = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(7);
        parameters.add(new SQLParameter(1, Types.TIMESTAMP, check.getLastCheckTimestamp()));
        // The status is stored as its integer value, so getCheckStatus must be non-null.
        parameters.add(new SQLParameter(2, Types.INTEGER, check.getCheckStatus().getIntegerValue()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, check.getCorrelationId()));
        parameters.add(new SQLParameter(4, Types.INTEGER, check.getCurrentFailureCount()));
        parameters.add(new SQLParameter(5, Types.VARCHAR, check.getLastResponse()));
        parameters.add(new SQLParameter(6, Types.VARCHAR, check.getLastFailureMessage()));
        parameters.add(new SQLParameter(7, Types.INTEGER, check.getId()));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Remove expected addresses for a check.  This should be called prior to
     * adding an updated list to prevent duplicates.
     *
     * @param checkId ID of check to remove addresses for
     * @throws SQLException - Exception
     */
    @Override
    public void clearExpectedCheckAddresses(Integer checkId) throws SQLException {
        // Deletes every expected address for the check; nothing is archived.
        String query = "DELETE FROM EPM_CHECKADDRESSES WHERE checkId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkId));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }


    /**
     * Given a CheckDTO object, remove all relevant request headers.
     *
     * @param check - CheckDTO object
     * @throws SQLException - Exception
     */
    @Override
    public void clearCheckRequestHeaders(CheckDTO check) throws SQLException {
        // Deletes every stored header row for the check, ready for addCheckRequestHeaders to
        // insert the new list.
        String query = "DELETE FROM EPM_CHECKREQUESTHEADERS WHERE checkId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter( 1, Types.INTEGER, check.getId()));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Given a CheckDTO object, remove all of its attributes.
     *
     * @param check - CheckDTO object
     * @throws SQLException - Exception
     */
    @Override
    public void clearCheckAttributes(CheckDTO check) throws SQLException {
        // Deletes all attribute rows, so setCheckAttributes can insert the new set without
        // duplicates.
        String query = "DELETE FROM EPM_CHECKATTRIBUTES WHERE checkId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER,check.getId()));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Gets the current status of check and updates CheckDTO with information.
     *
     * @param check - CheckDTO object
     */
    @Override
    public void refreshCheckStatusInformation(CheckDTO check) throws SQLException {
        // Re-reads three volatile columns without the archived filter, so an archived check's
        // values are still returned.
        String query = "SELECT EPM_CHECKS.currentFailureCount, EPM_CHECKS.enabled, EPM_CHECKS.correlationId "
                +"FROM EPM_CHECKS WHERE EPM_CHECKS.id = ?";

        // Define parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));

        // Execute query
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        // Only the three fields are overwritten in place; every other field on check keeps its
        // earlier value.
        if (result.next()) {
            check.setCurrentFailureCount(result.getInt("currentFailureCount"));
            check.setEnabled(result.getBoolean("enabled"));
            // A NULL correlationId clears the field; other stored text is parsed as a UUID.
            check.setCorrelationId(Objects.isNull(result.getString("correlationId")) ? null : UUID.fromString(result.getString("correlationId")));
        } else {
            // A missing row leaves the DTO unchanged and is logged at info level.
            log.info(String.format("Check not found by id %s.", check.getId()));
        }

        // Close connection
        response.getConnection().close();
    }

    /**
     * Clear all domains to monitor for a web journey check, call before adding new list.
     *
     * @param check - ServerCheck object
     * @throws SQLException - Exception
     */
    @Override
    public void clearDomainsToMonitor(CheckDTO check) throws SQLException {
        // Deletes every domain row for the check, ready for setMonitorDomains to add the new list.
        String query = "DELETE FROM EPM_WEBJOURNEYMONITORDOMAINS WHERE checkId = ? ";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Given a CheckDTO object, clear configured strings.
     *
     * @param check - CheckDTO object
     * @throws SQLException - Exception
     */
    public void clearCheckStrings(CheckDTO check) throws SQLException {
        // Called by setCheckStrings before inserting, so it also runs when the new list is empty.
        String query = "DELETE FROM EPM_CHECKSTRINGS WHERE checkId = ?";

        // Create parameters
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, check.getId()));

        // Execute query
        db.executeUpdateQuery(query, parameters);
    }
}
