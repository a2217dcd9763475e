package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.ServiceTier.DashboardGroupService;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.Reader;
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
public class DashboardGroupController 
{
    @Autowired
    DashboardGroupService dashboardGroupService;

    
    /**
     * Controller for loading all DashboardGroup records.
     * @param search
     * @param offset  
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/dashboardGroups/searchAll", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
     public String getAllDashboardGroups(@RequestParam(value="offset", required = true) Integer offset,
                                         @RequestParam(value="search", defaultValue = "") String search) throws Exception {
        // offset is required, so Spring rejects a request without it before this runs, while
        // search defaults to the empty string. The service takes search before offset.
        JsonObject jsonData = this.dashboardGroupService.getAllDashboardGroups(search, offset);
        return jsonData.toString();
     }

    
    /**
     * RequestMapping for loading all information for a DashboardGroup and returning it in JSON format, using the id number passed in.
     * @param id
     * @return a JSON representation of the DashboardGroup.
     * @throws Exception 
     */
    @RequestMapping(value = "/config/dashboardGroups/getById", method = RequestMethod.GET)
    @ResponseBody
    public String getDashboardGroupById(@RequestParam("id") Integer id) throws Exception {
        // A missing or non-integer id is rejected by Spring before this method runs, so the
        // service never receives null from here.
        JsonObject jsonObject = this.dashboardGroupService.getDashboardGroupById(id);
        return jsonObject.toString();
    }

    
    /**
     * RequestMapping for creating DashboardGroup records, using a JSON page request.
     * @param jsonRequestString a stringified JSON request describing the DashboardGroup to create.
     * @return 
     * @throws Exception 
     */
    @RequestMapping(value = "/config/dashboardGroups/create", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String createDashboardGroup(@RequestBody String jsonRequestString) throws Exception {
        // The body is read as a raw string and parsed here. Anything other than a single JSON
        // object makes readObject throw, and the service is not called.
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject jsonRequest = jsonReader.readObject();
        this.dashboardGroupService.createDashboardGroup(jsonRequest);
        // The fixed success JSON is returned whatever the service did. Failures are signalled only
        // by an exception.
        return JSONConstants.jsonSuccessfulUpdate;
    }

    
    /**
     * RequestMapping for updating DashboardGroup records using a JSON page request.
     * @param jsonRequestString a stringified JSON request describing the DashboardGroup to update.
     * @return 
     * @throws Exception 
     */
    @RequestMapping(value = "/config/dashboardGroups/update", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String updateDashboardGroup(@RequestBody String jsonRequestString) throws Exception {
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject jsonRequest = jsonReader.readObject();
        this.dashboardGroupService.updateDashboardGroup(jsonRequest);
        return JSONConstants.jsonSuccessfulUpdate;
    }


    /**
     * Controller for removing DashboardGroup records.
     * @param jsonRequestString
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/dashboardGroups/remove", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String removeDashboardGroup(@RequestBody String jsonRequestString) throws Exception {
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject jsonRequest = jsonReader.readObject();
        // Removal is a DELETE carrying a JSON body, so the group is identified by fields in the
        // body rather than by a query parameter.
        this.dashboardGroupService.removeDashboardGroup(jsonRequest);
        return JSONConstants.jsonSuccessfulUpdate;
    }

    
    /**
     * RequestMapping for searching for DashboardGroup records.
     * @param jsonRequestString
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/dashboardGroups/search", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String searchDashboardGroups(@RequestBody String jsonRequestString) throws Exception {
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject jsonRequest = jsonReader.readObject();
        // Unlike create, update and remove, search returns the service's result object as the
        // response.
        JsonObject jsonObject = this.dashboardGroupService.searchDashboardGroups(jsonRequest);
        return jsonObject.toString();
    }
}
