/*
 * Exposes check-group configuration over HTTP under /config/checkGroups, and every handler
 * delegates to the injected CheckGroupService. Each handler returns a String that @ResponseBody
 * writes straight into the response body. The read handlers take query parameters and return the
 * toString() of the service result. Create, update, remove and search instead take a raw JSON
 * body, parse it into a jakarta.json JsonObject and pass that object on. The mutating handlers
 * return the shared JSONConstants.jsonSuccessfulUpdate string once the service call returns, so
 * any exception from parsing or from the service reaches Spring and that reply is never sent.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.ServiceTier.CheckGroupService;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Log4j2
public class CheckGroupController {
	
	/**
	 * Spring injects this field, and the handlers keep no other state, so one controller instance
	 * can serve concurrent requests.
	 */
	@Autowired
	CheckGroupService checkGroupService;
	
	/**
	 * offset is required, so a request without it fails binding before this method runs; search
	 * falls back to the empty string when it is absent.
	 */
	@ResponseBody
	@RequestMapping(value = "/config/checkGroups/searchAll", 
			method = RequestMethod.GET, 
			consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, 
			produces = MediaType.APPLICATION_JSON_VALUE 
			)
	public String getAllCheckGroups(@RequestParam("offset") Integer offset,
			@RequestParam(name = "search", required = false, defaultValue = "") String search) throws Exception {
		
		// The service takes search first and offset second, the reverse of this method's parameter
		// order.
		return checkGroupService.getAllCheckGroups(search, offset).toString();
	}
	
	/**
	 * Unlike searchAll, this mapping has no produces attribute, so the response content type is
	 * not pinned to JSON.
	 */
	@ResponseBody
	@RequestMapping(value = "/config/checkGroups/getById", 
			method = RequestMethod.GET, 
			consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE 
			)
	public String getCheckGroupById(@RequestParam("id") Integer id) throws Exception {
		// The body is whatever the returned object's toString() yields, so that type must render
		// the JSON clients expect.
		return checkGroupService.getCheckGroupById(id).toString();
	}
	
	@ResponseBody
	@RequestMapping(value = "/config/checkGroups/create", 
			method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE )
	public String addCheckGroup(@RequestBody String jsonRequestString) throws Exception {
	// readObject throws JsonParsingException on malformed JSON or on a body that is not a JSON
	// object, so the service call below is skipped for such input.
	JsonReader jsonReader = Json.createReader(new StringReader(jsonRequestString));
		JsonObject jsonRequest = jsonReader.readObject();
		
		checkGroupService.createCheckGroup(jsonRequest);
		
		return JSONConstants.jsonSuccessfulUpdate;	
	}
	
	@ResponseBody
	@RequestMapping(value = "/config/checkGroups/update", 
			method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE )
	public String updateAppCheckGroup(@RequestBody String jsonRequestString) throws Exception {
		JsonReader jsonReader = Json.createReader(new StringReader(jsonRequestString));
		JsonObject jsonRequest = jsonReader.readObject();
		
		checkGroupService.updateCheckGroup(jsonRequest);
		
		return JSONConstants.jsonSuccessfulUpdate;	
	}
	
	@ResponseBody
	@RequestMapping(value = "/config/checkGroups/remove", 
			method = RequestMethod.DELETE, 
			consumes = MediaType.APPLICATION_JSON_VALUE, 
			produces = MediaType.APPLICATION_JSON_VALUE )
	public String removeServerCheckGroup(@RequestBody String jsonRequestString) throws Exception {
		JsonReader jsonReader = Json.createReader(new StringReader(jsonRequestString));
		JsonObject jsonRequest = jsonReader.readObject();
		// The group to remove is identified by fields inside the JSON body, not by an id
		// parameter.
		checkGroupService.removeCheckGroup(jsonRequest);
		
	    
	    return JSONConstants.jsonSuccessfulUpdate;
	}
	
	@ResponseBody
	@RequestMapping(value = "/config/checkGroups/search", 
			method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE, 
			produces = MediaType.APPLICATION_JSON_VALUE )
	public String searchCheckGroups(@RequestBody String jsonRequestString) throws Exception {
		
		JsonReader jsonReader = Json.createReader(new StringReader(jsonRequestString));
		JsonObject jsonRequest = jsonReader.readObject();
		return checkGroupService.searchCheckGroups(jsonRequest).toString();
		
	}

}
