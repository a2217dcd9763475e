/*
 * Provides the configuration API for authentication services: lookup by id, search, create,
 * update, remove, fetching a basic configuration, and the settings used to start a Keycloak login.
 * Each handler does at most light request unpacking and then delegates to the authentication
 * configuration service. As a REST controller its return values are written straight to the
 * response, with DTOs, lists and maps serialised as JSON. Write operations return a shared success
 * constant once the service call completes, and nothing here catches errors, so a thrown exception
 * is the only failure signal.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;
import com.renmerix.EndPointMonitor.ServiceTier.AuthenticationConfigurationService;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController
public class AuthenticationServiceController
{
   @Autowired
   AuthenticationConfigurationService authConfig;
   
   @RequestMapping(value = "/config/auth/getById", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public AuthenticationServiceDTO getAuthenticationServiceById(@RequestParam Integer id) throws Exception
   {
      return authConfig.getAuthenticationServiceById(id);
   }
  
   /**
    * Search criteria arrive as a raw JSON string and are parsed into a JsonObject, so the service
    * receives the whole object and decides which fields matter; a body that is not a JSON object
    * fails at readObject.
    */
   @RequestMapping(value = "/config/auth/search", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public List<AuthenticationServiceDTO> searchAuthenticationServices(@RequestBody String requestBody)
   {
      JsonObject request = Json.createReader(new StringReader(requestBody)).readObject();
      return authConfig.searchAuthenticationServices(request);
   }
   
   /**
    * Create is mapped to PUT while update is mapped to POST; in both, Spring binds the body
    * directly to the DTO, so field mapping follows the DTO's properties.
    */
   @RequestMapping(value = "/config/auth/create", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public String createAuthenticationService(@RequestBody AuthenticationServiceDTO authService) throws Exception
   {
      authConfig.createAuthenticationService(authService);
      return JSONConstants.jsonSuccessfulUpdate;
   }
   
   @RequestMapping(value = "/config/auth/update", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public String updateAuthenticationService(@RequestBody AuthenticationServiceDTO authService) throws Exception
   {
      authConfig.updateAuthenticationService(authService);
      return JSONConstants.jsonSuccessfulUpdate;
   }
   
   @RequestMapping(value = "/config/auth/remove", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public String removeAuthenticationService(@RequestBody String requestBody)
   {
      JsonObject request = Json.createReader(new StringReader(requestBody)).readObject();
      // getInt throws if "id" is absent or not a number, so a body such as {"id": 7} is needed to
      // reach the service.
      authConfig.removeAuthenticationService(request.getInt("id"));
      return JSONConstants.jsonSuccessfulUpdate;
   }
  
   @RequestMapping(value = "/config/authService/basicConfig", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public String getBasicConfig(@RequestParam("id") Integer id) throws Exception
   {
      // The basic configuration is returned as its toString text, not as a bound object.
      return authConfig.getBasicConfigById(id).toString();
   }
   
   @RequestMapping(value = "/config/auth/keycloak/init/{id}", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public Map<String, String> initKeycloakLogin(@PathVariable("id") Integer id)
   {
      // The id comes from the URL path, e.g. /config/auth/keycloak/init/3 passes 3, and the
      // returned map is written as a JSON object.
      return authConfig.getKeycloakInitConfiguration(id);
   }
}
