/*
 * Exposes configuration endpoints: a permission list, a permission search, an application health
 * string and a trigger that reruns application startup. Each handler passes its work to one
 * injected service or to the application bean, and returns a string body. Only the permission list
 * catches failures and turns them into a JSON error body; the others let exceptions propagate.
 * JSON request bodies arrive as text and are parsed with jakarta.json before being passed on.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.ServiceTier.ConfigurationService;
import com.renmerix.EndPointMonitor.ServiceTier.PermissionsService;
import com.renmerix.EndPointMonitor.ServiceTier.StatusService;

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
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Log4j2
public class ConfigurationController 
{

    /**
     * Application bean whose init() is reused by reinitialise to run startup again.
     */
    @Autowired
    SpringBootWebApplication application;
    
    @Autowired
    ConfigurationService configService;
    
    @Autowired
    PermissionsService permissionsService;
    
    @Autowired
    StatusService statusService;
    

    @RequestMapping(value = "/config/allPermissions.json", method = RequestMethod.GET)
    @ResponseBody
    public String getAllPermissions() {
        String result = "";

        try {
            JsonObject jsonObject = this.permissionsService.getAllPermissions();
            result =  jsonObject.toString();
        } catch (Exception ex) {
            // Any failure is logged with its stack trace and reported inside a normal response
            // body rather than thrown. This includes a null result from the service, which fails
            // on toString.
            log.error("An unexpected error occurred when attempting to fetch list of permissions. The error was: " + ex.getMessage() + ".", ex);
            result = GenericFunctions.generateJsonErrorResponse("An unexpected error occurred fetching permissions. The error was: " + ex.getMessage() + ".<br />" + GenericFunctions.getStackTraceString(ex));
        }

        return result;
    }
    
    /**
     * RequestMapping for searching for permission items.
     * @param jsonRequestString
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/searchPermissions", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String searchPermissions(@RequestBody String jsonRequestString) throws Exception {
        
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        // readObject throws if the body is not a single JSON object, so malformed input fails the
        // request before the service is called.
        JsonObject jsonRequest = jsonReader.readObject();
        return configService.searchPermissions(jsonRequest);
    }


    
    /**
     * Returns the ApplicationHealth
     * @return
     */
    @RequestMapping(value = "/health", method = RequestMethod.GET)
    @ResponseBody
    public String health() {
        return this.statusService.getApplicationHealth().toString();
    }
    
    
    /**
     * Reinitialises the application if it is not yet initialised.
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/reinitialise", method = RequestMethod.POST)
    @ResponseBody
    public String reinitialise() throws Exception {

        // Runs init only while the shared initialised flag is false. Repeated calls on a running
        // application do nothing but still report success, and an exception thrown by init
        // propagates to the caller.
        if (!ApplicationConfiguration.initialised) {
            // Reinitialise
            application.init();
        }

        return JSONConstants.jsonSuccessfulUpdate;
    }
}
