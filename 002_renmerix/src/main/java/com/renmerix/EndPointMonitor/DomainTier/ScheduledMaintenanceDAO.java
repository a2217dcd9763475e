/*
 * Reads, searches, creates, updates and deletes scheduled maintenance periods, turning each joined
 * row of EPM_MAINTENANCEPERIODS and EPM_USERS into a ScheduledMaintenanceDTO. All SQL goes through
 * the shared DatabaseConnection. Each read closes the connection carried in its SelectResult once
 * it has read the rows. The period row is kept apart from its links to checks, check groups and
 * dashboard groups, which live in three join tables keyed by maintenancePeriodId. Writes follow a
 * fixed order: create inserts the row before adding links so the generated id exists, update
 * clears links before re-adding them, and remove clears links before deleting the row.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ScheduledMaintenanceDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Provides access and updates to the maintenance period tables in the database.
 */
@Service
@Log4j2
public class ScheduledMaintenanceDAO implements ScheduledMaintenanceDAOInterface {

    /**
     * Runs every query in this class; select calls return a SelectResult whose connection the
     * caller must close after reading the ResultSet.
     */
    @Autowired
    DatabaseConnection db;

    /**
     * The three DAOs below receive each period built by the single-row and all-rows reads, after
     * its columns have been read.
     */
    @Autowired
    DashboardGroupDAO dashboardGroupDao;

    @Autowired
    CheckGroupDAO checkGroupDao;

    @Autowired
    CheckDAO checkDao;

    /**
     * Get all maintenance periods in the database.
     *
     * @return list of {@link ScheduledMaintenanceDTO} objects representing maintenance periods
     *
     * @throws Exception if a database error occurs.
     */
    @Override
    public List<ScheduledMaintenanceDTO> getAllMaintenancePeriods() throws Exception {
        // Stays empty when the table has no rows, so callers get an empty list rather than null.
        List<ScheduledMaintenanceDTO> periods = new ArrayList<>();
        // The INNER JOIN drops any period whose lastUpdateUserId has no EPM_USERS row. Sorting by
        // dayOfWeek and then startTime places day 1 at 22:00 before day 2 at 01:00.
        String query = "SELECT EPM_MAINTENANCEPERIODS.id, EPM_MAINTENANCEPERIODS.description, " +
                "EPM_MAINTENANCEPERIODS.enabled, EPM_MAINTENANCEPERIODS.startTime, " +
                "EPM_MAINTENANCEPERIODS.endTime, EPM_MAINTENANCEPERIODS.dayOfWeek, " +
                "EPM_MAINTENANCEPERIODS.lastUpdateTimestamp, EPM_MAINTENANCEPERIODS.lastUpdateUserId, " +
                "EPM_USERS.name AS userName FROM EPM_MAINTENANCEPERIODS INNER JOIN EPM_USERS ON " +
                "EPM_MAINTENANCEPERIODS.lastUpdateUserId = EPM_USERS.id ORDER BY " +
                "EPM_MAINTENANCEPERIODS.dayOfWeek ASC, EPM_MAINTENANCEPERIODS.startTime ASC";

        // The query has no placeholders, so an empty parameter list is passed.
        SelectResult response = db.executeSelectQuery(query, new ArrayList<>(0));
        ResultSet results = response.getResult();

        // The first next() both tests for rows and moves onto the first one, so the do-while reads
        // that row before advancing again.
        if (results.next()) {
            do {
                // startTime and endTime must be non-null in the table, because getTime returns
                // null for SQL NULL and toLocalTime is then called on that result. The last-update
                // time stays a Timestamp and is not converted.
                ScheduledMaintenanceDTO period = ScheduledMaintenanceDTO.builder()
                        .id(results.getInt("id"))
                        .description(results.getString("description"))
                        .enabled(results.getBoolean("enabled"))
                        .startTime(results.getTime("startTime").toLocalTime())
                        .endTime(results.getTime("endTime").toLocalTime())
                        .dayOfWeek(results.getInt("dayOfWeek"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                        .build();
                // The period is passed to the check, check-group and dashboard-group DAOs in turn
                // and their return values are ignored, so any data they supply reaches the caller
                // only through this DTO. These calls run once per row while the outer ResultSet is
                // still open: for N periods that is 3N extra calls.
                checkDao.getChecksForMaintenancePeriod(period);
                checkGroupDao.getCheckGroupsForMaintenancePeriod(period);
                dashboardGroupDao.getDashboardGroupsForMaintenancePeriod(period);
                periods.add(period);
            } while (results.next());
        }

        // Closed only after the loop, since closing the connection also ends the ResultSet being
        // read.
        response.getConnection().close();
        return periods;
    }

    /**
     * Gets a {@link ScheduledMaintenanceDTO} object representing a maintenance period from the database.
     *
     * @param id the id of the maintenance period to retrieve
     *
     * @return a {@link ScheduledMaintenanceDTO} object representing the specified maintenance period
     *
     * @throws Exception if a database error occurs.
     */
    @Override
    public ScheduledMaintenanceDTO getMaintenancePeriodById(Integer id) throws Exception {
        // Remains null when no row has this id, so callers must check for null.
        ScheduledMaintenanceDTO maintenancePeriod = null;
        String query = "SELECT EPM_MAINTENANCEPERIODS.id, EPM_MAINTENANCEPERIODS.description, " +
                "EPM_MAINTENANCEPERIODS.enabled, EPM_MAINTENANCEPERIODS.startTime, " +
                "EPM_MAINTENANCEPERIODS.endTime, EPM_MAINTENANCEPERIODS.dayOfWeek, " +
                "EPM_MAINTENANCEPERIODS.lastUpdateTimestamp, EPM_MAINTENANCEPERIODS.lastUpdateUserId, " +
                "EPM_USERS.name AS userName FROM EPM_MAINTENANCEPERIODS INNER JOIN EPM_USERS ON " +
                "EPM_MAINTENANCEPERIODS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_MAINTENANCEPERIODS.id = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        // The single placeholder for the period id is bound at index 1 as an INTEGER.
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();
        // An if rather than a loop, because matching on id means only the first row is read.
        if (result.next()) {
            maintenancePeriod = ScheduledMaintenanceDTO.builder()
                    .id(result.getInt("id"))
                    .description(result.getString("description"))
                    .enabled(result.getBoolean("enabled"))
                    .startTime(result.getTime("startTime").toLocalTime())
                    .endTime(result.getTime("endTime").toLocalTime())
                    .dayOfWeek(result.getInt("dayOfWeek"))
                    .lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(result.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(result.getString("userName"))
                    .build();
            // Links are loaded only for a found period; a null result skips these calls.
            checkDao.getChecksForMaintenancePeriod(maintenancePeriod);
            checkGroupDao.getCheckGroupsForMaintenancePeriod(maintenancePeriod);
            dashboardGroupDao.getDashboardGroupsForMaintenancePeriod(maintenancePeriod);
        }

        response.getConnection().close();
        return maintenancePeriod;
    }

    /**
     * Searches maintenance periods in the database by check, group, hostname and description.
     *
     * @param search  the search expression
     * @param offset  the page offset being viewed
     *
     * @return a list of {@link ScheduledMaintenanceDTO} objects representing the maintenance periods that are a result of the search query
     *
     * @throws SQLException if a database error occurs.
     */
    @Override
    public List<ScheduledMaintenanceDTO> search(String search, Integer offset) throws SQLException {
        // Empty when nothing matches or the offset is past the last match.
        List<ScheduledMaintenanceDTO> periods = new ArrayList<>();
        // DISTINCT is needed because the outer joins multiply rows: a period with 2 checks and 3
        // check groups yields 6 joined rows that would otherwise appear 6 times. LEFT OUTER JOINs
        // keep periods with no links, so they can still match on description. The user join is
        // also outer here, so a period with no user row gives a null userName instead of being
        // dropped, unlike the other two reads. LIMIT and OFFSET apply after DISTINCT and the
        // ordering.
        String query = "SELECT DISTINCT EPM_MAINTENANCEPERIODS.id, EPM_MAINTENANCEPERIODS.description, " +
                "EPM_MAINTENANCEPERIODS.enabled, EPM_MAINTENANCEPERIODS.startTime, EPM_MAINTENANCEPERIODS.endTime, " +
                "EPM_MAINTENANCEPERIODS.dayOfWeek, EPM_MAINTENANCEPERIODS.lastUpdateTimestamp, " +
                "EPM_MAINTENANCEPERIODS.lastUpdateUserId, EPM_USERS.name AS userName " +
                "FROM EPM_MAINTENANCEPERIODS LEFT OUTER JOIN EPM_USERS ON " +
                "EPM_MAINTENANCEPERIODS.lastUpdateUserId = EPM_USERS.id " +
                "LEFT OUTER JOIN EPM_MAINTENANCEPERIODCHECKS " +
                "\tON EPM_MAINTENANCEPERIODS.id = EPM_MAINTENANCEPERIODCHECKS.maintenancePeriodId " +
                "LEFT OUTER JOIN EPM_CHECKS ON EPM_MAINTENANCEPERIODCHECKS.checkId = EPM_CHECKS.id " +
                "LEFT OUTER JOIN EPM_MAINTENANCEPERIODGROUPS " +
                "\tON EPM_MAINTENANCEPERIODS.id = EPM_MAINTENANCEPERIODGROUPS.maintenancePeriodId " +
                "LEFT OUTER JOIN EPM_CHECKGROUPS ON EPM_MAINTENANCEPERIODGROUPS.checkGroupId = EPM_CHECKGROUPS.id " +
                "LEFT OUTER JOIN EPM_MAINTENANCEPERIODCLUSTERS " +
                "\tON EPM_MAINTENANCEPERIODS.id = EPM_MAINTENANCEPERIODCLUSTERS.maintenancePeriodId " +
                "LEFT OUTER JOIN EPM_DASHBOARDGROUPS ON EPM_MAINTENANCEPERIODCLUSTERS.dashboardGroupId = EPM_DASHBOARDGROUPS.id " +
                "WHERE (EPM_CHECKS.name LIKE ? OR  \tEPM_CHECKGROUPS.name LIKE ? OR EPM_DASHBOARDGROUPS.name LIKE ? " +
                "\tOR EPM_CHECKS.hostname LIKE ? OR EPM_MAINTENANCEPERIODS.description LIKE ? ) ORDER BY " +
                "EPM_MAINTENANCEPERIODS.dayOfWeek ASC, EPM_MAINTENANCEPERIODS.startTime ASC LIMIT " +
                "? OFFSET ?";

        List<SQLParameter> parameters = new ArrayList<>(7);
        // The same pattern is bound five times, once per LIKE placeholder, in the order check
        // name, check group name, dashboard group name, hostname, description. A search of "web"
        // becomes "%web%" and matches any of those values containing web. Any % or _ typed by the
        // user stays a wildcard, and a null search becomes the text "%null%".
        parameters.add(new SQLParameter(1, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(2, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(3, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(4, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(5, Types.VARCHAR, "%" + search + "%"));
        // LIMIT takes the configured page size and OFFSET counts rows, not pages: with a page size
        // of 25 and an offset of 50, rows 51 to 75 of the ordered matches come back.
        parameters.add(new SQLParameter(6, Types.INTEGER, ApplicationConfiguration.getDefaultPageSize()));
        parameters.add(new SQLParameter(7, Types.INTEGER, offset));

        SelectResult response = db.executeSelectQuery(query, parameters);

        ResultSet results = response.getResult();
        if (results.next()) {
            do {
                // Unlike the other reads, the linked DAOs are not called here, so any data they
                // would attach to the DTO is absent from search results.
                ScheduledMaintenanceDTO period = ScheduledMaintenanceDTO.builder()
                        .id(results.getInt("id"))
                        .description(results.getString("description"))
                        .enabled(results.getBoolean("enabled"))
                        .startTime(results.getTime("startTime").toLocalTime())
                        .endTime(results.getTime("endTime").toLocalTime())
                        .dayOfWeek(results.getInt("dayOfWeek"))
                        .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .build();

                periods.add(period);
            } while (results.next());
        }

        response.getConnection().close();
        return periods;
    }

    /**
     * Create a new maintenance period in the database.
     *
     * @param maintenancePeriod a {@link ScheduledMaintenanceDTO} representing a maintenance period to be created
     *
     * @return a {@link ScheduledMaintenanceDTO} referencing the newly created maintenance period
     *
     * @throws Exception if a database error occurs.
     */
    @Override
    public ScheduledMaintenanceDTO create(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        String query = "INSERT INTO EPM_MAINTENANCEPERIODS (description, enabled, startTime, endTime, " +
                "dayOfWeek, lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?, ?, ?)";
        // Parameters follow the column order of the INSERT; the id is omitted because the database
        // generates it.
        List<SQLParameter> parameters = new ArrayList<>(7);
        parameters.add(new SQLParameter(1, Types.VARCHAR, maintenancePeriod.getDescription()));
        parameters.add(new SQLParameter(2, Types.BOOLEAN, maintenancePeriod.getEnabled()));
        parameters.add(new SQLParameter(3, Types.TIME, maintenancePeriod.getStartTime()));
        parameters.add(new SQLParameter(4, Types.TIME, maintenancePeriod.getEndTime()));
        parameters.add(new SQLParameter(5, Types.INTEGER, maintenancePeriod.getDayOfWeek()));
        parameters.add(new SQLParameter(6, Types.TIMESTAMP, maintenancePeriod.getLastUpdateTime()));
        parameters.add(new SQLParameter(7, Types.INTEGER, maintenancePeriod.getLastUpdateUserId()));

        // The generated key, read as an Integer, becomes the DTO's id. This must come before
        // setAffiliations, whose join rows are keyed by that id.
        maintenancePeriod.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
        setAffiliations(maintenancePeriod);
        return maintenancePeriod;
    }

    /**
     * Update a maintenance period in the database.
     *
     * @param maintenancePeriod a {@link ScheduledMaintenanceDTO} representing a maintenance period to be updated
     *
     * @throws Exception if a database error occurs.
     */
    @Override
    public void update(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        String query = "UPDATE EPM_MAINTENANCEPERIODS SET description = ?, enabled = ?, " +
                "startTime = ?, endTime = ?, dayOfWeek = ?, lastUpdateTimestamp = ?, " +
                "lastUpdateUserId = ? WHERE id = ?";
        // The id is bound last, at index 8, to match the WHERE clause after the seven SET columns.
        List<SQLParameter> parameters = new ArrayList<>(8);
        parameters.add(new SQLParameter(1, Types.VARCHAR, maintenancePeriod.getDescription()));
        parameters.add(new SQLParameter(2, Types.BOOLEAN, maintenancePeriod.getEnabled()));
        parameters.add(new SQLParameter(3, Types.TIME, maintenancePeriod.getStartTime()));
        parameters.add(new SQLParameter(4, Types.TIME, maintenancePeriod.getEndTime()));
        parameters.add(new SQLParameter(5, Types.INTEGER, maintenancePeriod.getDayOfWeek()));
        parameters.add(new SQLParameter(6, Types.TIMESTAMP, maintenancePeriod.getLastUpdateTime()));
        parameters.add(new SQLParameter(7, Types.INTEGER, maintenancePeriod.getLastUpdateUserId()));
        parameters.add(new SQLParameter(8, Types.INTEGER, maintenancePeriod.getId()));

        // If no row has this id, nothing is updated, but the links below are still cleared and
        // re-inserted.
        db.executeUpdateQuery(query, parameters);
        // Clearing first makes the join tables match the DTO's current lists exactly; inserting
        // alone would keep stale links and add duplicates of unchanged ones.
        clearAffiliations(maintenancePeriod);
        setAffiliations(maintenancePeriod);
    }

    /**
     * Set the checks, check groups and dashboard groups that are governed by a maintenance period.
     *
     * @param maintenancePeriod a {@link ScheduledMaintenanceDTO} object referencing the maintenance period with
     *                          updated associations
     *
     * @throws Exception if a database error occurs.
     */
    @Override
    public void setAffiliations(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        // Insert affiliated checks
        String query = "INSERT INTO EPM_MAINTENANCEPERIODCHECKS (maintenancePeriodId, checkId) VALUES (?, ?)";
        // Holds one two-value parameter list per linked item, sized to the number of checks, and
        // is sent as one batch per join table. getChecks, getCheckGroups and getDashboardGroups
        // must be non-null, since each is iterated directly.
        List<List<SQLParameter>> listOfParameters =
                new ArrayList<>(maintenancePeriod.getChecks().size());
        maintenancePeriod.getChecks().forEach(check -> {
            List<SQLParameter> parameters = new ArrayList<>(2);
            // The period id must already be set (by create or taken from the update) because every
            // join row uses it.
            parameters.add(new SQLParameter(1, Types.BIGINT, maintenancePeriod.getId()));
            parameters.add(new SQLParameter(2, Types.BIGINT, check.getId()));
            listOfParameters.add(parameters);
        });
        // Each batch runs before the shared list is cleared, so the clear below cannot drop rows
        // that have not been sent.
        db.executeUpdateBatch(query, listOfParameters);

        // Insert affiliated check groups
        query = "INSERT INTO EPM_MAINTENANCEPERIODGROUPS (maintenancePeriodId, checkGroupId) VALUES (?, ?)";
        // The list is reused across the three tables; without this clear, check rows would be sent
        // again to the check-group table.
        listOfParameters.clear();
        maintenancePeriod.getCheckGroups().forEach(group -> {
            List<SQLParameter> parameters = new ArrayList<>(2);
            parameters.add(new SQLParameter(1, Types.BIGINT, maintenancePeriod.getId()));
            parameters.add(new SQLParameter(2, Types.BIGINT, group.getId()));
            listOfParameters.add(parameters);
        });
        db.executeUpdateBatch(query, listOfParameters);

        // Insert affiliated dashboard groups
        query = "INSERT INTO EPM_MAINTENANCEPERIODCLUSTERS (maintenancePeriodId, dashboardGroupId) VALUES (?, ?)";
        // Cleared again so only dashboard groups go into EPM_MAINTENANCEPERIODCLUSTERS.
        listOfParameters.clear();
        maintenancePeriod.getDashboardGroups().forEach(cluster -> {
            List<SQLParameter> parameters = new ArrayList<>(2);
            parameters.add(new SQLParameter(1, Types.BIGINT, maintenancePeriod.getId()));
            parameters.add(new SQLParameter(2, Types.BIGINT, cluster.getId()));
            listOfParameters.add(parameters);
        });
        db.executeUpdateBatch(query, listOfParameters);
    }

    /**
     * Removes a maintenance period from the database.
     *
     * @param maintenancePeriod a {@link ScheduledMaintenanceDTO} object representing the maintenance period to be removed
     *
     * @throws Exception if a database error occurs.
     */
    @Override
    public void remove(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        // Links are removed before the period row, so no join-table row still points at the
        // deleted id.
        clearAffiliations(maintenancePeriod);
        String query = "DELETE FROM EPM_MAINTENANCEPERIODS WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        // Only the id is read from the DTO; its other fields play no part in the delete.
        parameters.add(new SQLParameter(1, Types.INTEGER, maintenancePeriod.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Remove all affiliations between a maintenance period and groups or checks
     *
     * @param maintenancePeriod a {@link ScheduledMaintenanceDTO} object referencing the maintenance period being updated
     *
     * @throws Exception if a database error occurs.
     */
    @Override
    public void clearAffiliations(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        String query = "DELETE FROM EPM_MAINTENANCEPERIODCHECKS WHERE maintenancePeriodId = ?";
        // One parameter list serves all three deletes, since each binds only the period id at
        // index 1.
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, maintenancePeriod.getId()));
        db.executeUpdateQuery(query, parameters);

        // The statement changes but the bound id does not, so the same list is passed again.
        query = "DELETE FROM EPM_MAINTENANCEPERIODGROUPS WHERE maintenancePeriodId = ?";
        db.executeUpdateQuery(query, parameters);

        query = "DELETE FROM EPM_MAINTENANCEPERIODCLUSTERS WHERE maintenancePeriodId = ?";
        // Deleting a period with no links leaves these tables unchanged; the deletes simply match
        // no rows.
        db.executeUpdateQuery(query, parameters);
    }
}
