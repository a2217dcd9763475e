/*
 * Turns JSON requests into app cluster operations and turns cluster DTOs back into JSON responses,
 * with storage handled by AppClusterDAO and AppGroupDAO. UserSessionService supplies the current
 * user, whose id is stamped as lastUpdateUserId on each write. Create and update are recorded
 * through AuditLoggingService. Creating a cluster also creates a default group under it, and
 * removal runs in a fixed order: the check count, then group removal, then cluster removal.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.DomainTier.AppClusterDAO;
import com.renmerix.EndPointMonitor.DomainTier.AppGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AppClusterDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AppGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppClusterService {
	private static final Logger log = LogManager.getLogger(AppClusterService.class);
	/**
	 * Shared builder factory, where a null configuration gives the provider defaults;
	 * getAllAppClusters builds its own local factory instead.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
	@Autowired
	AppClusterDAO appClusterDao;
	@Autowired
	AppGroupDAO appGroupDao;
	@Autowired
	AuditLoggingService auditService;
	@Autowired
	UserSessionService sessionService;
	
	/**
	 * Returns {"appClusters":[...]}, giving each cluster from the paged DAO query its id, name,
	 * description, formatted last-update timestamp, user id and user name. jakarta.json builders
	 * reject null string values and intValue() fails on a null Integer, so a cluster with any of
	 * these fields unset fails the whole call with NullPointerException.
	 */
	public JsonObject getAllAppClusters(String search, Integer offset) throws Exception{
		JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
		JsonArrayBuilder jsonAppClusters = jsonFactory.createArrayBuilder();
		
		List<AppClusterDTO> appClusters = appClusterDao.getAppClusters(search, offset);
		
		for (AppClusterDTO appCluster : appClusters) {
			JsonObjectBuilder jsonAppCluster = jsonFactory.createObjectBuilder()
				.add("id", appCluster.getId().intValue())
				.add("name", appCluster.getName())
				.add("description", appCluster.getDescription())
				.add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(appCluster.getLastUpdateTime()))
				.add("lastUpdateUserId", appCluster.getLastUpdateUserId().intValue())
				.add("lastUpdateUserName", appCluster.getLastUpdateUserName());
			
			jsonAppClusters.add(jsonAppCluster);
		}
		
		return jsonFactory.createObjectBuilder()
				.add("appClusters", jsonAppClusters).build();
	}
	
	/**
	 * Wraps one cluster as {"appCluster":{...}} with the same fields as the list; the DAO result
	 * is dereferenced directly, so an unknown id surfaces as NullPointerException.
	 */
	public JsonObject getAppClusterById(Integer id) throws Exception {
		AppClusterDTO appCluster = appClusterDao.getAppClusterById(id);
		JsonObjectBuilder jsonAppCluster = jsonFactory.createObjectBuilder()
						.add("id", appCluster.getId().intValue())
						.add("name", appCluster.getName())
						.add("description", appCluster.getDescription())
						.add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(appCluster.getLastUpdateTime()))
						.add("lastUpdateUserId", appCluster.getLastUpdateUserId().intValue())
						.add("lastUpdateUserName", appCluster.getLastUpdateUserName());

		return jsonFactory.createObjectBuilder().add("appCluster", jsonAppCluster).build();
	}
	
	/**
	 * A missing "search" key becomes an empty string, and getString throws ClassCastException if
	 * the value is not a JSON string. Each cluster comes back with only id, name and description,
	 * a lighter shape than getAllAppClusters.
	 */
	public JsonObject searchAppClusters(JsonObject jsonRequest) throws Exception {
		String search = "";
		if (jsonRequest.containsKey("search")) {
			search = jsonRequest.getString("search");
		}
		//Send request to database...
		List<AppClusterDTO> foundAppClusters = appClusterDao.searchAppClusters(search);
			
			JsonArrayBuilder appClusters = jsonFactory.createArrayBuilder();
			foundAppClusters.forEach(appCluster ->{
				appClusters.add(jsonFactory.createObjectBuilder()
					.add("id", appCluster.getId().intValue())
					.add("name", appCluster.getName())
					.add("description", appCluster.getDescription()));
				});
			return jsonFactory.createObjectBuilder().add("appClusters", appClusters).build();
	}
	
	public void createAppCluster(JsonObject jsonRequest) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		AppClusterDTO appCluster = AppClusterDTO.builder()
			.name(jsonRequest.getString("name")).description(jsonRequest.getString("description"))
			.lastUpdateUserId(user.getId()).lastUpdateTime(new Date()).build();
		
		// The DAO's returned DTO replaces the local one, so the audit text and the default group
		// both use what the DAO produced.
		appCluster = appClusterDao.createAppCluster(appCluster);
		// The audit entry is submitted before the default group exists, so it describes the
		// cluster alone; the group creation below is not audited.
		auditService.submit(user, "User created the following new App Group: %s", appCluster.toString());
		
		// Create default check group!
		AppGroupDTO appGroup = AppGroupDTO.builder()
			.name(jsonRequest.getString("name") + " - Default Check Group")
			.description(jsonRequest.getString("name") + " - Default Check Group")
			.appCluster(appCluster).lastUpdateTime(new Date()).lastUpdateUserId(user.getId())
			.build();
		
		// The group's name and description are both the request name plus " - Default Check
		// Group", so "Billing" gives "Billing - Default Check Group".
		appGroupDao.createAppGroup(appGroup);
	}
	
	
	/**
	 * Loads the cluster by the request's "id", overwrites its name, description and last-update
	 * time and user, then saves and audits it.
	 */
	public void updateAppCluster(JsonObject jsonRequest) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		AppClusterDTO appCluster = appClusterDao.getAppClusterById(jsonRequest.getInt("id"));
		
		// A null from the DAO means the id matched nothing; this is checked before any field is
		// changed.
		if(appCluster == null) {
			throw new InputValidationException("App Group given is not valid.");
		}
		
		appCluster.setName(jsonRequest.getString("name"));
		appCluster.setDescription(jsonRequest.getString("description"));
		appCluster.setLastUpdateTime(new Date());
		appCluster.setLastUpdateUserId(user.getId());
		
		appClusterDao.updateAppCluster(appCluster);
		auditService.submit(user, "User updated the following App Group: %s", appCluster.toString());
	}
	
	public void removeAppCluster(JsonObject jsonRequest) throws Exception {
		
		//Can't remove an app cluster that still has checks
		if (appClusterDao.getAppClusterChecksById(jsonRequest.getInt("id")).size() > 0) {
			throw new InputValidationException("App Group still has checks associated. Please remove checks before deleting.");
		}

		// Groups are removed before the cluster, and the request id is read again for each call;
		// this method writes no audit entry.
		appGroupDao.removeAppGroupsByAppClusterId(jsonRequest.getInt("id"));
		appClusterDao.removeAppCluster(jsonRequest.getInt("id"));
	}
}
