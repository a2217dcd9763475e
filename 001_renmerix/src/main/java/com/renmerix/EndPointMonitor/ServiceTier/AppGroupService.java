/*
 * Maps JSON requests to reads and writes of app groups and renders groups back as JSON, each
 * nested with its parent cluster's id, name and description. Writes take the current user from
 * UserSessionService for the last-update stamp. The parent cluster is resolved through
 * AppClusterDAO from the id inside the request's "appCluster" object. Removal deletes the group's
 * checks through CheckDAO before the group itself and then audits it; create and update write no
 * audit entry.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.DomainTier.AppClusterDAO;
import com.renmerix.EndPointMonitor.DomainTier.AppGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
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
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppGroupService {
	private static final Logger log = LogManager.getLogger(AppGroupService.class);
	@Autowired
	AppClusterDAO appClusterDao;
	@Autowired
	AppGroupDAO appGroupDao;
	@Autowired
	AuditLoggingService auditLog;
	@Autowired
	CheckDAO checkDao;
	@Autowired
	UserSessionService sessionService;
	
	/**
	 * A single builder factory shared by every method of this service; the null configuration
	 * gives the provider defaults.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
	
	/**
	 * Builds {"appGroup":{...,"appCluster":{...}}}. The nested cluster holds only id, name and
	 * description, while the group also gets its last-update user name and formatted timestamp. An
	 * unknown id, or a group with no cluster, ends in NullPointerException.
	 */
	public JsonObject getAppGroupById(Integer id) throws Exception {
		AppGroupDTO appGroup = appGroupDao.getAppGroupById(id);
		JsonObjectBuilder jsonAppCluster = jsonFactory.createObjectBuilder()
				.add("id", appGroup.getAppCluster().getId().intValue())
				.add("name",appGroup.getAppCluster().getName())
				.add("description", appGroup.getAppCluster().getDescription());
				
		JsonObjectBuilder jsonAppGroup = jsonFactory.createObjectBuilder()
				.add("id", appGroup.getId().intValue())
				.add("name", appGroup.getName())
				.add("description", appGroup.getDescription())
				.add("lastUpdateUserName", appGroup.getLastUpdateUserName())
				.add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(appGroup.getLastUpdateTime()))
				.add("appCluster", jsonAppCluster);
		
		return jsonFactory.createObjectBuilder().add("appGroup", jsonAppGroup).build();
	}
	
	/**
	 * Uses the same nesting for each group, but without the last-update fields; search and offset
	 * go straight to searchAppGroupsForUser.
	 */
	public JsonObject getAllAppGroups(String search, Integer offset) throws Exception {
		List<AppGroupDTO> appGroups = appGroupDao.searchAppGroupsForUser(search, offset);
		
		JsonArrayBuilder jsonAppGroups = jsonFactory.createArrayBuilder();
		
		for(AppGroupDTO appGroup : appGroups) {
			JsonObjectBuilder jsonAppCluster = jsonFactory.createObjectBuilder()
				.add("id", appGroup.getAppCluster().getId().intValue())
				.add("name",appGroup.getAppCluster().getName())
				.add("description", appGroup.getAppCluster().getDescription());
			
			JsonObjectBuilder jsonAppGroup = jsonFactory.createObjectBuilder()
				.add("id", appGroup.getId().intValue())
				.add("name", appGroup.getName())
				.add("description", appGroup.getDescription())
				.add("appCluster", jsonAppCluster);
			jsonAppGroups.add(jsonAppGroup);
		}
		
		return jsonFactory.createObjectBuilder().add("appGroups", jsonAppGroups).build();
	}
	public JsonObject searchAppGroups(JsonObject jsonRequest) throws Exception {
		// Unlike AppClusterService.searchAppClusters, a missing "search" key leaves this null, and
		// the DAO receives null.
		String search = null;
		if (jsonRequest.containsKey("search")) {
			search = jsonRequest.getString("search");
		}
		
		List<AppGroupDTO> appGroups = appGroupDao.searchAppGroups(search);
		JsonArrayBuilder jsonAppGroups = jsonFactory.createArrayBuilder();
		appGroups.forEach(appGroup -> {
			jsonAppGroups.add(jsonFactory.createObjectBuilder()
				.add("id", appGroup.getId().intValue())
				.add("name", appGroup.getName())
				.add("description", appGroup.getDescription())
			);
		});
		
		return jsonFactory.createObjectBuilder().add("appGroups", jsonAppGroups).build();
	}
	
	/**
	 * Expects the cluster id nested in the request, for example
	 * {"name":"A","description":"B","appCluster":{"id":3}}. If "appCluster" is missing,
	 * getJsonObject returns null and getInt throws NullPointerException.
	 */
	public void createAppGroup(JsonObject jsonRequest) throws Exception{
		UserDTO user = sessionService.getCurrentUser();
		
		AppClusterDTO appCluster = appClusterDao.getAppClusterById(jsonRequest.getJsonObject("appCluster").getInt("id"));

		AppGroupDTO appGroup = AppGroupDTO.builder()
				.name(jsonRequest.getString("name")).description(jsonRequest.getString("description"))
				.appCluster(appCluster)
				.lastUpdateUserId(user.getId()).lastUpdateTime(new Date()).build();
		appGroupDao.createAppGroup(appGroup);
	}
	
	public void updateAppGroup(JsonObject jsonRequest) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		AppGroupDTO appGroup = appGroupDao.getAppGroupById(jsonRequest.getInt("id"));
		// Both lookups run before either check, so the cluster lookup runs even when the group id
		// is bad.
		AppClusterDTO appCluster = appClusterDao.getAppClusterById(jsonRequest.getJsonObject("appCluster").getInt("id")); 
		
		// The group is checked first, so when both ids are bad the caller sees the group error.
		if (Objects.isNull(appGroup)) {
			throw new InputValidationException("Invalid Check Group given.");
		}
		
		if (Objects.isNull(appCluster)) {
			throw new InputValidationException("Invalid App Group given.");
		}
		
		// Fields change only after both checks pass; a different appCluster.id moves the group
		// under that cluster.
		appGroup.setName(jsonRequest.getString("name"));
		appGroup.setDescription(jsonRequest.getString("description"));
		appGroup.setAppCluster(appCluster);
		appGroup.setLastUpdateUserId(user.getId());
		appGroup.setLastUpdateTime(new Date());
		
		appGroupDao.updateAppGroup(appGroup);
	}
	
	public void removeAppGroup(JsonObject jsonRequest) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		AppGroupDTO appGroup = appGroupDao.getAppGroupById(jsonRequest.getInt("id"));
		
		if (Objects.isNull(appGroup)) {
			throw new InputValidationException("App Group could not be found.");
		}
		
		// The group's checks are removed before the group itself, and the audit entry is written
		// only after both removals succeed.
		checkDao.removeChecksInAppGroup(appGroup);
		appGroupDao.removeAppGroup(appGroup);
		auditLog.submit(user, "User has archived Check Group: %s", appGroup.toString());
	}
}
