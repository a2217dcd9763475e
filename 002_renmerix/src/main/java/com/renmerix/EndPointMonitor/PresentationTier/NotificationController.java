/*
 * Serves the notification configuration endpoints under /config/notifications: lookup by id,
 * search, create, update and remove. Results are serialized with a new Jackson ObjectMapper on
 * each request. Incoming bodies are either parsed into a jakarta.json JsonObject or passed to the
 * service as raw text, depending on the endpoint. Update and remove discard any service result and
 * answer with the shared success constant, and exceptions are not caught here.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.ServiceTier.NotificationService;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.Reader;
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
public class NotificationController 
{

    @Autowired
    NotificationService notificationService;

    
    
    /**
     * Controller for loading a notification
     * @param id
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/notifications/getById", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public String getNotificationById(@RequestParam("id") Long id) throws Exception {
        // Create the mapper used to translate the notification to JSON, wrapped in its root name.
        ObjectMapper jsonMapper = new ObjectMapper();
        // With root wrapping on, the output is an object with one key, the root name Jackson
        // derives for the returned type (by default its simple class name), around the
        // notification's fields. The other endpoints here write values unwrapped, so clients must
        // unwrap only this one.
        jsonMapper.configure(SerializationFeature.WRAP_ROOT_VALUE, true);
        return jsonMapper.writeValueAsString(this.notificationService.getNotificationById(id));
    }
    
    
    /**
     * Controller for searching on notifications
     * @param jsonRequestString
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/notifications/search", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String searchNotifications(@RequestBody String jsonRequestString) throws Exception {
        // Unlike getNotificationById, this mapper keeps default settings, so the search result is
        // written without a root wrapper.
        ObjectMapper jsonMapper = new ObjectMapper();
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        // Fails the request if the body is not a JSON object, before the service is reached.
        JsonObject jsonRequest = jsonReader.readObject();
        return jsonMapper.writeValueAsString(this.notificationService.searchNotifications(jsonRequest));
    }
    
    /**
     * Controller for creating a notification.
     * @param jsonRequestString
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/notifications/create", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String createNotification(@RequestBody String jsonRequestString) throws Exception {
        ObjectMapper jsonMapper = new ObjectMapper();
        // The raw body string goes to the service unparsed, so any checking of its format happens
        // there. Whatever the service returns is serialized as the response.
        return jsonMapper.writeValueAsString( this.notificationService.createNotification(jsonRequestString) );
    }
    
    /**
     * Controller for updating a notification.
     * @param jsonRequestString
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/notifications/update", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String updateNotification(@RequestBody String jsonRequestString) throws Exception {
        // Also passes the unparsed body. The service's return, if any, is ignored and a fixed
        // success body is sent instead.
        this.notificationService.updateNotification(jsonRequestString);
        return JSONConstants.jsonSuccessfulUpdate;
    }
    
    
        /**
     * Controller for removing a Notification.
     * @param jsonRequestString
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/config/notifications/remove", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
     @ResponseBody
    public String removeNotification(@RequestBody String jsonRequestString) throws Exception {
        Reader strReader = new StringReader(jsonRequestString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject jsonRequest = jsonReader.readObject();
        // Removal takes the parsed object, and a service exception propagates instead of the
        // success body.
        this.notificationService.removeNotification(jsonRequest);
        return JSONConstants.jsonSuccessfulUpdate;
    }
}
