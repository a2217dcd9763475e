package com.renmerix.EndPointMonitor.ServiceTier;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;

import jakarta.json.JsonObject;

import java.util.List;
import java.util.Objects;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckHostGroupService {
	private static final @Generated Logger log = LogManager.getLogger(CheckHostGroupService.class);

	@Autowired AuditLoggingService auditLog;
	@Autowired CheckHostDAO checkHostDao;
	@Autowired CheckHostGroupDAO checkHostGroupDao;
	@Autowired UserSessionService sessionService;

	public List<CheckHostGroupDTO> searchHostGroups(JsonObject search) throws Exception {
		return checkHostGroupDao.searchCheckHostGroups(search.getString("search", ""),
			search.getInt("offset", 0));
	}

	public CheckHostGroupDTO getById(Integer id) throws Exception {
		CheckHostGroupDTO hostGroup = checkHostGroupDao.getById(id);
		if (Objects.isNull(hostGroup)) throw new NotFoundException("Check Host Group by id %s not found.", id);
		return hostGroup;
	}

	public CheckHostGroupDTO create(String request) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		ObjectMapper jsonMapper = new ObjectMapper();
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		CheckHostGroupDTO hostGroup =
				jsonMapper.readValue(request, CheckHostGroupDTO.class);
		hostGroup.setLastUpdate(user);
		checkHostGroupDao.create(hostGroup);
		auditLog.submit("The following Check Host Group was created: %s", hostGroup);
		return hostGroup;
	}

	public CheckHostGroupDTO update(String request) throws Exception {
		UserDTO user = sessionService.getCurrentUser();
		ObjectMapper jsonMapper = new ObjectMapper();
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		CheckHostGroupDTO hostGroup =
				jsonMapper.readValue(request, CheckHostGroupDTO.class);
		hostGroup.setLastUpdate(user);
		if (Objects.isNull(checkHostGroupDao.getById(hostGroup.getId())))
			throw new NotFoundException("Check Host Group by id %s not found.", hostGroup.getId());
		checkHostGroupDao.update(hostGroup);
		auditLog.submit("The following check Host Group was updated: %s", hostGroup);
		return hostGroup;
	}

	public void remove(JsonObject jsonRequest) throws Exception {
		CheckHostGroupDTO hostGroup = checkHostGroupDao.getById(jsonRequest.getInt("id"));
		if (Objects.isNull(hostGroup)) throw new NotFoundException("Check Host Group by id %s not found",
			jsonRequest.getInt("id"));
		checkHostGroupDao.remove(hostGroup);
		auditLog.submit("The following Check Host Group was deleted: %s", hostGroup);
	}

}
