/*
 * Exposes proxy host configuration over Spring MVC endpoints that read a query parameter or a raw
 * JSON body, parse the body with jakarta.json, and hand the result to ProxyConfigurationService. A
 * successful fetch returns the service result's toString. A successful create, update or remove
 * returns the shared jsonSuccessfulUpdate constant. The fetch, create, update and remove handlers
 * catch every exception, log a short message, and return a longer message with the stack trace
 * through generateJsonErrorResponse. The list and search handlers declare throws Exception and
 * leave failures to Spring.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.ServiceTier.ProxyConfigurationService;

import jakarta.json.Json;
import jakarta.json.JsonObject;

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

import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.generateJsonErrorResponse;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.getStackTraceString;
import static com.renmerix.EndPointMonitor.CommonTier.JSONConstants.jsonSuccessfulUpdate;

/**
 * Stateless apart from the injected service, so one instance serves concurrent requests without
 * coordination.
 */
@Controller
@Log4j2

public class ProxyConfigurationController {

  //<editor-fold desc="Injected values">

  @Autowired ProxyConfigurationService proxyConfigService;

  //</editor-fold>

  //<editor-fold desc="Public methods">

  @RequestMapping(
    value = "/config/getProxyHostById.json",
    method = RequestMethod.GET,
    consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE
  )
  public @ResponseBody String getProxyHostById(@RequestParam(value = "id") Integer id) {
    // Assigned twice in the catch: first a one-line text for the log, then a longer text with the
    // stack trace for the response body.
    String fetchErrorOutput;

    try {
      // If the service throws, or returns null so toString throws NullPointerException, control
      // falls to the catch and the caller still gets a JSON body.
      return proxyConfigService.getProxyHostById(id).toString();
    } catch (Exception e) {
      fetchErrorOutput = "An unexpected error occurred when attempting to fetch proxy host by id " + id + ". ";
      fetchErrorOutput += "The error was: " + e.getMessage() + ".";
      log.error(fetchErrorOutput, e);

      // The client text joins the message and stack trace with an HTML line break, so the error is
      // laid out for display in a page rather than parsed.
      fetchErrorOutput = "An unexpected error occurred attempting to fetch proxy host by id " + id + ". ";
      fetchErrorOutput += "The error was: " + e.getMessage() + "<br />" + getStackTraceString(e);

      // No HTTP status is set here, so the error reaches the caller with the normal response
      // status and only the body signals failure.
      return generateJsonErrorResponse(fetchErrorOutput);
    }
  }

  /**
   * The body is taken as a plain String and parsed by hand, so no Spring message conversion or
   * validation runs before the service sees it.
   */
  @RequestMapping(value = "/config/createProxyHost", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
  public @ResponseBody String createProxyHost(@RequestBody String jsonStringProxyHost) {
    String outputError;
    JsonObject jsonProxyHost;

    try {
      // Malformed JSON or a top-level array makes readObject throw, which lands in the catch below
      // and never reaches the service.
      jsonProxyHost = Json.createReader(new StringReader(jsonStringProxyHost)).readObject();
      proxyConfigService.createProxyHost(jsonProxyHost);
      // The same constant answers create, update and remove, so the response says nothing about
      // which record changed.
      return jsonSuccessfulUpdate;
    } catch (Exception e) {
      outputError = "An unexpected error occurred when attempting to create new proxy host. ";
      outputError += "The error was: " + e.getMessage() + ".";

      log.error(outputError, e);

      outputError = "An unexpected error occurred attempting to create new proxy host. ";
      outputError += "The error was: " + e.getMessage() + "<br />" + getStackTraceString(e);

      return generateJsonErrorResponse(outputError);
    }
  }

  /**
   * Mirrors createProxyHost step for step; only the service call and the message wording differ.
   */
  @RequestMapping(value = "/config/updateProxyHost", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
  public @ResponseBody String updateProxyHost(@RequestBody String jsonStringProxyHost) {
    String outputError;
    JsonObject jsonProxyHost;

    try {
      jsonProxyHost = Json.createReader(new StringReader(jsonStringProxyHost)).readObject();
      proxyConfigService.updateProxyHost(jsonProxyHost);
      return jsonSuccessfulUpdate;
    } catch (Exception e) {
      outputError = "An unexpected error occurred when attempting to update proxy host. ";
      outputError += "The error was: " + e.getMessage() + ".";

      log.error(outputError, e);

      outputError = "An unexpected error occurred attempting to update proxy host. ";
      outputError += "The error was: " + e.getMessage() + "<br />" + getStackTraceString(e);

      return generateJsonErrorResponse(outputError);
    }
  }

  /**
   * Mapped to DELETE but still reads the record from a JSON body rather than a path or query
   * parameter.
   */
  @RequestMapping(value = "/config/removeProxyHost", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE)
  public @ResponseBody String removeProxyHost(@RequestBody String jsonStringProxyHost) {
    String fetchErrorOutput;
    JsonObject jsonProxyHost;

    try {
      jsonProxyHost = Json.createReader(new StringReader(jsonStringProxyHost)).readObject();
      proxyConfigService.removeProxyHost(jsonProxyHost);
      return jsonSuccessfulUpdate;
    } catch (Exception e) {
      fetchErrorOutput = "An unexpected error occurred when attempting to remove proxy host. ";
      fetchErrorOutput += "The error was: " + e.getMessage() + ".";
      log.error(fetchErrorOutput, e);

      fetchErrorOutput = "An unexpected error occurred attempting to remove proxy host. ";
      fetchErrorOutput += "The error was: " + e.getMessage() + "<br />" + getStackTraceString(e);

      return generateJsonErrorResponse(fetchErrorOutput);
    }
  }

  /**
   * Omitted parameters default to an empty search string and an offset of 0, so a bare request
   * asks the service for the first page unfiltered.
   */
  @RequestMapping(
    value = "/config/allProxyHosts.json",
    method = RequestMethod.GET,
    consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getAllProxyHosts(
    @RequestParam(name = "search", defaultValue = "") String search,
    @RequestParam(name = "offset", defaultValue = "0") Integer offset
  ) throws Exception {
    // No catch here, unlike the handlers above, so a service exception goes to Spring's default
    // error handling instead of a JSON error body.
    return proxyConfigService.getAllProxyHosts(search, offset).toString();
  }

  @RequestMapping(
    value= "/config/searchProxyHosts",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String searchProxyHosts(@RequestBody String jsonRequestString) throws Exception {
    // Parse failures throw straight out of the handler, as in getAllProxyHosts.
    JsonObject jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
    return proxyConfigService.searchProxyHosts(jsonRequest).toString();
  }

  //</editor-fold>

}
