/*
 * Reads and writes check group rows in EPM_CHECKGROUPS through the injected DatabaseConnection,
 * and maps each result row into a CheckGroupDTO with its builder. Each select goes through
 * executeSelectQuery, which returns a SelectResult that holds both the ResultSet and its
 * connection, and each read method closes that connection itself after mapping the rows. Removal
 * only sets an archived flag, and most reads filter on archived = false, so removed groups drop
 * out of lookups and searches. Some reads fill in the parent dashboard group with one
 * DashboardGroupDAO call per row; the notification and maintenance lookups leave it unset and
 * store their list back on the DTO passed in.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckGroupDAOInterface;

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

/**
 * Spring service that builds every query with positional SQLParameter objects, given as position,
 * JDBC type and value, so user text is bound rather than spliced into SQL.
 */
@Log4j2
@Service
public class CheckGroupDAO implements CheckGroupDAOInterface {
    /**
     * Used to load the full dashboard group for each mapped row, which costs one extra lookup per
     * row.
     */
    @Autowired
    DashboardGroupDAO dashboardGroupDao;

    @Autowired
    DatabaseConnection db;

    @Override
    public List<CheckGroupDTO> getCheckGroupsByDashboardGroupId(Integer id) throws Exception {
        List<CheckGroupDTO> checkGroups = new ArrayList<>();

        // The LEFT OUTER JOIN keeps groups whose lastUpdateUserId matches no user; userName is
        // then null for those rows. Rows come back sorted by name.
        String query = "SELECT EPM_CHECKGROUPS.id, EPM_CHECKGROUPS.name, EPM_CHECKGROUPS.description, EPM_CHECKGROUPS.lastUpdateUserId, EPM_CHECKGROUPS.lastUpdateTimestamp, EPM_CHECKGROUPS.dashboardGroupId, EPM_USERS.name AS userName " +
                "FROM EPM_CHECKGROUPS LEFT OUTER JOIN EPM_USERS ON EPM_CHECKGROUPS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKGROUPS.dashboardGroupId = ? AND EPM_CHECKGROUPS.archived = false " +
                "ORDER BY EPM_CHECKGROUPS.name ASC";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = (ResultSet) response.getResult();

        // The if/do-while reads every row once. An empty result returns an empty list, never null.
        if(results.next()) {
            do {
                // getInt returns 0 for a SQL NULL, so a missing lastUpdateUserId becomes 0 rather
                // than null.
                checkGroups.add(CheckGroupDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                        .dashboardGroup(dashboardGroupDao.getDashboardGroupById(results.getInt("dashboardGroupId")))
                        .build());
            }
            while (results.next());
        }

        response.getConnection().close();
        return checkGroups;
    }

    @Override
    public CheckGroupDTO getCheckGroupById(Integer id) throws Exception {
        CheckGroupDTO checkGroup = null;
        // Unlike the dashboard-group query, this uses an INNER JOIN, so a group whose last-update
        // user has no EPM_USERS row gives null, the same as a missing or archived id.
        String query = "SELECT EPM_CHECKGROUPS.name, EPM_CHECKGROUPS.description, EPM_CHECKGROUPS.lastUpdateUserId, EPM_CHECKGROUPS.lastUpdateTimestamp, EPM_CHECKGROUPS.dashboardGroupId, EPM_USERS.name AS userName " +
                "FROM EPM_CHECKGROUPS INNER JOIN EPM_USERS ON EPM_CHECKGROUPS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_CHECKGROUPS.id = ? AND EPM_CHECKGROUPS.archived = false";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = (ResultSet) response.getResult();

        if(result.next()) {
            // The id column is not selected, so the id comes from the argument.
            checkGroup = CheckGroupDTO.builder()
                    .id(id)
                    .name(result.getString("name"))
                    .description(result.getString("description"))
                    .lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(result.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(result.getString("userName"))
                    .dashboardGroup(dashboardGroupDao.getDashboardGroupById(result.getInt("dashboardGroupId")))
                    .build();
        }

        response.getConnection().close();
        return checkGroup;
    }

    @Override
    public List<CheckGroupDTO> getCheckGroupsForNotification(NotificationDTO notification) throws SQLException {
        List<CheckGroupDTO> groups = new ArrayList<>();
        // The join through EPM_NOTIFICATIONGROUPS keeps only groups linked to this notification.
        // There is no ORDER BY, so row order is whatever the database returns.
        String query = "SELECT EPM_CHECKGROUPS.id, EPM_CHECKGROUPS.name, EPM_CHECKGROUPS.description, EPM_CHECKGROUPS.lastUpdateUserId, EPM_CHECKGROUPS.lastUpdateTimestamp, EPM_CHECKGROUPS.dashboardGroupId, EPM_USERS.name AS userName " +
                "FROM EPM_CHECKGROUPS INNER JOIN EPM_USERS ON EPM_CHECKGROUPS.lastUpdateUserId = EPM_USERS.id " +
                "INNER JOIN EPM_NOTIFICATIONGROUPS ON EPM_CHECKGROUPS.id = EPM_NOTIFICATIONGROUPS.checkGroupId " +
                "WHERE EPM_NOTIFICATIONGROUPS.notificationId = ? AND EPM_CHECKGROUPS.archived = false";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
        // notification must be non-null, since its id is read here.
        parameters.add(new SQLParameter(1, Types.INTEGER, notification.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = (ResultSet) response.getResult();

        while(results.next()) {
            // dashboardGroup is left unset here, unlike the id-based lookups.
            groups.add(CheckGroupDTO.builder()
                    .id(results.getInt("id"))
                    .name(results.getString("name"))
                    .description(results.getString("description"))
                    .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(results.getString("userName"))
                    .build());
        }

        response.getConnection().close();
        // Stores the list on the notification as a side effect and also returns the same list.
        notification.updateCheckGroups(groups);
        return groups;
    }

    /**
     * List Check Groups for given maintenance period
     */
    @Override
    public List<CheckGroupDTO> getCheckGroupsForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        List<CheckGroupDTO> groups = new ArrayList<>();
        // The query starts from the maintenance link table and has no archived filter, so archived
        // groups still linked to the period are returned too.
        String query = "SELECT EPM_CHECKGROUPS.id, EPM_CHECKGROUPS.name, EPM_CHECKGROUPS.description, EPM_CHECKGROUPS.lastUpdateUserId, EPM_CHECKGROUPS.lastUpdateTimestamp, EPM_CHECKGROUPS.dashboardGroupId, EPM_USERS.name AS userName " +
                "FROM EPM_MAINTENANCEPERIODGROUPS " +
                "INNER JOIN EPM_CHECKGROUPS ON EPM_MAINTENANCEPERIODGROUPS.checkGroupId = EPM_CHECKGROUPS.id " +
                "LEFT OUTER JOIN EPM_USERS ON EPM_CHECKGROUPS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_MAINTENANCEPERIODGROUPS.maintenancePeriodId = ? " +
                "ORDER BY EPM_CHECKGROUPS.name ASC";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
        // The period id is bound as BIGINT, while check group ids elsewhere are bound as INTEGER.
        parameters.add(new SQLParameter(1, Types.BIGINT, maintenancePeriod.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = (ResultSet) response.getResult();

        while(results.next()) {
            groups.add(CheckGroupDTO.builder()
                    .id(results.getInt("id"))
                    .name(results.getString("name"))
                    .description(results.getString("description"))
                    .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(results.getString("userName"))
                    .build());
        }

        response.getConnection().close();
        // Like the notification lookup, this writes the result back onto the passed DTO before
        // returning it.
        maintenancePeriod.setCheckGroups(groups);
        return groups;
    }

    @Override
    public List<CheckGroupDTO> searchCheckGroups(String search) throws SQLException {
        List<CheckGroupDTO> checkGroups = new ArrayList<>();
        List<SQLParameter> parameters = new ArrayList<>(2);
        // The archived filter is always applied. The trailing space matters because the clause is
        // joined straight onto more SQL text.
        String where = "WHERE EPM_CHECKGROUPS.archived = false ";

        // A null or empty search adds no condition and no parameters, so the query returns the
        // first 100 non-archived groups. For example, search "db" binds "%db%" to both
        // placeholders and matches names or descriptions containing "db". Any % or _ typed by the
        // user also acts as a LIKE wildcard.
        if(Objects.nonNull(search) && !search.isEmpty()) {
            where = where.concat("AND (EPM_CHECKGROUPS.name LIKE ? OR EPM_CHECKGROUPS.description LIKE ?) ");
            parameters.add(new SQLParameter(1, Types.VARCHAR, "%" + search + "%"));
            parameters.add(new SQLParameter(2, Types.VARCHAR, "%" + search + "%"));
        }

        // LIMIT 100 caps the result, and only id, name and description are filled in on each DTO.
        String query = "SELECT EPM_CHECKGROUPS.id, EPM_CHECKGROUPS.name, EPM_CHECKGROUPS.description FROM EPM_CHECKGROUPS " +
                where +
                "ORDER BY EPM_CHECKGROUPS.name ASC, EPM_CHECKGROUPS.description ASC " +
                "LIMIT 100";

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = (ResultSet) response.getResult();

        if(results.next()) {
            do {
                checkGroups.add(CheckGroupDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .build());
            } while (results.next());
        }

        response.getConnection().close();
        return checkGroups;
    }

    @Override
    public List<CheckGroupDTO> searchCheckGroupsForUser(String search, Integer offset) throws SQLException {
        List<CheckGroupDTO> checkGroups = new ArrayList<>();
        // The dashboard group name is searched as well, and LIMIT/OFFSET pages the results. With a
        // page size of 10 and offset 20, rows 21 to 30 of the sorted match list come back.
        String query = "SELECT EPM_CHECKGROUPS.id, EPM_CHECKGROUPS.name, EPM_CHECKGROUPS.description, EPM_DASHBOARDGROUPS.id AS dashboardGroupId, EPM_DASHBOARDGROUPS.name AS dashboardGroupName, EPM_DASHBOARDGROUPS.description AS dashboardGroupDescription FROM EPM_CHECKGROUPS INNER JOIN EPM_DASHBOARDGROUPS ON EPM_CHECKGROUPS.dashboardGroupId = EPM_DASHBOARDGROUPS.id " +
                "WHERE (EPM_CHECKGROUPS.name LIKE ? OR EPM_CHECKGROUPS.description LIKE ? OR EPM_DASHBOARDGROUPS.name LIKE ?) AND EPM_CHECKGROUPS.archived = false " +
                "ORDER BY EPM_CHECKGROUPS.name ASC, EPM_CHECKGROUPS.description ASC " +
                "LIMIT ? OFFSET ?";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(5);
        // The same wrapped pattern is bound to all three LIKE placeholders. A null search is not
        // checked here, so it is concatenated as the text "null".
        parameters.add(new SQLParameter(1, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(2, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(3, Types.VARCHAR, "%" + search + "%"));
        // The page size comes from ApplicationConfiguration, and callers only control the offset.
        parameters.add(new SQLParameter(4, Types.INTEGER, ApplicationConfiguration.getDefaultPageSize()));
        parameters.add(new SQLParameter(5, Types.INTEGER, offset));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = (ResultSet) response.getResult();

        if(results.next()) {
            do {
                // The dashboard group is built from the joined columns instead of a
                // DashboardGroupDAO call, so it costs no extra query per row but has only id, name
                // and description set.
                checkGroups.add(CheckGroupDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .dashboardGroup(DashboardGroupDTO.builder()
                                .id(results.getInt("dashboardGroupId"))
                                .name(results.getString("dashboardGroupName"))
                                .description(results.getString("dashboardGroupDescription"))
                                .build())
                        .build());
            } while (results.next());
        }

        response.getConnection().close();

        return checkGroups;
    }


    @Override
    public CheckGroupDTO createCheckGroup(CheckGroupDTO checkGroup) throws SQLException {
        String query = "INSERT INTO EPM_CHECKGROUPS (name, description, dashboardGroupId, lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<SQLParameter>(5);

        parameters.add(new SQLParameter(1, Types.VARCHAR, checkGroup.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, checkGroup.getDescription()));
        // checkGroup.getDashboardGroup() must be non-null, because its id is read for the foreign
        // key.
        parameters.add(new SQLParameter(3, Types.INTEGER, checkGroup.getDashboardGroup().getId()));
        // The timestamp is always the current time, and any lastUpdateTime already on the DTO is
        // ignored.
        parameters.add(new SQLParameter(4, Types.TIMESTAMP, new Date()));
        parameters.add(new SQLParameter(5, Types.INTEGER, checkGroup.getLastUpdateUserId()));

        // The generated key is written into the passed DTO, and that same object is returned.
        checkGroup.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
        return checkGroup;
    }

    @Override
    public void updateCheckGroup(CheckGroupDTO checkGroup) throws SQLException {
        // Unlike create, the timestamp is taken from the DTO, so callers must set lastUpdateTime
        // before updating. The WHERE clause does not check archived, so archived rows can still be
        // updated.
        String query = "UPDATE EPM_CHECKGROUPS SET name = ?, description = ?, dashboardGroupId = ?, lastUpdateUserId = ?, lastUpdateTimestamp = ? WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(6);

        parameters.add(new SQLParameter(1, Types.VARCHAR, checkGroup.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, checkGroup.getDescription()));
        parameters.add(new SQLParameter(3, Types.INTEGER, checkGroup.getDashboardGroup().getId()));
        parameters.add(new SQLParameter(4, Types.INTEGER, checkGroup.getLastUpdateUserId()));
        parameters.add(new SQLParameter(5, Types.TIMESTAMP, checkGroup.getLastUpdateTime()));
        parameters.add(new SQLParameter(6, Types.INTEGER, checkGroup.getId()));

        db.executeUpdateQuery(query, parameters);
    }

    @Override
    public void removeCheckGroupsByDashboardGroupId(Integer id) throws SQLException {
        // Archives every check group under the given dashboard group in a single statement. The
        // rows stay in the table.
        String query = "UPDATE EPM_CHECKGROUPS SET archived = true WHERE dashboardGroupId = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));
        db.executeUpdateQuery(query, parameters);
    }

    @Override
    public void removeCheckGroup(CheckGroupDTO checkGroup) throws SQLException {
        // Archives rather than deletes, so the row stays and the maintenance-period lookup can
        // still return it.
        String query = "UPDATE EPM_CHECKGROUPS SET archived = true WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkGroup.getId()));
        db.executeUpdateQuery(query, parameters);
    }
}
