package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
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
import java.util.Objects;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckGroupService {
	private static final @Generated Logger log = LogManager.getLogger(CheckGroupService.class);

	@Autowired DashboardGroupDAO dashboardGroupDao;
	@Autowired CheckGroupDAO checkGroupDao;
	@Autowired AuditLoggingService auditLog;
	@Autowired CheckDAO checkDao;
	@Autowired UserSessionService sessionService;

	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

	public JsonObject getCheckGroupById(Integer id) throws Exception {
		CheckGroupDTO checkGroup = checkGroupDao.getCheckGroupById(id);
		JsonObjectBuilder jsonDashboardGroup =
			jsonFactory.createObjectBuilder()
				.add("id", checkGroup.getDashboardGroup().getId())
				.add("name", checkGroup.getDashboardGroup().getName())
				.add("description", checkGroup.getDashboardGroup().getDescription());
		JsonObjectBuilder jsonCheckGroup =
			jsonFactory.createObjectBuilder()
				.add("id", checkGroup.getId())
				.add("name", checkGroup.getName())
				.add("description", checkGroup.getDescription())
				.add("lastUpdateUserName", checkGroup.getLastUpdateUserName())
				.add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(checkGroup.getLastUpdateTime()))
				.add("dashboardGroup", jsonDashboardGroup);
		return jsonFactory.createObjectBuilder()
			.add("checkGroup", jsonCheckGroup).build();
	}

	public JsonObject getAllCheckGroups(String search, Integer offset) throws Exception {
		List<CheckGroupDTO> checkGroups = checkGroupDao.searchCheckGroupsForUser(search, offset);
		JsonArrayBuilder jsonCheckGroups = jsonFactory.createArrayBuilder();
		for (CheckGroupDTO checkGroup : checkGroups) {
			JsonObjectBuilder jsonDashboardGroup =
				jsonFactory.createObjectBuilder()
					.add("id", checkGroup.getDashboardGroup().getId())
					.add("name", checkGroup.getDashboardGroup().getName())
					.add("description", checkGroup.getDashboardGroup().getDescription());
			JsonObjectBuilder jsonCheckGroup =
				jsonFactory.createObjectBuilder()
					.add("id", checkGroup.getId())
					.add("name", checkGroup.getName())
					.add("description", checkGroup.getDescription())
					.add("dashboardGroup", jsonDashboardGroup);
			jsonCheckGroups.add(jsonCheckGroup);
		}
		return jsonFactory.createObjectBuilder()
			.add("checkGroups", jsonCheckGroups).build();
	}

	public JsonObject searchCheckGroups(JsonObject jsonRequest) throws Exception {
		String search = null;
		if (jsonRequest.containsKey("search")) {
			search = jsonRequest.getString("search");
		}
		List<CheckGroupDTO> checkGroups = checkGroupDao.searchCheckGroups(search);
		JsonArrayBuilder jsonCheckGroups = jsonFactory.createArrayBuilder();
		checkGroups.forEach(
			checkGroup -> {
				jsonCheckGroups.add(
					jsonFactory.createObjectBuilder()
						.add("id", checkGroup.getId())
						.add("name", checkGroup.getName())
						.add("description", checkGroup.getDescription())
				);
			}
		);
		return jsonFactory.createObjectBuilder()
			.add("checkGroups", jsonCheckGroups).build();
	}

	public void createCheckGroup(JsonObject jsonRequest) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		DashboardGroupDTO dashboardGroup = dashboardGroupDao.getDashboardGroupById(
			jsonRequest.getJsonObject("dashboardGroup").getInt("id")
		);
		CheckGroupDTO checkGroup = CheckGroupDTO.builder()
			.name(jsonRequest.getString("name"))
			.description(jsonRequest.getString("description"))
			.dashboardGroup(dashboardGroup)
			.lastUpdateUserId(user.getId()).lastUpdateTime(new Date()).build();
		checkGroupDao.createCheckGroup(checkGroup);
	}

	public void updateCheckGroup(JsonObject jsonRequest) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		CheckGroupDTO checkGroup = checkGroupDao.getCheckGroupById(jsonRequest.getInt("id"));
		DashboardGroupDTO dashboardGroup = dashboardGroupDao.getDashboardGroupById(
			jsonRequest.getJsonObject("dashboardGroup").getInt("id")
		);
		if (Objects.isNull(checkGroup)) throw new InputValidationException("Invalid Check Group given.");
		if (Objects.isNull(dashboardGroup)) throw new InputValidationException("Invalid Dashboard Group given.");
		checkGroup.setName(jsonRequest.getString("name"));
		checkGroup.setDescription(jsonRequest.getString("description"));
		checkGroup.setDashboardGroup(dashboardGroup);
		checkGroup.setLastUpdateUserId(user.getId());
		checkGroup.setLastUpdateTime(new Date());
		checkGroupDao.updateCheckGroup(checkGroup);
	}

	public void removeCheckGroup(JsonObject jsonRequest) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		CheckGroupDTO checkGroup = checkGroupDao.getCheckGroupById(jsonRequest.getInt("id"));
		if (Objects.isNull(checkGroup)) throw new InputValidationException("Check Group could not be found.");
		checkDao.removeChecksInCheckGroup(checkGroup);
		checkGroupDao.removeCheckGroup(checkGroup);
		auditLog.submit(user, "User has archived Check Group: %s", checkGroup.toString());
	}

}
