/*
 * Lists, reads, searches, creates, updates and removes dashboard groups through DashboardGroupDAO,
 * returning results as jakarta JSON objects. Create and update take the acting user from
 * UserSessionService, stamp it with the current time on the record, and send a formatted entry to
 * AuditLoggingService. Creating a group also creates a companion check group named after it.
 * Removal deletes the group's check groups before the group itself and refuses while any checks
 * remain attached.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DashboardGroupDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Date;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class DashboardGroupService {
	
	/**
	 * Shared by getDashboardGroupById and searchDashboardGroups; getAllDashboardGroups builds with
	 * its own local factory of the same default settings.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
	
	@Autowired
	DashboardGroupDAO dashboardGroupDao;
	
	@Autowired
	CheckGroupDAO checkGroupDao;
	
	@Autowired
	AuditLoggingService auditService;
	
	@Autowired
	UserSessionService sessionService;
	
	/**
	 * search and offset go to the DAO unchanged; a null name or description makes add throw
	 * NullPointerException, and a null id or user id fails at intValue().
	 */
	public JsonObject getAllDashboardGroups(String search, Integer offset) throws Exception {
		JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
		JsonArrayBuilder jsonDashboardGroups = jsonFactory.createArrayBuilder();
		List<DashboardGroupDTO> dashboardGroups = this.dashboardGroupDao.getDashboardGroups(search, offset);
		for(DashboardGroupDTO dashboardGroup : dashboardGroups) {
			JsonObjectBuilder jsonDashboardGroup = jsonFactory.createObjectBuilder()
					.add("id", dashboardGroup.getId().intValue())
					.add("name", dashboardGroup.getName())
					.add("description", dashboardGroup.getDescription())
					.add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(dashboardGroup.getLastUpdateTime()))
					.add("lastUpdateUserId", dashboardGroup.getLastUpdateUserId().intValue())
					.add("lastUpdateUserName", dashboardGroup.getLastUpdateUserName());
			jsonDashboardGroups.add(jsonDashboardGroup);
		}
		
		return jsonFactory.createObjectBuilder().add("dashboardGroups", jsonDashboardGroups).build();
	}
		
	/**
	 * Returns {"dashboardGroup":{...}} with the same six fields as each entry of
	 * getAllDashboardGroups.
	 */
	public JsonObject getDashboardGroupById(Integer id) throws Exception {
		DashboardGroupDTO dashboardGroup = this.dashboardGroupDao.getDashboardGroupById(id);
		JsonObjectBuilder jsonDashboardGroup = jsonFactory.createObjectBuilder()
				.add("id", dashboardGroup.getId().intValue())
				.add("name", dashboardGroup.getName())
				.add("description", dashboardGroup.getDescription())
				.add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(dashboardGroup.getLastUpdateTime()))
				.add("lastUpdateUserId", dashboardGroup.getLastUpdateUserId().intValue())
				.add("lastUpdateUserName", dashboardGroup.getLastUpdateUserName());
		
		return jsonFactory.createObjectBuilder().add("dashboardGroup", jsonDashboardGroup).build();
	}
		
	public JsonObject searchDashboardGroups(JsonObject jsonRequest) throws Exception {
		// An absent "search" defaults to the empty string rather than null; a present key must
		// hold a JSON string.
		String search = "";
		if(jsonRequest.containsKey("search")) {
			search = jsonRequest.getString("search");
		}
		List<DashboardGroupDTO> foundDashboardGroups = this.dashboardGroupDao.searchDashboardGroups(search);
		
		JsonArrayBuilder dashboardGroups = this.jsonFactory.createArrayBuilder();
		// Search results carry only id, name and description.
		foundDashboardGroups.forEach(dashboardGroup -> {
			dashboardGroups.add(this.jsonFactory.createObjectBuilder()
					.add("id", dashboardGroup.getId().intValue())
					.add("name", dashboardGroup.getName())
					.add("description", dashboardGroup.getDescription())
				);
		});
			
		return this.jsonFactory.createObjectBuilder().add("dashboardGroups", dashboardGroups).build();
	}
	
	public void createDashboardGroup(JsonObject jsonRequest) throws Exception {
		// name and description must be present strings or getString throws before anything is
		// written.
		UserDTO user = sessionService.getCurrentUser();
				
		DashboardGroupDTO dashboardGroup = DashboardGroupDTO.builder()
				.name(jsonRequest.getString("name"))
				.description(jsonRequest.getString("description"))
				.lastUpdateUserId(user.getId())
				.lastUpdateTime(new Date())
				.build();
		// The DAO's returned object replaces the built one, and it is that returned group which
		// the audit entry and the default check group use.
		dashboardGroup = this.dashboardGroupDao.createDashboardGroup(dashboardGroup);
		
		auditService.submit(user, "User created the following new Dashboard Group: %s", dashboardGroup.toString());
		
		// A group named "Ops" gets a check group named and described "Ops - Default Check Group";
		// since the group is created and audited first, a failure here leaves the group without
		// its default check group.
		CheckGroupDTO checkGroup = CheckGroupDTO.builder()
				.name(jsonRequest.getString("name") + " - Default Check Group")
				.description(jsonRequest.getString("name") + " - Default Check Group")
				.dashboardGroup(dashboardGroup)
				.lastUpdateTime(new Date())
				.lastUpdateUserId(user.getId())
				.build();
		this.checkGroupDao.createCheckGroup(checkGroup);
	}
	
	public void updateDashboardGroup(JsonObject jsonRequest) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		
		// "id" must be a JSON number; an unknown id raises InputValidationException before any
		// field changes.
		DashboardGroupDTO dashboardGroup = this.dashboardGroupDao.getDashboardGroupById(jsonRequest.getInt("id"));
		if(dashboardGroup == null) {
			throw new InputValidationException("Dashboard Group given is not valid.");
		}
		
		dashboardGroup.setName(jsonRequest.getString("name"));
		dashboardGroup.setDescription(jsonRequest.getString("description"));
		dashboardGroup.setLastUpdateTime(new Date());
		dashboardGroup.setLastUpdateUserId(user.getId());
		
		this.dashboardGroupDao.updateDashboardGroup(dashboardGroup);
		
		// Audited only after the update call returns, so a failed update leaves no audit entry.
		auditService.submit(user, "User updated the following Dashboard Group: %s", dashboardGroup.toString());
	}
	
	public void removeDashboardGroup(JsonObject jsonRequest) throws Exception {
		// Any linked check blocks removal; otherwise the check groups, including the default one
		// from createDashboardGroup, are deleted first and then the group.
		if(dashboardGroupDao.getDashboardGroupChecksById(jsonRequest.getInt("id")).size() > 0) {
			throw new InputValidationException("Dashboard Group still has checks associated. Please remove checks before deleting.");
		}
		
		this.checkGroupDao.removeCheckGroupsByDashboardGroupId(jsonRequest.getInt("id"));
		this.dashboardGroupDao.removeDashboardGroup(jsonRequest.getInt("id"));
	}

}
