package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.ServiceTier.MaintenancePeriodService;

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
public class MaintenancePeriodController 
{
    @Autowired
    MaintenancePeriodService maintenanceService;

    
    /**
     * Controller for loading all MaintenancePeriod records.
     * @param search
     * @param offset  
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/allMaintenancePeriods.json", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
     public String getAllMaintenancePeriods(@RequestParam(value="offset", defaultValue = "0") Integer offset,
                                            @RequestParam(value="search", defaultValue = "") String search) throws Exception {
        // offset defaults to 0 and search to the empty string, so the service always receives
        // non-null values here. This differs from the dashboard group listing, where offset is
        // required.
        JsonObject jsonData = this.maintenanceService.getAllScheduledMaintenancePeriods(search, offset);
        return jsonData.toString();
     }

     
    /**
     * RequestMapping for loading all information for a MaintenancePeriod and returning it in JSON format, using the id number passed in.
     * @param id
     * @return a JSON representation of the MaintenancePeriod.
     * @throws Exception 
     */
    @RequestMapping(value = "/config/getMaintenancePeriodById.json", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @ResponseBody
    public String getMaintenancePeriodById(@RequestParam("id") Integer id) throws Exception {
        // id is required, and Spring rejects a request without an integer id before this runs.
        JsonObject jsonObject = this.maintenanceService.getMaintenancePeriodById(id);
        return jsonObject.toString();
    }

    
    /**
     * RequestMapping for creating MaintenancePeriod records, using a JSON page request.
     * @param jsonRequestString JSON String representation of the JSON data used to create a maintenance record.
     * @return 
     * @throws Exception 
     */
    @RequestMapping(value = "/config/createMaintenancePeriod", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String createMaintenancePeriod(@RequestBody String jsonRequestString) throws Exception {
        // The raw body is parsed here. Anything other than a single JSON object makes readObject
        // throw, and the service is not called.
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject jsonRequest = jsonReader.readObject();
        this.maintenanceService.createScheduledMaintenancePeriod(jsonRequest);
        // The fixed success JSON is returned regardless of content. Failures surface only as
        // exceptions.
        return JSONConstants.jsonSuccessfulUpdate;
    }

    
    /**
     * RequestMapping for updating MaintenancePeriod records using a JSON page request.
     * @param jsonRequestString JSON String representation of the JSON data used to update a maintenance record.
     * @return 
     * @throws Exception 
     */
    @RequestMapping(value = "/config/updateMaintenancePeriod", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String updateMaintenancePeriod(@RequestBody String jsonRequestString) throws Exception {
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject jsonRequest = jsonReader.readObject();
        this.maintenanceService.updateScheduledMaintenancePeriod(jsonRequest);
        return JSONConstants.jsonSuccessfulUpdate;
    }


    
    /**
     * Controller for removing MaintenancePeriod records.
     * @param jsonRequestString JSON String representation of the JSON data used to remove a maintenance period record.
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/removeMaintenancePeriod", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String removeMaintenancePeriod(@RequestBody String jsonRequestString) throws Exception {
        // Removal is a DELETE carrying a JSON body, so the record is identified by fields in the
        // body rather than by a query parameter.
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject jsonRequest = jsonReader.readObject();
        this.maintenanceService.removeMaintenancePeriod(jsonRequest);
        return JSONConstants.jsonSuccessfulUpdate;
    }
}
