package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.Objects.LoginResponse;
import com.renmerix.EndPointMonitor.CommonTier.Objects.SessionStatus;
import com.renmerix.EndPointMonitor.ServiceTier.LoginService;
import com.renmerix.EndPointMonitor.ServiceTier.UserSessionService;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;

import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LoginController 
{

    @Autowired
    LoginService loginService;
    
    @Autowired
    UserSessionService sessionService;
    
    /**
     * Handles the login request, returning either an auth token or an error.
     * @param jsonString
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/login", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public LoginResponse login(@RequestBody String jsonString) throws Exception {
        // Starts as null but is always assigned from the service before return. Parsing or service
        // failures propagate as exceptions instead.
        LoginResponse loginResponse = null;

        // Convert the string to a Json Object...
        Reader strReader = new StringReader(jsonString);
        JsonReader jsonReader = Json.createReader(strReader);
        // A body that is not a single JSON object makes readObject throw before LoginService is
        // called.
        JsonObject loginRequest = jsonReader.readObject();

        loginResponse = this.loginService.login(loginRequest);

        return loginResponse;
    }


    
    /**
     * Handles the login request from Google, returning either an auth token or an error.
     * @param jsonString
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/login/google", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public LoginResponse googleLogin(@RequestBody String jsonString) throws Exception {
        LoginResponse loginResponse = null;

        // Convert the string to a Json Object...
        Reader strReader = new StringReader(jsonString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject loginRequest = jsonReader.readObject();

        // Parsing matches the plain login. Only the service method differs, so the expected fields
        // are decided by LoginService.googleLogin.
        loginResponse = this.loginService.googleLogin(loginRequest);

        return loginResponse;
    }
    
    
    
    /**
     * Handles the login request from Keycloak SSO, using the keycloak client ID and a token to return an auth token or an error.
     * @param id
     * @param token
     * @param mfaCode
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/login/keycloak/{id}", method = RequestMethod.POST, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public LoginResponse keycloakLogin(@PathVariable("id") Integer id,
                                       @RequestParam("token") String token,
                                       @RequestParam(value = "mfaCode", required = false) Integer mfaCode) throws Exception {
        // Unlike the JSON logins, this takes form fields. token is required, while mfaCode is
        // optional and reaches the service as null when absent.
        LoginResponse loginResponse = null;

        loginResponse = this.loginService.keycloakLogin(id, token, mfaCode);

        return loginResponse;
    }
    

    
    /**
     * Returns the SessionStatus of the current session.
     * @return
     */
    @RequestMapping(value = "/login/status", method = RequestMethod.GET)
    public SessionStatus sessionStatus() {
        // Session state comes from the service alone; nothing from the request is read here.
        return this.loginService.sessionStatus();
    }

    /**
     * Handles the logout request for the current session of the user.
     * @param httpRequest
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/logout", method = RequestMethod.POST, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public Map<String, String> logout(HttpServletRequest httpRequest) throws Exception {
        // The service logoff runs first, then the HTTP session is invalidated, and the map from
        // logoff becomes the response. getSession() returns the current session or creates one, so
        // invalidate() always has a session to act on.
        Map<String, String> config = this.sessionService.logoff();

        // In addition to logout, also invalidate the HTTP session.
        httpRequest.getSession().invalidate();
        
        return config;
    }

    
    /**
     * Handles the setPassword request to change the users existing password.
     * @param jsonString contains a JSON request to update the users password.
     * @return 
     * @throws Exception 
     */
    @RequestMapping(value = "/login/setPassword", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public LoginResponse setPassword(@RequestBody String jsonString) throws Exception {
        LoginResponse loginResponse = null;

        // Convert the string to a Json Object...
        Reader strReader = new StringReader(jsonString);
        JsonReader jsonReader = Json.createReader(strReader);
        JsonObject request = jsonReader.readObject();

        // The password change request is taken from the JSON body, and the service's LoginResponse
        // reports the outcome.
        loginResponse = this.loginService.changePassword(request);

        return loginResponse;
    }


}
