/*
 * Reads and writes app cluster rows in EPM_APPCLUSTERS through the injected DatabaseConnection and
 * turns result rows into AppClusterDTO objects with the DTO builder. Each read builds a fixed SQL
 * string with numbered SQLParameter entries, runs executeSelectQuery, copies the rows into DTOs,
 * then closes the connection carried by the SelectResult. Removal only sets the archived flag, and
 * every read except the user-group lookup filters on archived = false, so removed clusters drop
 * out of most results. The check listing asks CheckHostDAO for each check's host, and the
 * notification and maintenance lookups also write the loaded list back into the object passed in.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AppClusterDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AppClusterDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring builds this as a bean and injects both fields below, so it must be obtained from the
 * application context rather than constructed with new, or the fields stay null.
 */
@Service
public class AppClusterDAO implements AppClusterDAOInterface {

	// LOGGER VAR
	private static final Logger log = LogManager.getLogger(AppClusterDAO.class);

	// AUTOWIRED VARS
	@Autowired
	DatabaseConnection db;
	/**
	 * Used only by getAppClusterChecksById, which makes one host lookup for every check row it
	 * reads.
	 */
	@Autowired
	CheckHostDAO checkHostDao;
	
	@Override
	public List<AppClusterDTO> getAllAppClusters() throws SQLException {
		
		// Starts empty, so a query with no matching rows returns an empty list rather than null.
		List<AppClusterDTO> appClusters = new ArrayList<AppClusterDTO>();
		
		String query = 	"SELECT EPM_APPCLUSTERS.id, "+
						"		EPM_APPCLUSTERS.name, "+
						"		EPM_APPCLUSTERS.description, "+
						"		EPM_APPCLUSTERS.lastUpdateTimestamp, "+
						"		EPM_APPCLUSTERS.lastUpdateUserId, "+
						"		EPM_USERS.name AS userName "+
						"FROM EPM_APPCLUSTERS  "+ 
						"LEFT OUTER JOIN EPM_USERS ON EPM_APPCLUSTERS.lastUpdateUserId = EPM_USERS.id "+
						"WHERE EPM_APPCLUSTERS.archived = false "+
						"ORDER BY EPM_APPCLUSTERS.name ASC"; 

		// The query has no placeholders, so an empty parameter list is passed in.
		SelectResult response = this.db.executeSelectQuery(query, new ArrayList<SQLParameter>(0));
		ResultSet results = response.getResult();
		
		// The if/do-while pair reads the first row in the test and the rest in the loop, so no row
		// is skipped and an empty result never enters the loop.
		if(results.next()) {
			do {
				appClusters.add(
					AppClusterDTO.builder()
						.id(results.getInt("id"))
						.name(results.getString("name"))
						.description(results.getString("description"))
						.lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
						.lastUpdateUserId(results.getInt("lastUpdateUserId"))
						.lastUpdateUserName(results.getString("userName"))
						.build()
				);
			} while (results.next());
		}
		
		// Closed only after every row has been copied, because closing the connection also closes
		// the ResultSet being read.
		response.getConnection().close();
			
		return appClusters;
	}

	/**
	 * Returns one page of unarchived clusters whose name or description contains the search text,
	 * ordered by name.
	 */
	@Override
	public List<AppClusterDTO> getAppClusters(String search, Integer offset) throws SQLException {
		
		List<AppClusterDTO> appClusters = new ArrayList<AppClusterDTO>();
		
		String query = 	"SELECT EPM_APPCLUSTERS.id, "+
						"		EPM_APPCLUSTERS.name, "+
						"		EPM_APPCLUSTERS.description, "+
						"		EPM_APPCLUSTERS.lastUpdateTimestamp, "+
						"		EPM_APPCLUSTERS.lastUpdateUserId, "+
						"		EPM_USERS.name AS userName "+
						"FROM EPM_APPCLUSTERS  "+ 
						"LEFT OUTER JOIN EPM_USERS ON EPM_APPCLUSTERS.lastUpdateUserId = EPM_USERS.id "+
						"WHERE EPM_APPCLUSTERS.archived = false "+
						"AND (EPM_APPCLUSTERS.name LIKE ? "+
						"	OR EPM_APPCLUSTERS.description LIKE ?) "+
						"ORDER BY EPM_APPCLUSTERS.name ASC "+
						"LIMIT ? "+
						"OFFSET ?"; 

		List<SQLParameter> parameters = new ArrayList<SQLParameter>(4);
		// The search text is wrapped in percent signs so LIKE does a substring match, for example
		// "web" becomes "%web%" and matches "my-web-app"; the same pattern is bound twice because
		// the query has two LIKE placeholders.
		parameters.add(new SQLParameter(1, Types.VARCHAR, "%"+ search +"%"));
		parameters.add(new SQLParameter(2, Types.VARCHAR, "%"+ search +"%"));
		// The page size comes from the application configuration, so callers can only choose where
		// the page starts, not how long it is.
		parameters.add(new SQLParameter(3, Types.INTEGER, ApplicationConfiguration.getDefaultPageSize()));
		// OFFSET counts rows, not pages: with a page size of 20, an offset of 40 returns the 41st
		// to 60th matches in name order.
		parameters.add(new SQLParameter(4, Types.INTEGER, offset));
		
		SelectResult response = this.db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();
		
		if(results.next()) {
			do {
				appClusters.add(
					AppClusterDTO.builder()
						.id(results.getInt("id"))
						.name(results.getString("name"))
						.description(results.getString("description"))
						.lastUpdateUserId(results.getInt("lastUpdateUserId"))
						.lastUpdateUserName(results.getString("userName"))
						.lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
						.build()
				);
			} while (results.next());
		}
		
		response.getConnection().close();
			
		return appClusters;
	}

	@Override
	public AppClusterDTO getAppClusterById(Integer id) throws SQLException {
		// Stays null when no row matches, which covers both an unknown id and an archived cluster.
		AppClusterDTO appCluster = null;
		
		String query = 	"SELECT EPM_APPCLUSTERS.id, "+
						"		EPM_APPCLUSTERS.name, "+
						"		EPM_APPCLUSTERS.description, "+
						"		EPM_APPCLUSTERS.lastUpdateTimestamp, "+
						"		EPM_APPCLUSTERS.lastUpdateUserId, "+
						"		EPM_USERS.name as userName "+
						"FROM EPM_APPCLUSTERS "+
						"LEFT OUTER JOIN EPM_USERS ON EPM_APPCLUSTERS.lastUpdateUserId = EPM_USERS.id "+
						"WHERE EPM_APPCLUSTERS.id = ? "+
						"AND EPM_APPCLUSTERS.archived = false";

		List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		SelectResult response = this.db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();

		if(result.next()) {
			appCluster = AppClusterDTO.builder()
							.id(result.getInt("id"))
						    .name(result.getString("name"))
							.description(result.getString("description"))
							.lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
							.lastUpdateUserId(result.getInt("lastUpdateUserId"))
							.lastUpdateUserName(result.getString("userName"))
							.build();
		}
		
		response.getConnection().close();
		
		return appCluster;
	}

	@Override
	public List<CheckDTO> getAppClusterChecksById(Integer id) throws Exception {
		List<CheckDTO> appClusterChecks = new ArrayList<CheckDTO>();
		
		// Lists every unarchived check in every group of the cluster, ordered by group name and
		// then check name; the INNER JOIN to EPM_USERS, unlike the LEFT OUTER JOIN in the cluster
		// queries, leaves out any check whose lastUpdateUserId has no matching user row.
		String query =  "SELECT EPM_CHECKS.id, "+ 
						"		EPM_CHECKS.name, "+ 
						"		EPM_CHECKS.description, "+ 
						"		EPM_CHECKS.maintenanceOverride, "+ 
						"		EPM_CHECKS.enabled, "+ 
						"		EPM_CHECKS.alertFailureCount, "+ 
						"		EPM_CHECKS.currentFailureCount, "+ 
						"		EPM_CHECKS.type, "+ 
						"		EPM_CHECKS.resultRetentionDays, "+ 
						"		EPM_CHECKS.lastCheckTimestamp, "+ 
						"		EPM_CHECKS.lastScheduledTime, "+ 
						"		EPM_CHECKS.lastUpdateUserId, "+ 
						"		EPM_CHECKS.lastUpdateTimestamp, "+ 
						"		EPM_CHECKS.lastResponse, "+ 
						"		EPM_CHECKS.hostname, "+
						"		EPM_CHECKS.status, "+ 
						"		EPM_CHECKS.correlationId, "+ 
						"		EPM_USERS.name AS userName, "+ 
						"		EPM_CHECKS.checkHostId, "+ 
						"		EPM_CHECKS.appGroupId "+ 
						"FROM EPM_CHECKS "+
						"INNER JOIN EPM_APPGROUPS ON EPM_CHECKS.appGroupId = EPM_APPGROUPS.id "+
						"INNER JOIN EPM_APPCLUSTERS ON EPM_APPGROUPS.appClusterId = EPM_APPCLUSTERS.id "+
						"INNER JOIN EPM_USERS ON EPM_CHECKS.lastUpdateUserId = EPM_USERS.id "+
						"WHERE EPM_APPCLUSTERS.id = ? "+
						"AND EPM_APPCLUSTERS.archived = false "+
						"AND EPM_CHECKS.archived = false "+
						"ORDER BY EPM_APPGROUPS.name ASC, EPM_CHECKS.name ASC";

		List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		SelectResult response = this.db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();

		if(results.next()) {
			do {
				// For each row, type and status are turned into enums by their stored value, and a
				// null correlationId stays null while any other value is parsed with
				// UUID.fromString. The host comes from a separate getCheckHostById call while this
				// result set is still open, so ten checks cost ten extra queries.
				appClusterChecks.add(
						CheckDTO.builder()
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
							.checkHost(this.checkHostDao.getCheckHostById(results.getInt("checkHostId")))
							.build()
				);
			} while (results.next());
		}
		
		// Closed only after all check hosts have been loaded, since the rows are read until the
		// loop ends.
		response.getConnection().close();
		
		return appClusterChecks;
	}

	@Override
	public AppClusterDTO getAppClusterForByAppGroupId(Integer appGroupId) throws SQLException {
		AppClusterDTO appCluster = null;
		
		// Selects only id, name and description, so the returned DTO carries no last-update
		// fields.
		String query = 	"SELECT EPM_APPCLUSTERS.id, "+
						"		EPM_APPCLUSTERS.name, "+
						"		EPM_APPCLUSTERS.description "+
						"FROM EPM_APPGROUPS "+
						"INNER JOIN EPM_APPCLUSTERS ON EPM_APPGROUPS.appClusterId = EPM_APPCLUSTERS.id "+
						"WHERE EPM_APPGROUPS.id = ? "+
						"AND EPM_APPCLUSTERS.archived = false ";

		List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, appGroupId));
		
		SelectResult response = this.db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
		
		// Take the first result
		// If the query has returned no results an exception is thrown
		if(result.next()) {
			
			appCluster = AppClusterDTO.builder()
							.id(result.getInt("id"))
						    .name(result.getString("name"))
							.description(result.getString("description"))
							.build();
			
			// The connection is closed on both branches, before the return here and before the
			// throw below, so the no-match case does not leave it open.
			response.getConnection().close();
		} else {
			response.getConnection().close();
			// Unlike getAppClusterById, a missing row is reported by throwing rather than by
			// returning null.
			throw new SQLException("No server app group found with id "+ appGroupId +".");
		}
		
		return appCluster;
	}
	
	/**
	 * Unlike the other reads, this query does not filter on archived, so archived clusters linked
	 * to the group are returned too, in descending name order and without the last-update user
	 * name.
	 */
	public List<AppClusterDTO> getAppClustersByUserGroupId(Integer groupId) throws SQLException {
		
		List<AppClusterDTO> appClusters = new ArrayList<AppClusterDTO>();
		
		String query = 	"SELECT EPM_APPCLUSTERS.id, "+
						"		EPM_APPCLUSTERS.name, "+
						"		EPM_APPCLUSTERS.description, "+
						"		EPM_APPCLUSTERS.lastUpdateTimestamp, "+
						"		EPM_APPCLUSTERS.lastUpdateUserId "+
						"FROM EPM_APPCLUSTERS "+
						"INNER JOIN EPM_GROUPAPPCLUSTERS ON EPM_APPCLUSTERS.id = EPM_GROUPAPPCLUSTERS.appClusterId "+
						"WHERE EPM_GROUPAPPCLUSTERS.groupId = ? "+
						"ORDER BY EPM_APPCLUSTERS.name DESC";
		
		List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, groupId));

		SelectResult response = this.db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();
		
		if(results.next()) {
			do {
				appClusters.add(
					AppClusterDTO.builder()
						.id(results.getInt("id"))
						.name(results.getString("name"))
						.description(results.getString("description"))
						.lastUpdateUserId(results.getInt("lastUpdateUserId"))
						.lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
						.build()
				);
			} while (results.next());
		} else {
			// An empty result is only logged at debug level; the caller still gets an empty list.
			AppClusterDAO.log.debug("No app clusters found for groupId "+ groupId +".");
		}
			
		response.getConnection().close();

		return appClusters;
	}

	@Override
	public AppClusterDTO getAppClusterByWebJourneyStepId(Integer id) throws SQLException {
		AppClusterDTO appCluster = null;
		
		// Walks from the step through its check and app group to the cluster, and skips the row if
		// the cluster, the check or the step is archived.
		String query = 	"SELECT EPM_APPCLUSTERS.id, "+
						"		EPM_APPCLUSTERS.name, "+
						"		EPM_APPCLUSTERS.description, "+
						"		EPM_APPCLUSTERS.lastUpdateTimestamp, "+
						"		EPM_APPCLUSTERS.lastUpdateUserId, "+
						"		EPM_USERS.name AS userName "+
						"FROM EPM_APPCLUSTERS "+
						"LEFT OUTER JOIN EPM_USERS ON EPM_APPCLUSTERS.lastUpdateUserId = EPM_USERS.id "+
						"INNER JOIN EPM_APPGROUPS ON EPM_APPCLUSTERS.id = EPM_APPGROUPS.appClusterId "+
						"INNER JOIN EPM_CHECKS ON EPM_APPGROUPS.id = EPM_CHECKS.appGroupId "+
						"INNER JOIN EPM_WEBJOURNEYSTEPS ON EPM_CHECKS.id = EPM_WEBJOURNEYSTEPS.checkId "+
						"WHERE EPM_APPCLUSTERS.archived = false "+
						"AND EPM_CHECKS.archived = false "+
						"AND EPM_WEBJOURNEYSTEPS.archived = false "+
						"AND EPM_WEBJOURNEYSTEPS.id = ? "+
						"ORDER BY EPM_APPCLUSTERS.name ASC";
		
		List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		SelectResult response = this.db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
			
		// Only the first row is used, so if several clusters match, the ORDER BY makes the
		// alphabetically first one the result; with no match the method returns null after
		// logging.
		if(result.next()) {
			appCluster = AppClusterDTO.builder()
							.id(result.getInt("id"))
						    .name(result.getString("name"))
							.description(result.getString("description"))
							.lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
							.lastUpdateUserId(result.getInt("lastUpdateUserId"))
							.lastUpdateUserName(result.getString("userName"))
							.build();
		} else {
			AppClusterDAO.log.debug("No app clusters found linked to web journey step with id "+ id +".");
		}
		
		response.getConnection().close();
		
		return appCluster;
	}

	@Override
	public List<AppClusterDTO> getAppClustersForNotification(NotificationDTO notification) throws Exception {
		List<AppClusterDTO> clusters = new ArrayList<AppClusterDTO>();
		String query = 	"SELECT EPM_APPCLUSTERS.id,  "+
						"		EPM_APPCLUSTERS.name,  "+
						"		EPM_APPCLUSTERS.description,  "+
						"		EPM_APPCLUSTERS.lastUpdateTimestamp,  "+
						"		EPM_APPCLUSTERS.lastUpdateUserId,  "+
						"		EPM_USERS.name AS userName  "+
						"FROM EPM_APPCLUSTERS  "+
						"LEFT OUTER JOIN EPM_USERS ON EPM_APPCLUSTERS.lastUpdateUserId = EPM_USERS.id  "+
						"INNER JOIN EPM_NOTIFICATIONCLUSTERS ON EPM_APPCLUSTERS.id = EPM_NOTIFICATIONCLUSTERS.appClusterId  "+
						"WHERE EPM_NOTIFICATIONCLUSTERS.notificationId = ? "+
						"AND EPM_APPCLUSTERS.archived = false";
		
		List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, notification.getId()));

		SelectResult response = this.db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();
		
		// A plain while loop does the same job as the if/do-while used elsewhere; with no rows the
		// list stays empty.
		while(results.next()) {
			clusters.add(
				AppClusterDTO.builder()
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
		
		// The clusters are passed to the notification after the connection is closed, so the
		// caller gets them both as the return value and through the notification.
		notification.updateClusters(clusters);
		
		return clusters;
	}
	
	@Override
	public List<AppClusterDTO> getAppClustersForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
		List<AppClusterDTO> clusters = new ArrayList<AppClusterDTO>();
		String query = 	"SELECT EPM_APPCLUSTERS.id,  "+
						"		EPM_APPCLUSTERS.name,  "+
						"		EPM_APPCLUSTERS.description,  "+
						"		EPM_APPCLUSTERS.lastUpdateTimestamp,  "+
						"		EPM_APPCLUSTERS.lastUpdateUserId,  "+
						"		EPM_USERS.name AS userName  "+
						"FROM EPM_MAINTENANCEPERIODCLUSTERS "+
						"INNER JOIN EPM_APPCLUSTERS ON EPM_MAINTENANCEPERIODCLUSTERS.appClusterId = EPM_APPCLUSTERS.id  "+
						"LEFT OUTER JOIN EPM_USERS ON EPM_APPCLUSTERS.lastUpdateUserId = EPM_USERS.id  "+
						"WHERE EPM_MAINTENANCEPERIODCLUSTERS.maintenancePeriodId = ? "+
						"AND EPM_APPCLUSTERS.archived = false";
		
		List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
		// The maintenance period id is bound as BIGINT, unlike the INTEGER ids used by the other
		// queries in this class.
		parameters.add(new SQLParameter(1, Types.BIGINT, maintenancePeriod.getId()));

		SelectResult response = this.db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();
		
		while(results.next()) {
			clusters.add(
				AppClusterDTO.builder()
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

		// Sets the list on the maintenance period as well as returning it, so callers holding the
		// period see the clusters without using the return value.
		maintenancePeriod.setClusters(clusters);
		
		return clusters;
	}

	/**
	 * Unlike getAppClusters, this search has no paging and fills only id, name and description.
	 */
	@Override
	public List<AppClusterDTO> searchAppClusters(String search) throws SQLException {
		List<AppClusterDTO> appClusters = new ArrayList<AppClusterDTO>();
		List<SQLParameter> parameters = new ArrayList<SQLParameter>(2);
		String where = "WHERE EPM_APPCLUSTERS.archived = false ";
		
		// A null or empty search adds no filter and no parameters, so every unarchived cluster is
		// returned; otherwise placeholders 1 and 2 line up with the two LIKE markers added to the
		// WHERE clause.
		if(!Objects.isNull(search) && !search.isEmpty()) {
			where = where.concat("AND (EPM_APPCLUSTERS.name LIKE ? OR EPM_APPCLUSTERS.description LIKE ? )");
			parameters.add(new SQLParameter(1, Types.VARCHAR, "%"+ search +"%"));
			parameters.add(new SQLParameter(2, Types.VARCHAR, "%"+ search +"%"));
		}
		
		// The WHERE clause is added between FROM and ORDER BY, so the text in where must always
		// begin with WHERE and end where ORDER BY can follow.
		String query = 	"SELECT EPM_APPCLUSTERS.id, "+ 
						"		EPM_APPCLUSTERS.name, "+ 
						"		EPM_APPCLUSTERS.description "+ 
						"FROM EPM_APPCLUSTERS "+ 
						where+
						"ORDER BY EPM_APPCLUSTERS.name ASC, EPM_APPCLUSTERS.description ASC ";
		
		SelectResult response = this.db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();
		
		if(results.next()) {
			do {
				appClusters.add(
						AppClusterDTO.builder()
							.id(results.getInt("id"))
							.name(results.getString("name"))
							.description(results.getString("description"))
							.build()
					);
			} while (results.next());
		}
			
		response.getConnection().close();

		return appClusters;
	}
	
	@Override
	public AppClusterDTO createAppCluster(AppClusterDTO appCluster) throws SQLException {
		
		// The archived column is not listed, so a new cluster gets the column's database default.
		String query = 	"INSERT INTO EPM_APPCLUSTERS (name, description, lastUpdateTimestamp, lastUpdateUserId) "+
						"VALUES (?, ?, ?, ?)";
		
		List<SQLParameter> parameters = new ArrayList<SQLParameter>(4);
		parameters.add(new SQLParameter(1, Types.VARCHAR, appCluster.getName()));
		parameters.add(new SQLParameter(2, Types.VARCHAR, appCluster.getDescription()));
		parameters.add(new SQLParameter(3, Types.TIMESTAMP, appCluster.getLastUpdateTime()));
		parameters.add(new SQLParameter(4, Types.INTEGER, appCluster.getLastUpdateUserId()));
		
		// The generated key is written into the DTO that was passed in, and that same object is
		// returned, so the caller's instance gains its id.
		appCluster.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
		
		return appCluster;
	}

	/**
	 * Overwrites all four editable columns from the DTO, so the caller must fill in every field,
	 * including the last-update time and user, before calling.
	 */
	@Override
	public void updateAppCluster(AppClusterDTO appCluster) throws SQLException {
		
		String query = 	"UPDATE EPM_APPCLUSTERS "+
						"SET name = ?, "+
						"	description = ?, "+
						"	lastUpdateTimestamp = ?, "+
						"	lastUpdateUserId = ? "+
						"WHERE id = ?";
		
		List<SQLParameter> parameters = new ArrayList<SQLParameter>(5);
		parameters.add(new SQLParameter(1, Types.VARCHAR, appCluster.getName()));
		parameters.add(new SQLParameter(2, Types.VARCHAR, appCluster.getDescription()));
		parameters.add(new SQLParameter(3, Types.TIMESTAMP, appCluster.getLastUpdateTime()));
		parameters.add(new SQLParameter(4, Types.INTEGER, appCluster.getLastUpdateUserId()));
		// The id is the fifth parameter because it binds the WHERE placeholder after the four SET
		// values; the WHERE clause does not check archived, so archived rows can still be updated.
		parameters.add(new SQLParameter(5, Types.INTEGER, appCluster.getId()));
		
		// The result of the update is not checked, so an id that matches no row changes nothing
		// and raises no error.
		db.executeUpdateQuery(query, parameters);
	}

	@Override
	public void removeAppCluster(Integer id) throws SQLException {
		
		// Removal is a soft delete: the row stays in place with archived set to true, and the
		// reads that filter on archived stop returning it. This statement leaves linked groups,
		// checks and link-table rows unchanged.
		String query = 	"UPDATE EPM_APPCLUSTERS "+
						"SET archived = true "+
						"WHERE id = ?";
		
		List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, id));
		
		db.executeUpdateQuery(query, parameters);
	}
	
}
