/*
 * Serves the /config/hostGroups endpoints backed by CheckHostGroupService and returns String
 * bodies, which @ResponseBody writes as they are. Results from search, fetch, create and update
 * are turned into JSON by a new Jackson ObjectMapper built on each request. Removal instead
 * answers with the shared JSONConstants.jsonSuccessfulUpdate string. Input handling differs by
 * operation: search and remove parse the body into a jakarta.json JsonObject, create and update
 * pass the raw body string to the service, and fetch reads an id parameter.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostGroupService;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CheckHostGroupController {
	@Autowired
	CheckHostGroupService hostGroupService;

	@RequestMapping(value = "/config/hostGroups/search", method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE, 
			produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public String searchCheckHostGroups(@RequestBody String request) throws Exception {

		// Each call builds its own default ObjectMapper, so none of the settings on Spring's
		// configured mapper apply to these responses.
		ObjectMapper jsonMapper = new ObjectMapper();
		
		JsonReader jsonReader = Json.createReader(new StringReader(request));
		JsonObject jsonRequest = jsonReader.readObject();
		
		return jsonMapper.writeValueAsString(hostGroupService.searchHostGroups(jsonRequest));
	}

	@RequestMapping(value = "/config/hostGroups/hostGroup", method = RequestMethod.GET, 
			consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, 
			produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public String getCheckHostGroup(@RequestParam("id") Integer id) throws Exception {
		
		ObjectMapper jsonMapper = new ObjectMapper();
		
		// If the service returns null, Jackson writes the JSON literal null and the response still
		// carries status 200.
		return jsonMapper.writeValueAsString(hostGroupService.getById(id));
	}

	@RequestMapping(value = "/config/hostGroups/create",
			method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE,
			produces = MediaType.APPLICATION_JSON_VALUE
	)
	@ResponseBody
	public String createCheckHostGroup(@RequestBody String request) throws Exception {
		ObjectMapper jsonMapper = new ObjectMapper();
		// The body reaches the service unparsed, so any JSON validation for create happens there
		// rather than here.
		return jsonMapper.writeValueAsString(hostGroupService.create(request));
	}

	@RequestMapping(value = "/config/hostGroups/update", 
			method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE,
			produces = MediaType.APPLICATION_JSON_VALUE
	)
	@ResponseBody
	public String updateCheckHostGroup(@RequestBody String request) throws Exception {
		ObjectMapper jsonMapper = new ObjectMapper();
		return jsonMapper.writeValueAsString(hostGroupService.update(request));
	}

	@RequestMapping(value = "/config/hostGroups/remove", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE,
			produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public String removeCheckHostGroup(@RequestBody String request) throws Exception {
		JsonReader jsonReader = Json.createReader(new StringReader(request));
		JsonObject jsonRequest = jsonReader.readObject();
		// The JsonObject, not an id parameter, carries what identifies the group to remove.
		hostGroupService.remove(jsonRequest);
		
		return JSONConstants.jsonSuccessfulUpdate;
	}
}
