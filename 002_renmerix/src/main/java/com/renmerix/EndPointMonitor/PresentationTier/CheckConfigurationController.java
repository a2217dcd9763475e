/*
 * Exposes the check configuration operations over HTTP: listing, fetching, creating, updating and
 * removing checks, setting their enabled and maintenance override flags, queueing a check to run
 * now, managing shared web and Android journey steps, converting steps into shared ones, searching
 * check types, and importing or exporting a check as a JSON file. Most write handlers parse the
 * request body into a JsonObject and pass the whole object to the check configuration service,
 * which reads the fields it needs. Read handlers return the service result's toString form as the
 * body, and most write handlers return a shared success constant once the service call returns. No
 * handler catches exceptions, so malformed JSON or a service failure propagates out of the method.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import static com.renmerix.EndPointMonitor.CommonTier.Enumerators.RequestAction.CREATE;
import static com.renmerix.EndPointMonitor.CommonTier.Enumerators.RequestAction.UPDATE;
import static com.renmerix.EndPointMonitor.CommonTier.JSONConstants.jsonSuccessfulUpdate;

import com.renmerix.EndPointMonitor.ServiceTier.CheckConfigurationService;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Log4j2
public class CheckConfigurationController
{
   /**
    * Injected service that does all the work; the controller holds no other state.
    */
   @Autowired
   CheckConfigurationService checkConfigService;
      
   /**
    * Both parameters are optional, so a bare request lists from offset 0 with an empty search
    * string; the service call takes search first and offset second, the reverse of the parameter
    * order.
    */
   @RequestMapping(value = "/config/allChecks.json", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String getAllChecks(@RequestParam(name = "offset", defaultValue = "0") Integer offset, @RequestParam(name = "search", defaultValue = "") String search) throws Exception
   {
      return checkConfigService.getBasicCheckDetails(search, offset).toString();
   }
   
   /**
    * The id is required, and a missing or non-numeric id is rejected by Spring before the service
    * is called.
    */
   @RequestMapping(value = "/config/getCheckById.json", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
   public @ResponseBody String getCheckById(@RequestParam("id") Integer id) throws Exception
   {
      return checkConfigService.getCheckById(id).toString();
   }
   
   /**
    * The whole parsed body is passed on, so the fields this request needs are defined by the
    * service.
    */
   @RequestMapping(value = "/config/setCheckGroupChecksEnabledState", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String setCheckGroupChecksEnabledState(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();      
      checkConfigService.setCheckGroupChecksEnabledFlag(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   /**
    * Unlike update, create returns the service's result instead of the fixed success constant, so
    * the response carries whatever the service produces for the new check.
    */
   @RequestMapping(value = "/config/createCheck", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String createCheck(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      return checkConfigService.createCheck(jsonRequest).toString();
   }
   
   @RequestMapping(value = "/config/updateCheck", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String updateCheck(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.updateCheck(jsonRequest);
      return jsonSuccessfulUpdate;
   }   
   
   /**
    * Removal is a DELETE carrying a JSON body; the body is required by default, so an empty body
    * is rejected before the service is reached.
    */
   @RequestMapping(value = "/config/removeCheck", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String removeCheck(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.removeCheck(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   @RequestMapping(value = "/config/setCheckEnabledStatus", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String toggleCheckEnabled(@RequestBody String jsonStringRequest) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonStringRequest)).readObject();
      checkConfigService.setEnabledFlag(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   /**
    * Maintenance override is set at two levels: this handler targets a single check, while the
    * next one applies it by check group; both forward the full body.
    */
   @RequestMapping(value = "/config/setCheckMaintenanceOverrideFlag", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String setCheckMaintenanceOverrideFlag(@RequestBody String jsonStringRequest) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonStringRequest)).readObject();
      checkConfigService.setCheckMaintenanceOverrideFlag(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   @RequestMapping(value = "/config/setCheckGroupMaintenanceOverride", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String setCheckGroupMaintenanceOverride(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.setMaintenanceOverrideByCheckGroup(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   /**
    * Running now only adds the check to the service's priority queue, so the success reply means
    * the check was queued, not that it has run.
    */
   @RequestMapping(value = "/config/check/runNow", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String runCheckNow(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.addCheckToPriorityQueue(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   @RequestMapping(value = "/config/searchChecks", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String searchChecks(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      // Search criteria come in a POST body rather than query parameters, and the result is
      // serialised with toString.
      return checkConfigService.searchChecks(jsonRequest).toString();
   }
   
   /**
    * Defaults give offset 0 and an empty search, so a bare request lists shared web steps from the
    * start.
    */
   @RequestMapping(value = "/config/getCommonWebJourneySteps", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String getCommonWebJourneySteps(@RequestParam(name = "search", defaultValue = "") String search, @RequestParam(name = "offset", required = false, defaultValue = "0") Integer offset) throws Exception
   {
      return checkConfigService.getCommonWebJourneySteps(search, offset).toString();
   }
   
   /**
    * Unlike the web variant, offset has no default, so when it is omitted the service receives
    * null for it while search still defaults to empty.
    */
   @RequestMapping(value = "/config/getCommonAndroidJourneySteps", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String getCommonAndroidJourneySteps(@RequestParam(name = "search", defaultValue = "") String search, @RequestParam(name = "offset", required = false) Integer offset) throws Exception
   {
      return checkConfigService.getCommonAndroidJourneySteps(search, offset).toString();
   }
   
   /**
    * Searching shared steps takes a JSON body, whereas the list endpoints above take search and
    * offset as query parameters.
    */
   @RequestMapping(value = "/config/searchCommonWebJourneySteps", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String searchCommonWebJourneySteps(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      return checkConfigService.searchCommonWebJourneySteps(jsonRequest).toString();
   }
   
   @RequestMapping(value = "/config/searchCommonAndroidJourneySteps", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String searchCommonAndroidJourneySteps(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      return checkConfigService.searchCommonAndroidJourneySteps(jsonRequest).toString();
   }
   
   /**
    * Lookup of a single shared step by id; a missing id is rejected by Spring before the service
    * call.
    */
   @RequestMapping(value = "/config/getCommonWebJourneyStep", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String getCommonWebJourneyStep(@RequestParam("id") Integer id) throws Exception
   {
      return checkConfigService.getCommonWebJourneyStepById(id).toString();
   }
   
   @RequestMapping(value = "/config/getCommonAndroidJourneyStep", method = RequestMethod.GET, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String getCommonAndroidJourneyStep(@RequestParam("id") Integer id) throws Exception
   {
      return checkConfigService.getCommonAndroidJourneyStepById(id).toString();
   }
   
   /**
    * Create and update of shared web steps share one service method, and the CREATE or UPDATE
    * action passed in selects the operation; the Android handlers follow the same pattern.
    */
   @RequestMapping(value = "/config/createCommonWebJourneyStep", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String createCommonWebJourneyStep(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.saveCommonWebJourneyStep(jsonRequest, CREATE);
      return jsonSuccessfulUpdate;
   }
   
   @RequestMapping(value = "/config/createCommonAndroidJourneyStep", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String createCommonAndroidJourneyStep(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.saveCommonAndroidJourneyStep(jsonRequest, CREATE);
      return jsonSuccessfulUpdate;
   } 
   
   @RequestMapping(value = "/config/updateCommonWebJourneyStep", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String updateCommonWebJourneyStep(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.saveCommonWebJourneyStep(jsonRequest, UPDATE);
      return jsonSuccessfulUpdate;
   }
   
   @RequestMapping(value = "/config/updateCommonAndroidJourneyStep", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String updateCommonAndroidJourneyStep(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.saveCommonAndroidJourneyStep(jsonRequest, UPDATE);
      return jsonSuccessfulUpdate;
   }
   
   /**
    * The JSON body is parsed before the service is called, so an empty or malformed body fails
    * before any removal.
    */
   @RequestMapping(value = "/config/removeCommonWebJourneyStep", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String removeCommonWebJourneyStep(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.removeCommonWebJourneyStep(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   @RequestMapping(value = "/config/removeCommonAndroidJourneyStep", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String removeCommonAndroidJourneyStep(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.removeCommonAndroidJourneyStep(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   /**
    * This mapping declares no consumes type, so the body is accepted under any Content-Type as
    * long as it parses as a JSON object.
    */
   @RequestMapping(value = "/config/checks/import", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String importCheck(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();      
      checkConfigService.importCheck(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   /**
    * Returns the export as a file download instead of a JSON reply: octet-stream content with an
    * attachment disposition, e.g. id 42 is downloaded as exported-check-42.json. The body is the
    * service's string unchanged, and the status is 200 whenever the service returns.
    */
   @RequestMapping(value = "/config/checks/export", method = RequestMethod.GET, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
   public ResponseEntity<String> exportCheckById(@RequestParam("id") Integer id) throws Exception
   {
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
      headers.setContentDisposition(ContentDisposition.attachment().filename("exported-check-" + id + ".json").build());
      return new ResponseEntity<String>(checkConfigService.exportCheckById(id), headers, HttpStatus.OK);
   }
   
   /**
    * Mapped under /checks rather than /config, unlike the other handlers in this controller.
    */
   @RequestMapping(value = "/checks/checkTypes/search", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String searchCheckTypes(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      return checkConfigService.searchCheckTypes(jsonRequest).toString();
   }
   
   /**
    * Converting a web journey step into a shared step is done wholly by the service; the Android
    * handler below mirrors it.
    */
   @RequestMapping(value = "/config/checks/webJourney/convertToCommon", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String convertWebJourneyStepToCommon(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.convertWebJourneyStepToCommon(jsonRequest);
      return jsonSuccessfulUpdate;
   }
   
   @RequestMapping(value = "/config/checks/androidJourney/convertToCommon", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String convertAndroidJourneyStepToCommon(@RequestBody String jsonRequestString) throws Exception
   {
      JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
      checkConfigService.convertAndroidJourneyStepToCommon(jsonRequest);
      return jsonSuccessfulUpdate;
   }
}
