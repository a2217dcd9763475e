/*
 * Keeps the EPM_CHECKSCHEDULES table of pending check runs: it queues entries for a check, lets a
 * check host claim one, reads back what a host has claimed, and deletes entries. A claimed row has
 * associatedCheckHostId set to the host's id, and an unclaimed row has it NULL. Inserts and host
 * reassignment touch only unclaimed rows. A caller first claims with reserveNextCheck and then
 * loads the claimed rows with getReservedCheck or getReservedChecks, which rebuild each check
 * through CheckDAO. Each select returns a SelectResult whose connection this class closes after
 * reading.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckScheduleDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckScheduleDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class CheckScheduleDAO implements CheckScheduleDAOInterface {
    /**
     * Runs every query; selects hand back a SelectResult that pairs the ResultSet with the
     * connection that has to be closed.
     */
    @Autowired
    DatabaseConnection db;

    /**
     * Loads the full check for each checkId read from a claimed schedule row.
     */
    @Autowired
    CheckDAO checkDao;

    /**
     * Queues an ordinary, non-priority run of the check at its last scheduled time. The INSERT ...
     * SELECT FROM DUAL adds the row only if the check has no unclaimed non-priority entry yet, so
     * repeated calls leave at most one pending entry.
     */
    @Override
    public void addCheckSchedule(CheckDTO check) throws Exception {
        List<SQLParameter> parameters = new ArrayList(6);
        String query = "";

        // Each SQLParameter carries its own placeholder index. Index 2 is added after the branch
        // because its value depends on which column, host or host group, the entry targets.
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, check.getLastScheduledTime()));
        parameters.add(new SQLParameter(4, Types.BOOLEAN, check.getCheckType().equals(CheckType.WEB_JOURNEY)));
        parameters.add(new SQLParameter(5, Types.BOOLEAN, check.getCheckType().equals(CheckType.ANDROID_JOURNEY)));
        parameters.add(new SQLParameter(6, Types.INTEGER, check.getId()));

        // A check bound to one host is queued by checkHostId, and otherwise by checkHostGroupId.
        // In that case getHostGroup() must be non-null, or the getId() call throws.
        if (Objects.nonNull(check.getCheckHost())) {
            query = "INSERT INTO EPM_CHECKSCHEDULES (checkId, checkHostId, scheduledCheckTime," +
                    " webJourneyCheck, androidJourneyCheck)" +
                    " SELECT ?, ?, ?, ?, ? FROM DUAL " +
                    "WHERE 0 = (SELECT COUNT(id) FROM EPM_CHECKSCHEDULES WHERE checkId = ?" +
                    " AND associatedCheckHostId IS NULL AND priority = false)";
            parameters.add(new SQLParameter(2, Types.INTEGER, check.getCheckHost().getId()));
        } else {
            query = "INSERT INTO EPM_CHECKSCHEDULES (checkId, checkHostGroupId, scheduledCheckTime," +
                    " webJourneyCheck, androidJourneyCheck)" +
                    " SELECT ?, ?, ?, ?, ? FROM DUAL " +
                    "WHERE 0 = (SELECT COUNT(id) FROM EPM_CHECKSCHEDULES WHERE checkId = ?" +
                    " AND associatedCheckHostId IS NULL AND priority = false)";
            parameters.add(new SQLParameter(2, Types.INTEGER, check.getHostGroup().getId()));
        }

        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Queues a priority run with scheduledCheckTime set to the epoch (new Date(0)). Because
     * reserveNextCheck orders by that time ascending, a priority entry is claimed before any
     * ordinary entry the same host could take. The guard allows only one unclaimed priority entry
     * per check, separate from the ordinary one.
     */
    @Override
    public void addPrioritySchedule(CheckDTO check) throws Exception {
        List<SQLParameter> parameters = new ArrayList(6);
        String query = "";

        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, new Date(0)));
        parameters.add(new SQLParameter(4, Types.BOOLEAN, check.getCheckType().equals(CheckType.WEB_JOURNEY)));
        parameters.add(new SQLParameter(5, Types.BOOLEAN, check.getCheckType().equals(CheckType.ANDROID_JOURNEY)));
        parameters.add(new SQLParameter(6, Types.INTEGER, check.getId()));

        if (Objects.nonNull(check.getCheckHost())) {
            query = "INSERT INTO EPM_CHECKSCHEDULES (checkId, checkHostId, scheduledCheckTime," +
                    " webJourneyCheck, androidJourneyCheck, priority)" +
                    " SELECT ?, ?, ?, ?, ?, true FROM DUAL " +
                    "WHERE 0 = (SELECT COUNT(id) FROM EPM_CHECKSCHEDULES WHERE checkId = ?" +
                    " AND associatedCheckHostId IS NULL AND priority = true)";
            parameters.add(new SQLParameter(2, Types.INTEGER, check.getCheckHost().getId()));
        } else {
            query = "INSERT INTO EPM_CHECKSCHEDULES (checkId, checkHostGroupId, scheduledCheckTime," +
                    " webJourneyCheck, androidJourneyCheck, priority)" +
                    " SELECT ?, ?, ?, ?, ?, true FROM DUAL " +
                    "WHERE 0 = (SELECT COUNT(id) FROM EPM_CHECKSCHEDULES WHERE checkId = ?" +
                    " AND associatedCheckHostId IS NULL AND priority = true)";
            parameters.add(new SQLParameter(2, Types.INTEGER, check.getHostGroup().getId()));
        }

        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Claims the oldest due, unclaimed entry that matches the journey flags and belongs either to
     * this host or to one of its groups. It returns true only when a row was updated, so false
     * means nothing was claimable. The innermost SELECT is wrapped as derived table t so the
     * UPDATE can pick its row from the same table.
     */
    @Override
    public boolean reserveNextCheck(Date checkTime, CheckHostDTO checkHost, List<CheckHostGroupDTO> hostGroups,
                                    boolean webJourney, boolean androidJourney) throws Exception {
        String checkHostGroups = "";
        List<SQLParameter> parameters = new ArrayList(hostGroups.size() + 4);
        // Placeholder 1 is the SET value. Its index, like all the others, is taken from the list
        // size, so the number of groups shifts every later index.
        parameters.add(new SQLParameter(parameters.size() + 1, Types.INTEGER, checkHost.getId()));
        String query = "UPDATE EPM_CHECKSCHEDULES SET associatedCheckHostId = ? WHERE id = " +
                "(SELECT t.id FROM (SELECT id FROM EPM_CHECKSCHEDULES " +
                "    WHERE (%hostGroups% checkHostId = ?) AND " +
                "    scheduledCheckTime <= ? AND associatedCheckHostId IS NULL " +
                "    AND webJourneyCheck = ? AND androidJourneyCheck = ? " +
                "    ORDER BY scheduledCheckTime ASC LIMIT 1 ) AS t)";

        // For groups with ids 7 and 9, this builds "?,?," and adds indexes 2 and 3. Host id, time,
        // web flag and android flag then take indexes 4 to 7.
        for (CheckHostGroupDTO hostGroup : hostGroups) {
            checkHostGroups = checkHostGroups + "?,";
            parameters.add(new SQLParameter(parameters.size() + 1, Types.INTEGER, hostGroup.getId()));
        }

        // The trailing comma is trimmed and the clause gets an OR, giving "checkHostGroupId IN
        // (?,?) OR ". With no groups the string stays empty and the condition reduces to
        // checkHostId alone.
        if (!checkHostGroups.isEmpty()) {
            checkHostGroups = "checkHostGroupId IN (" + checkHostGroups.substring(0, checkHostGroups.length() - 1) + ") OR ";
        }

        parameters.add(new SQLParameter(parameters.size() + 1, Types.INTEGER, checkHost.getId()));
        parameters.add(new SQLParameter(parameters.size() + 1, Types.TIMESTAMP, checkTime));
        parameters.add(new SQLParameter(parameters.size() + 1, Types.BOOLEAN, webJourney));
        parameters.add(new SQLParameter(parameters.size() + 1, Types.BOOLEAN, androidJourney));

        query = query.replace("%hostGroups%", checkHostGroups);
        return db.executeUpdateQuery(query, parameters) > 0;
    }

    /**
     * Returns the first row this host has claimed for the given journey flags, or null if there is
     * none. An id of 0 is also treated as no entry.
     */
    @Override
    public CheckScheduleDTO getReservedCheck(CheckHostDTO checkHost, boolean webJourney, boolean androidJourney)
            throws Exception {
        CheckScheduleDTO check = null;
        String query = "SELECT id, checkId FROM EPM_CHECKSCHEDULES WHERE associatedCheckHostId = ?" +
                " AND webJourneyCheck = ? AND androidJourneyCheck = ?";
        List<SQLParameter> parameters = new ArrayList(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkHost.getId()));
        parameters.add(new SQLParameter(2, Types.BOOLEAN, webJourney));
        parameters.add(new SQLParameter(3, Types.BOOLEAN, androidJourney));

        SelectResult response = db.executeSelectQuery(query, parameters);
        try {
            ResultSet result = response.getResult();
            if (result.next()) {
                if (result.getLong("id") != 0) {
                    check = CheckScheduleDTO.builder().id(result.getLong("id"))
                            .check(checkDao.getCheckById(result.getInt("checkId")))
                            .associatedCheckHost(checkHost)
                            .build();
                }
            }
        } finally {
            // Closing happens in finally so the connection is released even when loading the check
            // throws.
            response.getConnection().close();
        }
        return check;
    }

    /**
     * Like getReservedCheck but collects every matching claimed row. It returns an empty list when
     * the host holds none.
     */
    @Override
    public List<CheckScheduleDTO> getReservedChecks(CheckHostDTO checkHost, boolean webJourney, boolean androidJourney)
            throws Exception {
        List<CheckScheduleDTO> checks = new ArrayList<>();
        String query = "SELECT id, checkId FROM EPM_CHECKSCHEDULES WHERE associatedCheckHostId = ?" +
                " AND webJourneyCheck = ? AND androidJourneyCheck = ?";
        List<SQLParameter> parameters = new ArrayList(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkHost.getId()));
        parameters.add(new SQLParameter(2, Types.BOOLEAN, webJourney));
        parameters.add(new SQLParameter(3, Types.BOOLEAN, androidJourney));

        SelectResult response = db.executeSelectQuery(query, parameters);
        try {
            ResultSet result = response.getResult();
            while (result.next()) {
                checks.add(CheckScheduleDTO.builder()
                        .id(Long.valueOf(result.getLong("id")))
                        .check(checkDao.getCheckById(Integer.valueOf(result.getInt("checkId"))))
                        .associatedCheckHost(checkHost)
                        .build());
            }
        } finally {
            response.getConnection().close();
        }

        return checks;
    }

    /**
     * Counts unclaimed entries across all checks and hosts. It returns null only if the query
     * yields no row.
     */
    @Override
    public Integer getUnreservedCheckCount() throws SQLException {
        Integer count = null;
        String query = "SELECT COUNT(id) AS checks FROM EPM_CHECKSCHEDULES WHERE associatedCheckHostId IS NULL";
        SelectResult response = db.executeSelectQuery(query, new ArrayList<>(0));
        if (response.getResult().next()) {
            count = response.getResult().getInt("checks");
        }
        response.getConnection().close();
        return count;
    }

    /**
     * Retargets the check's pending entries to its current host and group, writing NULL for
     * whichever is absent. Rows already claimed by a host keep their old assignment.
     */
    @Override
    public void updateCheckHostAssignment(CheckDTO check) throws SQLException {
        String query = "UPDATE EPM_CHECKSCHEDULES SET checkHostId = ?, checkHostGroupId = ? WHERE checkId = ?" +
                " AND associatedCheckHostId IS NULL";

        List<SQLParameter> parameters = new ArrayList(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, Objects.nonNull(check.getCheckHost()) ?
                check.getCheckHost().getId() : null));
        parameters.add(new SQLParameter(2, Types.INTEGER, Objects.nonNull(check.getHostGroup()) ?
                check.getHostGroup().getId() : null));
        parameters.add(new SQLParameter(3, Types.INTEGER, check.getId()));

        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Deletes one entry by its id, which is a long and is therefore bound as BIGINT.
     */
    @Override
    public void removeScheduleEntry(CheckScheduleDTO schedule) throws Exception {
        String query = "DELETE FROM EPM_CHECKSCHEDULES WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, schedule.getId()));

        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Deletes every entry of the check, whether claimed or not and whether priority or ordinary.
     */
    @Override
    public void removeScheduledChecks(CheckDTO check) throws Exception {
        String query = "DELETE FROM EPM_CHECKSCHEDULES WHERE checkId = ?";
        List<SQLParameter> parameters = new ArrayList(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));

        db.executeUpdateQuery(query, parameters);
    }
}
