package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AppClusterDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AppGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AppGroupDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Data access class for application group. Methods for retrieval, creation, updating and deletion.
 *
 */
@Service
public class AppGroupDAO implements AppGroupDAOInterface {
	private static final Logger log = LogManager.getLogger(AppGroupDAO.class);
	
	@Autowired
	AppClusterDAO appClusterDao;
	@Autowired
	DatabaseConnection db;

	/**
	 * Returns a list of all the application groups for the given application cluster and sorted on the name of the group.
	 * 
	 * @param id of the application cluster.
	 * @returns list of application groups or empty list.
	 */
	@Override
	public List<AppGroupDTO> getAppGroupsByAppClusterId(Integer id) throws Exception {
		List<AppGroupDTO> appGroups = new ArrayList<>();
		// The LEFT OUTER JOIN keeps groups whose last update user is missing. For those rows
		// userName is null and getInt gives 0 for lastUpdateUserId.
		String query = "SELECT EPM_APPGROUPS.id, EPM_APPGROUPS.name, EPM_APPGROUPS.description, EPM_APPGROUPS.lastUpdateUserId, EPM_APPGROUPS.lastUpdateTimestamp, EPM_APPGROUPS.appClusterId, EPM_USERS.name AS userName "
				+ "FROM EPM_APPGROUPS "
				+ "LEFT OUTER JOIN EPM_USERS ON EPM_APPGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "WHERE EPM_APPGROUPS.appClusterId = ? "
				+ "AND EPM_APPGROUPS.archived = false "
		        + "ORDER BY EPM_APPGROUPS.name ASC";
		List<SQLParameter> parameters = new ArrayList<>(1);
		// SQLParameter indexes start at 1 and must follow the order of the ? placeholders in the
		// query.
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();

		if (results.next()) {
			do {
				appGroups.add(
						AppGroupDTO.builder()
						.id(results.getInt("id"))
						.name(results.getString("name"))
						.description(results.getString("description"))
						.lastUpdateUserId(results.getInt("lastUpdateUserId"))
						.lastUpdateUserName(results.getString("userName"))
						.lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
						.appCluster(appClusterDao.getAppClusterById(results.getInt("appClusterId")))
						.build()
				);
			} while (results.next());
		} else {
			// This branch runs only when the cluster has no non-archived groups, and an empty list
			// is returned in that case.
			log.debug("Check checks found for app cluster id " + id + ".");
		}
		response.getConnection().close();
		return appGroups;
	}
	
	/**
	 * Returns a application group by id or null if not found.
	 * 
	 * Finds the application group by unique id in the database and returns it.
	 * 
	 * @param id for the application group.
	 * @returns application group or null.
	 * @throws Exception when database connection fails.
	 */
	@Override
	public AppGroupDTO getAppGroupById(Integer id) throws Exception {
		AppGroupDTO appGroup = null;
		String query = "SELECT EPM_APPGROUPS.name, EPM_APPGROUPS.description, EPM_APPGROUPS.lastUpdateUserId, EPM_APPGROUPS.lastUpdateTimestamp, EPM_APPGROUPS.appClusterID, EPM_USERS.name AS userName "
				+ "FROM EPM_APPGROUPS "
				+ "INNER JOIN EPM_USERS ON EPM_APPGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "WHERE EPM_APPGROUPS.id = ? "
				+ "AND EPM_APPGROUPS.archived = false";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
		if (result.next()) {
			// The id comes from the argument because the query does not select it.
			appGroup = AppGroupDTO.builder()
                    .id(id)
					.name(result.getString("name"))
					.description(result.getString("description"))
					.lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
					.lastUpdateUserId(result.getInt("lastUpdateUserId"))
					.lastUpdateUserName(result.getString("userName"))
					.appCluster(appClusterDao.getAppClusterById(result.getInt("appClusterId")))
					.build();
		} else {
			log.debug("No app group found by id " + id + ".");
		}
		response.getConnection().close();
		return appGroup;
	}
	
	/**
	 * Returns a list of application group DTO's.
	 * 
	 * @param notification NotificationDTO object of which the groups should be collected.
	 * @return List of application group's connects to notification
	 */
	@Override
	public List<AppGroupDTO> getAppGroupsForNotification(NotificationDTO notification) throws SQLException {
		List<AppGroupDTO> groups = new ArrayList<>();
		String query = "SELECT EPM_APPGROUPS.id, EPM_APPGROUPS.name, EPM_APPGROUPS.description, EPM_APPGROUPS.lastUpdateUserId, EPM_APPGROUPS.lastUpdateTimestamp, EPM_APPGROUPS.appClusterID, EPM_USERS.name AS userName "
				+ "FROM EPM_APPGROUPS "
				+ "INNER JOIN EPM_USERS ON EPM_APPGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "INNER JOIN EPM_NOTIFICATIONGROUPS ON EPM_APPGROUPS.id = EPM_NOTIFICATIONGROUPS.appGroupId "
				+ "WHERE EPM_NOTIFICATIONGROUPS.notificationId = ? "
				+ "AND EPM_APPGROUPS.archived = false";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, notification.getId()));
		
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();
		while (results.next()) {
			// Groups built here carry no appCluster, unlike getAppGroupById.
			groups.add(
					AppGroupDTO.builder()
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
		// The found groups are also written back into the passed notification, and this happens
		// only after the connection is closed. A null notification fails at getId before any query
		// runs.
		notification.updateGroups(groups);
		return groups;
	}
	
	/**
	 * Returns a list of application group DTO's.
	 * 
	 * Sorts the results on ASC application group name.
	 * 
	 * @param maintenancePeriod ScheduledMaintenanceDTO object of which the groups should be collected.
	 * @return List of application groups connected to the maintenance period
	 * @throws Exception when the database fails.
	 */
	@Override
	public List<AppGroupDTO> getAppGroupsForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
		List<AppGroupDTO> groups = new ArrayList<>();
		// Archived groups are not filtered out here, so a maintenance period still lists groups
		// removed after it was linked. The LEFT OUTER JOIN keeps groups whose last update user has
		// no EPM_USERS row; their userName is null.
		String query = "SELECT EPM_APPGROUPS.id, EPM_APPGROUPS.name, EPM_APPGROUPS.description, EPM_APPGROUPS.lastUpdateUserId, EPM_APPGROUPS.lastUpdateTimestamp, EPM_APPGROUPS.appClusterID, EPM_USERS.name AS userName "
				+ "FROM EPM_MAINTENANCEPERIODGROUPS "
				+ "INNER JOIN EPM_APPGROUPS ON EPM_MAINTENANCEPERIODGROUPS.appGroupId = EPM_APPGROUPS.id "
				+ "LEFT OUTER JOIN EPM_USERS ON EPM_APPGROUPS.lastUpdateUserId = EPM_USERS.id "
				+ "WHERE EPM_MAINTENANCEPERIODGROUPS.maintenancePeriodId = ? "
				+ "ORDER BY EPM_APPGROUPS.name ASC";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.BIGINT, maintenancePeriod.getId()));
		
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();
		while (results.next()) {
			groups.add(
					AppGroupDTO.builder()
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
		// The passed period is updated with the same list that is returned, so later changes to
		// one show up in the other.
		maintenancePeriod.setGroups(groups);
		return groups;
	}
	
	/**
	 * Returns a list of AppGroupDTO objects containing a short data set.
	 * 
	 * The search parameter LIKE matches any part of the name or description of the and the results are returned in alphabetical order by name and description.
	 * 
	 * @param search String search string for the name and description of appGroups.
	 * 
	 * @return List of AppGroupDTO's.
	 * @throws SQLException When database fails.
	 */
	@Override
	public List<AppGroupDTO> searchAppGroups(String search) throws SQLException {
		List<AppGroupDTO> appGroups = new ArrayList<>();
		List<SQLParameter> parameters;
		String where = "WHERE EPM_APPGROUPS.archived = false ";
		
		// A null or empty search skips the LIKE filter, so all non-archived groups are returned,
		// up to 100.
		if (Objects.nonNull(search) && !search.isEmpty()) {
			where = where.concat("AND (EPM_APPGROUPS.name LIKE ? OR EPM_APPGROUPS.description LIKE ?) ");
			parameters = new ArrayList<>(2);
			// The search text is not escaped, so any % or _ in it keeps its LIKE wildcard meaning.
			// The same pattern is bound once for the name and once for the description.
			parameters.add(new SQLParameter(1, Types.VARCHAR, "%" + search + "%"));
			parameters.add(new SQLParameter(2, Types.VARCHAR, "%" + search + "%"));
		} else {
			parameters = new ArrayList<>(0);
		}
		
		// LIMIT 100 caps the result and there is no offset, so matches after the first 100 in
		// name/description order are never returned.
		String query = "SELECT EPM_APPGROUPS.id, EPM_APPGROUPS.name, EPM_APPGROUPS.description FROM EPM_APPGROUPS "
				+ where
				+ "ORDER BY EPM_APPGROUPS.name ASC, EPM_APPGROUPS.description ASC LIMIT 100";
		
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();

		if (results.next()) {
			do {
				appGroups.add(
					AppGroupDTO.builder()
					.id(results.getInt("id"))
					.name(results.getString("name"))
					.description(results.getString("description"))
                    .build()
				);
			} while (results.next());
		}
		
		response.getConnection().close();
		return appGroups;
	}
	
	/**
	 * Returns a list of AppGroupDTO objects for the search term and related application cluster name.
	 * 
	 * Results are paged with pagesize from {@link ApplicationConfiguration#getDefaultPageSize()}.
	 * 
	 * @param search Search string for the name and description of the application groups and name of the cluster.
	 * @param offset Integer of the page offset.
	 * @returns {@link List<AppGroupDTO>} of AppGroupDTO objects.
	 * @throws SQLException When database fails.
	 */
	@Override
	public List<AppGroupDTO> searchAppGroupsForUser(String search, Integer offset) throws SQLException {
		List<AppGroupDTO> appGroups = new ArrayList<>();
		String query = "SELECT EPM_APPGROUPS.id, EPM_APPGROUPS.name, EPM_APPGROUPS.description, "
				+ "EPM_APPCLUSTERS.id AS appClusterId, "
				+ "EPM_APPCLUSTERS.name AS appClusterName, "
				+ "EPM_APPCLUSTERS.description AS appClusterDescription "
				+ "FROM EPM_APPGROUPS "
				+ "INNER JOIN EPM_APPCLUSTERS ON EPM_APPGROUPS.appClusterId = EPM_APPCLUSTERS.id "
				+ "WHERE (EPM_APPGROUPS.name LIKE ? OR EPM_APPGROUPS.description LIKE ? OR EPM_APPCLUSTERS.name LIKE ?) AND EPM_APPGROUPS.archived = false "
				+ "ORDER BY EPM_APPGROUPS.name ASC, EPM_APPGROUPS.description ASC LIMIT ? OFFSET ?";
		List<SQLParameter> parameters = new ArrayList<>(5);
		parameters.add(new SQLParameter(1, Types.VARCHAR, "%" + search + "%"));
		parameters.add(new SQLParameter(2, Types.VARCHAR, "%" + search + "%"));
		parameters.add(new SQLParameter(3, Types.VARCHAR, "%" + search + "%"));
		parameters.add(new SQLParameter(4, Types.INTEGER, ApplicationConfiguration.getDefaultPageSize()));
		// The offset counts rows, not pages. For example, with a page size of 20, an offset of 40
		// returns the 41st to 60th rows.
		parameters.add(new SQLParameter(5, Types.INTEGER, offset));
		
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();

		if (results.next()) {
			do {
				appGroups.add(
					AppGroupDTO.builder()
					.id(results.getInt("id"))
					.name(results.getString("name"))
					.description(results.getString("description"))
					.appCluster(AppClusterDTO.builder()
							.id(results.getInt("appClusterId"))
							.name(results.getString("appClusterName"))
							.description(results.getString("appClusterDescription"))
							.build())
					.build()
				);
			} while (results.next());
		}
		
		response.getConnection().close();
		return appGroups;
	}
	
	/**
	 * Creates the application group in the database and returns the id from the preparedStatement.
	 * 
	 * Stores the current time as the last update time and sets the returned id in the appGroup, returning the completed AppGroupDTO from the input.
	 * 
	 * @param appGroup the application group to insert.
	 * @returns completed AppGroupDTO 
	 * @throws SQLException Database error inserting the AppGroupDTO object.
	 */
	@Override
	public AppGroupDTO createAppGroup(AppGroupDTO appGroup) throws SQLException {
		String query = "INSERT INTO EPM_APPGROUPS (name, description, appClusterId, lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?)";
		List<SQLParameter> parameters = new ArrayList<>(5);
		parameters.add(new SQLParameter(1, Types.VARCHAR, appGroup.getName()));
		parameters.add(new SQLParameter(2, Types.VARCHAR, appGroup.getDescription()));
		// The appCluster must be set on the DTO, because its id is read here without a null check.
		parameters.add(new SQLParameter(3, Types.INTEGER, appGroup.getAppCluster().getId()));
		// The stored timestamp is always the insert time, and any lastUpdateTime on the DTO is
		// ignored. The DTO's lastUpdateTime is not set to this value.
		parameters.add(new SQLParameter(4, Types.TIMESTAMP, new Date()));
		parameters.add(new SQLParameter(5, Types.INTEGER, appGroup.getLastUpdateUserId()));
		
		// The passed DTO is changed in place and returned, so the caller's object gets the
		// generated id.
		appGroup.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
		return appGroup;
	}
	
	/**
	 * Every column is overwritten from the DTO, including lastUpdateTimestamp, so the caller must
	 * set the time. The archived flag is left unchanged, so updating an archived group does not
	 * bring it back.
	 */
	@Override
	public void updateAppGroup(AppGroupDTO appGroup) throws SQLException {
		String query = "UPDATE EPM_APPGROUPS SET name = ?, description = ?, appClusterId = ?, lastUpdateUserId = ?, lastUpdateTimestamp = ? WHERE id = ?";
		List<SQLParameter> parameters = new ArrayList<>(6);
		parameters.add(new SQLParameter(1, Types.VARCHAR, appGroup.getName()));
		parameters.add(new SQLParameter(2, Types.VARCHAR, appGroup.getDescription()));
		parameters.add(new SQLParameter(3, Types.INTEGER, appGroup.getAppCluster().getId()));
		parameters.add(new SQLParameter(4, Types.INTEGER, appGroup.getLastUpdateUserId()));
		parameters.add(new SQLParameter(5, Types.TIMESTAMP, appGroup.getLastUpdateTime()));
		parameters.add(new SQLParameter(6, Types.INTEGER, appGroup.getId()));
		
		db.executeUpdateQuery(query, parameters);
	}

	@Override
	public void removeAppGroupsByAppClusterId(Integer id) throws SQLException {
		// Groups are only flagged as archived, not deleted. Most reads here filter on archived =
		// false, but the maintenance period query does not.
		String query = "UPDATE EPM_APPGROUPS SET archived = true WHERE appClusterId = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        db.executeUpdateQuery(query, parameters);
	}

	@Override
	public void removeAppGroup(AppGroupDTO appGroup) throws SQLException {
		// This is a soft delete. The row and its links stay in the table and only archived is set.
		String query = "UPDATE EPM_APPGROUPS SET archived = true WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, appGroup.getId()));

        db.executeUpdateQuery(query, parameters);
	}
}
