package com.renmerix.EndPointMonitor.PresentationTier;

import static com.renmerix.EndPointMonitor.CommonTier.JSONConstants.jsonSuccessfulUpdate;

import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;
import com.renmerix.EndPointMonitor.ServiceTier.UserGroupService;
import com.renmerix.EndPointMonitor.ServiceTier.UserManagementService;
import com.renmerix.EndPointMonitor.ServiceTier.UserSessionService;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The controller used to manage the browser AJAX requests for the User Management tab.
 */
@RestController
@Log4j2
public class UserManagementController {
    
    // Autowired services, etc. from Spring
    @Autowired UserSessionService sessionService;
    @Autowired UserManagementService userManagementService;
    @Autowired UserGroupService userGroupService;

    /**
     * Used by the browser to fetch a single user object.
     */
    @RequestMapping(value="/config/users/getById", method=RequestMethod.GET, consumes=MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public UserDTO getUserById(@RequestParam("id") Integer id) {
        // The id is bound from the request parameters. If it is missing or not an integer, binding
        // fails with a client error before the service is called.
        return userManagementService.getUserById(id);
    }
    
    /**
     * Used by the browser to fetch user objects matching a search string.
     */
    @RequestMapping(value="/config/users/search", method=RequestMethod.POST, consumes=MediaType.APPLICATION_JSON_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public List<UserDTO> searchUsers(@RequestBody String requestBody) {
        // readObject() throws if the body is not a single JSON object. Malformed input therefore
        // fails here, and the service never sees it.
        JsonObject request = Json.createReader(new StringReader(requestBody)).readObject();
        return userManagementService.search(request);
    }

    /**
     * Used by the browser to add a user.
     */
    @RequestMapping(value="/config/users/create", method=RequestMethod.PUT, consumes=MediaType.APPLICATION_JSON_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public String createUser(@RequestBody UserDTO user) throws Exception {
        // The fixed success JSON is returned only if the service returns normally. Any exception
        // propagates to Spring's error handling instead.
        userManagementService.createUser(user);
        return jsonSuccessfulUpdate;
    }
    
    /**
     * Used by the browser to update a user.
     */
    @RequestMapping(value="/config/users/update", method=RequestMethod.POST, consumes=MediaType.APPLICATION_JSON_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public String updateUser(@RequestBody UserDTO user) throws Exception {
        // Updates use POST while creates use PUT, so the browser must send the matching verb for
        // each path.
        userManagementService.updateUser(user);
        return jsonSuccessfulUpdate;
    }
    
    /**
     * Used by the browser to remove a user.
     */
    @RequestMapping(value="/config/users/remove", method=RequestMethod.DELETE, consumes=MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public String deleteUser(@RequestParam("id") Integer id) throws Exception {
        // Deletion uses the DELETE verb with the id as a request parameter rather than in a JSON
        // body.
        userManagementService.deleteUser(id);
        return jsonSuccessfulUpdate;
    }
    
    /**
     * Used by the browser to add/update a user's MFA key. 
     */
    @RequestMapping(value = "/config/users/mfa/update", method = RequestMethod.PUT, consumes=MediaType.APPLICATION_JSON_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public String registerMFAKey(@RequestBody String requestBody) throws Exception {
        // The MFA request is passed to the service as a parsed JsonObject. Field extraction and
        // validation happen there.
        JsonObject request = Json.createReader(new StringReader(requestBody)).readObject();
        userManagementService.updateUserMFAKey(request);        
        return jsonSuccessfulUpdate;
    }
    
    /**
     * Used by the browser to clear the MFA key for a single user. 
     */
    @RequestMapping(value = "/config/users/mfa/clear", method = RequestMethod.POST, consumes=MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public String clearMfaKey(@RequestParam("id") Integer id) throws Exception {
        // Clearing MFA is a form-encoded POST keyed only by user id.
        userManagementService.clearUserMFAKey(id);      
        return jsonSuccessfulUpdate;
    }
    
    /***** User Groups *****/

    /**
     * Used by the browser to fetch a single user group object.
     */
    @RequestMapping(value="/config/groups/getById", method=RequestMethod.GET, consumes=MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public UserGroupDTO getUserGroupById(@RequestParam("id") Integer id) throws Exception {
        return userGroupService.getUserGroupById(id);
    }

    /**
     * Used by the browser to fetch user group objects matching a search string.
     */
    @RequestMapping(value = "/config/groups/search", method=RequestMethod.POST, consumes=MediaType.APPLICATION_JSON_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public List<UserGroupDTO> searchUserGroups(@RequestBody String requestBody) throws Exception {
        JsonObject request = Json.createReader(new StringReader(requestBody)).readObject();
        return userGroupService.searchUserGroups(request);        
    }

    /**
     * Used by the browser to add a user group.
     */
    @RequestMapping(value="/config/groups/add", method=RequestMethod.PUT, consumes=MediaType.APPLICATION_JSON_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public String createUserGroup(@RequestBody UserGroupDTO group) {
        // The group methods declare no checked exceptions, so these handlers need no throws
        // clause.
        userGroupService.addUserGroup(group);
        return jsonSuccessfulUpdate;
    }
    
    /**
     * Used by the browser to update a user group.
     */
    @RequestMapping(value="/config/groups/update", method=RequestMethod.POST, consumes=MediaType.APPLICATION_JSON_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public String updateUserGroup(@RequestBody UserGroupDTO group) {
        userGroupService.updateUserGroup(group);
        return jsonSuccessfulUpdate;
    }

    /**
     * Used by the browser to remove a user group.
     */
    @RequestMapping(value="/config/groups/remove", method=RequestMethod.DELETE, consumes=MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public String removeUserGroup(@RequestParam("id") Integer id) {
        userGroupService.removeUserGroup(id);
        return jsonSuccessfulUpdate;
    }
    
    /**
     * Generates a new MFA key for the user, used to set up Multi-Factor Authentication.
     */
    @RequestMapping(value = "/config/users/mfa/generate", method = RequestMethod.GET, consumes=MediaType.APPLICATION_JSON_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public String generateNewUserMFAKey() throws Exception {
        // The returned object's toString() is sent as the response body, which is declared as
        // JSON.
        return userManagementService.generateUserMFAKey().toString();
    }
    
    /**
     * Processing for the AJAX request to update User Settings.
     */
    @RequestMapping(value = "/userManagement/updateSettings", method = RequestMethod.POST, consumes=MediaType.APPLICATION_JSON_VALUE, produces=MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody String saveUserSettings(@RequestBody String jsonRequestString) throws Exception {
        // @ResponseBody repeats what @RestController already applies to every handler here.
        JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
        userManagementService.saveUserSettings(jsonRequest);        
        return jsonSuccessfulUpdate;
    }
}
