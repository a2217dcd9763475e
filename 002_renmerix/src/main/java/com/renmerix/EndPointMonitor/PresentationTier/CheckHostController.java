/*
 * Serves the /config/checkHosts endpoints by delegating each request to the injected
 * CheckHostService. Because this is a @RestController, return values go through Spring's message
 * converters. DTOs, lists and maps are serialized to JSON, while String returns are written as
 * given. Create and update bind the JSON body directly into a CheckHostDTO, whereas both search
 * handlers parse the raw body into a jakarta.json JsonObject themselves before calling the
 * service.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostService;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CheckHostController {
	
	@Autowired
	CheckHostService checkHostService;
	
	/**
	 * Reads id from the query or form parameters; a missing or non-integer id fails binding before
	 * the service is called.
	 */
	@RequestMapping(value = "/config/checkHosts/getById", 
			method = RequestMethod.GET, 
			consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
			produces = MediaType.APPLICATION_JSON_VALUE 	)
	public CheckHostDTO getCheckHostById(@RequestParam("id") Integer id) {
		return checkHostService.getCheckHostById(id); 
	}
	
	/**
	 * Spring deserializes the body into a CheckHostDTO before this method runs, and a body that
	 * cannot be mapped is rejected without reaching the service.
	 */
	@RequestMapping(
			value = "/config/checkHosts/create", 
			method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE,
			produces = MediaType.APPLICATION_JSON_VALUE
	)
	public String createCheckHost(@RequestBody CheckHostDTO checkHost) throws Exception {
		checkHostService.createCheckHost(checkHost);
		return JSONConstants.jsonSuccessfulUpdate;
	}
	
	@RequestMapping(
			value = "/config/checkHosts/update", 
			method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE,
			produces = MediaType.APPLICATION_JSON_VALUE
	)
	public String updateCheckHost(@RequestBody CheckHostDTO checkHost) throws Exception {
		checkHostService.updateCheckHost(checkHost);
		return JSONConstants.jsonSuccessfulUpdate;
	}
	
	/**
	 * Unlike check-group and host-group removal, this handler identifies the host by an id
	 * parameter rather than by a JSON body.
	 */
	@RequestMapping(
			value = "/config/checkHosts/remove", 
			method = RequestMethod.DELETE, 
			consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
			produces = MediaType.APPLICATION_JSON_VALUE
	)
	public String removeCheckHost(@RequestParam("id") Integer id) throws Exception {
		checkHostService.removeCheckHost(id);
		return JSONConstants.jsonSuccessfulUpdate;
	}
	
	@RequestMapping(value = "/config/checkHosts/search", 
			method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE, 
			produces = MediaType.APPLICATION_JSON_VALUE 	)
	public List<CheckHostDTO> searchCheckHosts(@RequestBody String requestBody) throws Exception {
		
		JsonReader jsonReader = Json.createReader(new StringReader(requestBody));
		JsonObject request = jsonReader.readObject();
		
		// The converter serializes the returned list, whereas the next handler returns the
		// toString() of its service result.
		return checkHostService.searchCheckHosts(request); 
	}
	
	@RequestMapping(value = "/config/checkHosts/hostGroups/search", 
			method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE, 
			produces = MediaType.APPLICATION_JSON_VALUE 	)
	public String searchCheckHostsWithGroups(@RequestBody String requestBody) throws Exception {
		
		JsonReader jsonReader = Json.createReader(new StringReader(requestBody));
		JsonObject request = jsonReader.readObject();
		
		return checkHostService.searchCheckHostsWithGroups(request).toString(); 
	}

	/**
	 * Takes no input; the generated key pair comes back as a map that is serialized into a JSON
	 * object of string fields.
	 */
	@GetMapping(value = "/config/checkHosts/generateKeyPair", 
			consumes = MediaType.APPLICATION_JSON_VALUE,
			produces = MediaType.APPLICATION_JSON_VALUE
			)
	public Map<String, String> generateAgentKeyPair() throws Exception {
		return checkHostService.generateAgentKeyPair();
	}
}
