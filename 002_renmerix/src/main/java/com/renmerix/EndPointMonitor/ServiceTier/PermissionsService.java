/*
 * Lists every permission record as JSON of the form
 * {"permissions":[{"id":..,"name":..,"description":..}, ...]}. It uses one Jakarta JSON builder
 * factory held by the component.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.PermissionsDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class PermissionsService {
	
	/**
	 * A null configuration map gives a factory with default settings. It is created once per
	 * component and reused on each call.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
	
	@Autowired
	PermissionsDAO permissionsDao;

	public JsonObject getAllPermissions() throws Exception {
		
		List<PermissionDTO> permissions = permissionsDao.getAll();
		JsonArrayBuilder jsonPermissions = jsonFactory.createArrayBuilder();
		
		for (PermissionDTO permission : permissions) {
			JsonObjectBuilder jsonPermission = jsonFactory.createObjectBuilder()
					.add("id", permission.getId())
					.add("name", permission.getName())
					.add("description", permission.getDescription());
			jsonPermissions.add(jsonPermission);
		}
		
		// With no permissions stored, the result is {"permissions":[]}.
		return jsonFactory.createObjectBuilder().add("permissions", jsonPermissions).build();
	}

}
