/*
 * Lists every permission as a JSON object of the form {"permissions":[{id,name,description},...]},
 * using one shared builder factory.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PermissionsService
{
	private static final Logger log = LogManager.getLogger(PermissionsService.class);

	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
	
	@Autowired
	PermissionsDAO permissionsDao;

	/**
	 * An empty DAO list produces an empty "permissions" array, not an error.
	 */
	public JsonObject getAllPermissions() throws Exception
	{
		List<PermissionDTO> permissions = permissionsDao.getAllPermissions();
		JsonArrayBuilder jsonPermissions = jsonFactory.createArrayBuilder();
		for(PermissionDTO permission : permissions)
		{
			// The id is narrowed to int for JSON, and name and description must be non-null for
			// add to accept them.
			JsonObjectBuilder jsonPermission = jsonFactory.createObjectBuilder()
					.add("id", permission.getId().intValue())
					.add("name", permission.getName())
					.add("description", permission.getDescription());
			jsonPermissions.add(jsonPermission);
		}
		return jsonFactory.createObjectBuilder().add("permissions", jsonPermissions).build();
	}

}
