/*
 * Reads and writes dashboard group rows in EPM_DASHBOARDGROUPS through the injected
 * DatabaseConnection and maps each result row into a DashboardGroupDTO with its builder. Each
 * select binds positional SQLParameter entries and walks the returned result set. Once the rows
 * are read, it closes the connection taken from the response. Every select here filters out
 * archived groups, and removal only sets that flag, so a removed group drops out of all reads
 * while its row remains. Lookups reach groups from related rows (check groups, web journey steps,
 * notifications and maintenance periods). The check listing also calls CheckHostDAO once per check
 * to attach its host.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.DashboardGroupDAOInterface;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service implementing DashboardGroupDAOInterface; apart from the two injected
 * collaborators it keeps no state between calls.
 */
@Service
@Log4j2
public class DashboardGroupDAO implements DashboardGroupDAOInterface {
	
	/**
	 * Runs every query; each select response carries both the result set and the connection, and
	 * this class closes that connection itself.
	 */
	@Autowired
	DatabaseConnection db;
	
	/**
	 * Used only by getDashboardGroupChecksById, to resolve each check's host from its checkHostId
	 * column.
	 */
	@Autowired
	CheckHostDAO checkHostDao;
	
	
	
	/**
	 * Returns all non-archived groups sorted by name, with no paging. The LEFT OUTER JOIN keeps
	 * groups whose lastUpdateUserId has no matching user row; for those, userName comes back null.
	 */
	@Override
	public List<DashboardGroupDTO> getAllDashboardGroups() throws SQLException {
		
		var dashboardGroups = new ArrayList<DashboardGroupDTO>();
		
		var query = "SELECT EPM_DASHBOARDGROUPS.id, EPM_DASHBOARDGROUPS.name, EPM_DASHBOARDGROUPS.description, EPM_DASHBOARDGROUPS.lastUpdateTimestamp, EPM_DASHBOARDGROUPS.lastUpdateUserId, EPM_USERS.name AS userName "
				+ "FROM EPM_DASHBOARDGROUPS "
				+ "LEFT OUTER JOIN EPM_USERS ON EPM_DASHBOARDGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "WHERE EPM_DASHBOARDGROUPS.archived = false "
				+ "ORDER BY EPM_DASHBOARDGROUPS.name ASC";
		
		// The empty parameter list matches this query, which has no placeholders.
		var response = db.executeSelectQuery(query, new ArrayList<SQLParameter>(0));
		
		var results = response.getResult();
		
		// The if test reads the first row and the do-while reads the rest, so no row is skipped;
		// with no rows the list is returned empty, never null.
		if (results.next()) {
			do {
				dashboardGroups.add(DashboardGroupDTO.builder()
						.id(results.getInt("id"))
						.name(results.getString("name"))
						.description(results.getString("description"))
						.lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
						.lastUpdateUserId(results.getInt("lastUpdateUserId"))
						.lastUpdateUserName(results.getString("userName"))
						.build()
				);
				
			}while (results.next());
		}
		
		// Closed only after the last row has been read, since the result set depends on this
		// connection.
		response.getConnection().close();
		
		return dashboardGroups;
	}
	
	/**
	 * Returns one page of non-archived groups whose name or description contains the search text,
	 * ordered by name. The page length comes from ApplicationConfiguration, and offset is the
	 * count of rows skipped: with a page size of 20 and an offset of 40, rows 41 to 60 come back.
	 */
	@Override
	public List<DashboardGroupDTO> getDashboardGroups(String search, Integer offset) throws SQLException {
		
		var dashboardGroups = new ArrayList<DashboardGroupDTO>();
		
		var query = "SELECT EPM_DASHBOARDGROUPS.id, EPM_DASHBOARDGROUPS.name, EPM_DASHBOARDGROUPS.description, EPM_DASHBOARDGROUPS.lastUpdateTimestamp, EPM_DASHBOARDGROUPS.lastUpdateUserId, EPM_USERS.name AS userName "
				+ "FROM EPM_DASHBOARDGROUPS "
				+ "LEFT OUTER JOIN EPM_USERS ON EPM_DASHBOARDGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "WHERE EPM_DASHBOARDGROUPS.archived = false "
				+ "AND (EPM_DASHBOARDGROUPS.name LIKE ? \t"
				+ "OR EPM_DASHBOARDGROUPS.description LIKE ?) "
				+ "ORDER BY EPM_DASHBOARDGROUPS.name ASC "
				+ "LIMIT ? OFFSET ?";
		
		var parameters = new ArrayList<SQLParameter>(4);
		// The text is wrapped in % wildcards, so "web" becomes "%web%" and matches anywhere in the
		// value. A % or _ inside the search also acts as a wildcard, and a null search becomes the
		// literal pattern %null%.
		parameters.add(new SQLParameter(1, Types.VARCHAR, "%"+search+"%"));
		parameters.add(new SQLParameter(2, Types.VARCHAR, "%"+search+"%"));
		// Placeholder 3 feeds LIMIT and placeholder 4 feeds OFFSET, following the order of the
		// question marks in the query.
		parameters.add(new SQLParameter(3, Types.INTEGER, ApplicationConfiguration.getDefaultPageSize()));
		parameters.add(new SQLParameter(4, Types.INTEGER, offset));
		
		var response = db.executeSelectQuery(query, parameters);
		
		var results = response.getResult();
		
		if (results.next()) {
			do {
				dashboardGroups.add(DashboardGroupDTO.builder()
						.id(results.getInt("id"))
						.name(results.getString("name"))
						.description(results.getString("description"))
						.lastUpdateUserId(results.getInt("lastUpdateUserId"))
						.lastUpdateUserName(results.getString("userName"))
						.lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
						.build()
				);
				
			}while (results.next());
		}
		
		response.getConnection().close();
		
		return dashboardGroups;
	}
	
	/**
	 * Returns the group with this id, or null when no row matches or the group is archived.
	 */
	@Override
	public DashboardGroupDTO getDashboardGroupById(Integer id) throws SQLException {
		
		DashboardGroupDTO dashboardGroup = null;
		
		var query = "SELECT EPM_DASHBOARDGROUPS.id, EPM_DASHBOARDGROUPS.name, EPM_DASHBOARDGROUPS.description, EPM_DASHBOARDGROUPS.lastUpdateTimestamp, EPM_DASHBOARDGROUPS.lastUpdateUserId, EPM_USERS.name as userName "
				+ "FROM EPM_DASHBOARDGROUPS "
				+ "LEFT OUTER JOIN EPM_USERS ON EPM_DASHBOARDGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "WHERE EPM_DASHBOARDGROUPS.id = ? AND EPM_DASHBOARDGROUPS.archived = false";
		
		var parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		var response = db.executeSelectQuery(query, parameters);
		
		var result = response.getResult();
		
		if (result.next()) {
			
			dashboardGroup = DashboardGroupDTO.builder()
					.id(result.getInt("id"))
					.name(result.getString("name"))
					.description(result.getString("description"))
					.lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
					.lastUpdateUserId(result.getInt("lastUpdateUserId"))
					.lastUpdateUserName(result.getString("userName"))
					.build();
		}
		
		response.getConnection().close();
		
		return dashboardGroup;
	}
	
	/**
	 * Lists the non-archived checks in every check group under this dashboard group, ordered by
	 * check group name, then check name. Because EPM_USERS is joined with INNER JOIN, a check
	 * whose lastUpdateUserId has no user row does not appear in the list.
	 */
	@Override
	public List<CheckDTO> getDashboardGroupChecksById(Integer id) throws Exception {
		
		var dashboardGroupChecks = new ArrayList<CheckDTO>();
		
		var query = "SELECT EPM_CHECKS.id, EPM_CHECKS.name, EPM_CHECKS.description, EPM_CHECKS.maintenanceOverride, EPM_CHECKS.enabled, "
				+ "EPM_CHECKS.alertFailureCount, EPM_CHECKS.currentFailureCount, EPM_CHECKS.type, EPM_CHECKS.resultRetentionDays, "
				+ "EPM_CHECKS.lastCheckTimestamp, EPM_CHECKS.lastScheduledTime, EPM_CHECKS.lastUpdateUserId, EPM_CHECKS.lastUpdateTimestamp, "
				+ "EPM_CHECKS.lastResponse, EPM_CHECKS.hostname, EPM_CHECKS.status, EPM_CHECKS.correlationId, EPM_USERS.name AS userName, "
				+ "EPM_CHECKS.checkHostId, EPM_CHECKS.checkGroupId "
				+ "FROM EPM_CHECKS "
				+ "INNER JOIN EPM_CHECKGROUPS ON EPM_CHECKS.checkGroupId = EPM_CHECKGROUPS.id "
				+ "INNER JOIN EPM_DASHBOARDGROUPS ON EPM_CHECKGROUPS.dashboardGroupId = EPM_DASHBOARDGROUPS.id "
				+ "INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id "
				+ "WHERE EPM_DASHBOARDGROUPS.id = ? AND EPM_DASHBOARDGROUPS.archived = false AND EPM_CHECKS.archived = false "
				+ "ORDER BY EPM_CHECKGROUPS.name ASC, EPM_CHECKS.name ASC";
		
		var parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		var response = db.executeSelectQuery(query, parameters);
		
		var results = response.getResult();
		
		if (results.next()) {
			do {
				
				dashboardGroupChecks.add(CheckDTO.builder()
						.id(results.getInt("id"))
						.name(results.getString("name"))
						.description(results.getString("description"))
						.checkType(CheckType.findByValue(results.getString("type")))			
						.enabled(results.getBoolean("enabled"))
						.hostname(results.getString("hostname"))
						.alertFailureCount(results.getInt("alertFailureCount") )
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
						.build()
				);
				
			}while(results.next());
		}
		
		response.getConnection().close();
		
		return dashboardGroupChecks;
		
	}
	
	/**
	 * Finds the group that owns the given check group and fills only id, name and description.
	 * Unlike the other single lookups, it never returns null. When the check group is missing or
	 * its group is archived, it closes the connection and throws SQLException.
	 */
	@Override
	public DashboardGroupDTO getDashboardGroupForByCheckGroupId(Integer checkGroupId) throws SQLException {
		
		DashboardGroupDTO dashboardGroup = null;
		
		var query = "SELECT EPM_DASHBOARDGROUPS.id, EPM_DASHBOARDGROUPS.name, EPM_DASHBOARDGROUPS.description "
				+ "FROM EPM_CHECKGROUPS "
				+ "INNER JOIN EPM_DASHBOARDGROUPS ON EPM_CHECKGROUPS.dashboardGroupId = EPM_DASHBOARDGROUPS.id "
				+ "WHERE EPM_CHECKGROUPS.id = ? "
				+ "AND EPM_DASHBOARDGROUPS.archived = false ";
		
		var parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, checkGroupId));
		
		var response = db.executeSelectQuery(query, parameters);
		
		var result = response.getResult();
		
		if (result.next()) {
			
			dashboardGroup = DashboardGroupDTO.builder()
					.id(result.getInt("id"))
					.name(result.getString("name"))
					.description(result.getString("description"))
					.build();
			
			// The connection is closed on both exits: the return here and the throw below.
			response.getConnection().close();
			
			return dashboardGroup;
		}
		
		response.getConnection().close();
		
		// The message reports the check group id that was passed in, not a dashboard group id.
		throw new SQLException("No Dashboard Group found with id " + checkGroupId + ".");
	}
	
	/**
	 * Walks from a web journey step up through its check and check group to the owning dashboard
	 * group. The row is dropped if the step, the check or the group is archived, and the method
	 * then returns null. Only the first row is read.
	 */
	@Override
	public DashboardGroupDTO getDashboardGroupByWebJourneyStepId(Integer id) throws SQLException {
		
		DashboardGroupDTO dashboardGroup = null;
		
		var query = "SELECT EPM_DASHBOARDGROUPS.id, EPM_DASHBOARDGROUPS.name, EPM_DASHBOARDGROUPS.description, EPM_DASHBOARDGROUPS.lastUpdateTimestamp, EPM_DASHBOARDGROUPS.lastUpdateUserId, EPM_USERS.name AS userName "
				+ "FROM EPM_DASHBOARDGROUPS "
				+ "LEFT OUTER JOIN EPM_USERS ON EPM_DASHBOARDGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "INNER JOIN EPM_CHECKGROUPS ON EPM_DASHBOARDGROUPS.id = EPM_CHECKGROUPS.dashboardGroupId "
				+ "INNER JOIN EPM_CHECKS ON EPM_CHECKGROUPS.id = EPM_CHECKS.checkGroupId "
				+ "INNER JOIN EPM_WEBJOURNEYSTEPS ON EPM_CHECKS.id = EPM_WEBJOURNEYSTEPS.checkId "
				+ "WHERE EPM_DASHBOARDGROUPS.archived = false AND EPM_CHECKS.archived = false AND EPM_WEBJOURNEYSTEPS.archived = false "
				+ "AND EPM_WEBJOURNEYSTEPS.id = ? "
				+ "ORDER BY EPM_DASHBOARDGROUPS.name ASC";
		
		var parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		var response = db.executeSelectQuery(query, parameters);
		
		var result = response.getResult();
		
		if (result.next()) {
			
			dashboardGroup = DashboardGroupDTO.builder()
					.id(result.getInt("id"))
					.name(result.getString("name"))
					.description(result.getString("description"))
					.lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
					.lastUpdateUserId(result.getInt("lastUpdateUserId"))
					.lastUpdateUserName(result.getString("userName"))
					.build();
		}
		
		response.getConnection().close();
		
		return dashboardGroup;
	}
	
	/**
	 * Returns the groups linked to the notification through EPM_NOTIFICATIONCLUSTERS, read with a
	 * plain while loop that leaves the list empty when there are no links. The notification must
	 * be non-null, since its id is read to bind the query.
	 */
	@Override
	public List<DashboardGroupDTO> getDashboardGroupsForNotification(NotificationDTO notification) throws Exception {
		
		var clusters = new ArrayList<DashboardGroupDTO>();
		
		var query = "SELECT EPM_DASHBOARDGROUPS.id, EPM_DASHBOARDGROUPS.name, EPM_DASHBOARDGROUPS.description, EPM_DASHBOARDGROUPS.lastUpdateTimestamp, EPM_DASHBOARDGROUPS.lastUpdateUserId, EPM_USERS.name AS userName "
				+ "FROM EPM_DASHBOARDGROUPS LEFT OUTER JOIN EPM_USERS ON EPM_DASHBOARDGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "INNER JOIN EPM_NOTIFICATIONCLUSTERS ON EPM_DASHBOARDGROUPS.id = EPM_NOTIFICATIONCLUSTERS.dashboardGroupId "
				+ "WHERE EPM_NOTIFICATIONCLUSTERS.notificationId = ? AND EPM_DASHBOARDGROUPS.archived = false";
		
		var parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, notification.getId()));
		
		var response = db.executeSelectQuery(query, parameters);
		
		var results = response.getResult();
		
		while (results.next()) {
			clusters.add(DashboardGroupDTO.builder()
					.id(results.getInt("id"))
					.name(results.getString("name"))
					.description(results.getString("description"))
					.lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
					.lastUpdateUserId(results.getInt("lastUpdateUserId"))
					.lastUpdateUserName(results.getString("userName"))
					.build()
			);
		}
		
		response.getConnection().close();
		
		// Besides returning the list, hands it to the notification, so the caller's DTO also holds
		// the linked groups. This happens after the connection is closed, and also when the list
		// is empty.
		notification.updateDashboardGroups(clusters);
		
		return clusters;
	}
	
	/**
	 * Follows the same pattern for maintenance periods through EPM_MAINTENANCEPERIODCLUSTERS. Here
	 * the period id is bound as BIGINT, while the other ids in this class are bound as INTEGER.
	 */
	@Override
	public List<DashboardGroupDTO> getDashboardGroupsForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
		
		var clusters = new ArrayList<DashboardGroupDTO>();
		
		var query = "SELECT EPM_DASHBOARDGROUPS.id, EPM_DASHBOARDGROUPS.name, EPM_DASHBOARDGROUPS.description, EPM_DASHBOARDGROUPS.lastUpdateTimestamp, EPM_DASHBOARDGROUPS.lastUpdateUserId, EPM_USERS.name AS userName "
				+ "FROM EPM_MAINTENANCEPERIODCLUSTERS "
				+ "INNER JOIN EPM_DASHBOARDGROUPS ON EPM_MAINTENANCEPERIODCLUSTERS.dashboardGroupId = EPM_DASHBOARDGROUPS.id "
				+ "LEFT OUTER JOIN EPM_USERS ON EPM_DASHBOARDGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "WHERE EPM_MAINTENANCEPERIODCLUSTERS.maintenancePeriodId = ? AND EPM_DASHBOARDGROUPS.archived = false";
		
		var parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.BIGINT, maintenancePeriod.getId()));
		
		var response = db.executeSelectQuery(query, parameters);
		
		var results = response.getResult();
		
		while (results.next()) {
			clusters.add(DashboardGroupDTO.builder()
					.id(results.getInt("id"))
					.name(results.getString("name"))
					.description(results.getString("description"))
					.lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
					.lastUpdateUserId(results.getInt("lastUpdateUserId"))
					.lastUpdateUserName(results.getString("userName"))
					.build()
			);
		}
		
		response.getConnection().close();
		
		// Stores the list on the maintenance period DTO as well as returning it.
		maintenancePeriod.setDashboardGroups(clusters);
		
		return clusters;
	}
	
	/**
	 * Runs an unpaged search that fills only id, name and description. A null or empty search adds
	 * no filter and leaves the parameter list empty, so all non-archived groups come back.
	 * Otherwise it adds the same contains-match on name or description as getDashboardGroups.
	 */
	@Override
	public List<DashboardGroupDTO> searchDashboardGroups(String search) throws SQLException {
		
		var dashboardGroups = new ArrayList<DashboardGroupDTO>();
		
		var parameters = new ArrayList<SQLParameter>(2);
		// The trailing space lets either the filter or ORDER BY follow directly. After the
		// filter's closing parenthesis, ORDER BY is appended without a space, which SQL still
		// parses.
		var where = "WHERE EPM_DASHBOARDGROUPS.archived = false ";
		
		if (Objects.nonNull(search) && !search.isEmpty()) {
			where = where.concat("AND (EPM_DASHBOARDGROUPS.name LIKE ? OR EPM_DASHBOARDGROUPS.description LIKE ? )");
			parameters.add(new SQLParameter(1, Types.VARCHAR, "%"+search+"%"));
			parameters.add(new SQLParameter(2, Types.VARCHAR, "%"+search+"%"));
		}
		
		var query = "SELECT EPM_DASHBOARDGROUPS.id, EPM_DASHBOARDGROUPS.name, EPM_DASHBOARDGROUPS.description FROM EPM_DASHBOARDGROUPS "
				+ where
				+ "ORDER BY EPM_DASHBOARDGROUPS.name ASC, EPM_DASHBOARDGROUPS.description ASC ";
		
		var response = db.executeSelectQuery(query, parameters);
		
		var results = response.getResult();
		
		if (results.next()) {
			do {
				dashboardGroups.add(DashboardGroupDTO.builder()
						.id(results.getInt("id"))
						.name(results.getString("name"))
						.description(results.getString("description"))
						.build()
				);
				
			}while (results.next());
		}
		
		response.getConnection().close();
		
		return dashboardGroups;
	}
	
	/**
	 * Inserts a new group from the caller's name, description, timestamp and user id; nothing is
	 * defaulted here. The generated key is written onto the same DTO that is returned, so the
	 * caller's object gains its id.
	 */
	@Override
	public DashboardGroupDTO createDashboardGroup(DashboardGroupDTO dashboardGroup) throws SQLException {
		
		var query = "INSERT INTO EPM_DASHBOARDGROUPS (name, description, lastUpdateTimestamp, lastUpdateUserId) "
				+ "VALUES (?, ?, ?, ?)";
		
		var parameters = new ArrayList<SQLParameter>(4);
		parameters.add(new SQLParameter(1, Types.VARCHAR,   dashboardGroup.getName()));
		parameters.add(new SQLParameter(2, Types.VARCHAR,   dashboardGroup.getDescription()));
		parameters.add(new SQLParameter(3, Types.TIMESTAMP, dashboardGroup.getLastUpdateTime()));
		parameters.add(new SQLParameter(4, Types.INTEGER,   dashboardGroup.getLastUpdateUserId()));
		
		// The key returned by the insert becomes the DTO's id, replacing whatever id it held
		// before.
		dashboardGroup.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
		
		return dashboardGroup;
	}
	
	/**
	 * Overwrites the name, description and last-update fields of the row with the DTO's id. The
	 * WHERE clause matches on id alone, so an archived row is updated too, and an unknown id
	 * changes no row.
	 */
	@Override
	public void updateDashboardGroup(DashboardGroupDTO dashboardGroup) throws SQLException {
		
		var query = "UPDATE EPM_DASHBOARDGROUPS SET name = ?, description = ?, lastUpdateTimestamp = ?, lastUpdateUserId = ? "
				+ "WHERE id = ?";
		
		var parameters = new ArrayList<SQLParameter>(5);
		parameters.add(new SQLParameter(1, Types.VARCHAR,   dashboardGroup.getName()));
		parameters.add(new SQLParameter(2, Types.VARCHAR,   dashboardGroup.getDescription()));
		parameters.add(new SQLParameter(3, Types.TIMESTAMP, dashboardGroup.getLastUpdateTime()));
		parameters.add(new SQLParameter(4, Types.INTEGER,   dashboardGroup.getLastUpdateUserId()));
		// The id is bound fifth to match the question mark in the WHERE clause, which follows the
		// four SET placeholders.
		parameters.add(new SQLParameter(5, Types.INTEGER,   dashboardGroup.getId()));
		
		db.executeUpdateQuery(query, parameters);
	}
	
	/**
	 * Every read in this class filters on archived = false, so an archived group disappears from
	 * all of them. Its check groups and cluster links are not touched by this update.
	 */
	@Override
	public void removeDashboardGroup(Integer id) throws SQLException {
		
		// soft delete: the row is only flagged as archived
		var query = "UPDATE EPM_DASHBOARDGROUPS SET archived = true "
				+ "WHERE id = ?";
		
		var parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		db.executeUpdateQuery(query, parameters);
	}

}
