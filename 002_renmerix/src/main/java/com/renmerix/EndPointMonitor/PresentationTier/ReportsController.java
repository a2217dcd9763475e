/*
 * Serves reporting queries: each handler parses a JSON request body with jakarta.json, passes the
 * JsonObject to one ReportingService method, and returns that result's toString as the response.
 * The first three handlers catch every exception, log a short message with the exception, and
 * return a longer text with the stack trace through generateJsonErrorResponse. The remaining four
 * declare throws Exception and let parse or service failures propagate to Spring's error handling.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.ServiceTier.ReportingService;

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
import org.springframework.web.bind.annotation.ResponseBody;

import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.generateJsonErrorResponse;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.getStackTraceString;

/**
 * Holds only the injected ReportingService, so every handler depends on it being wired before
 * requests arrive.
 */
@Controller
@Log4j2

public class ReportsController {

  //<editor-fold desc="Injected values">

  @Autowired ReportingService reportingService;

  //</editor-fold>

  @RequestMapping(
    value = "/reporting/getCheckResponseTimes.json",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getCheckResponseTimes(@RequestBody String jsonStringRequest) {
    JsonObject jsonRequest;

    // Holds the log text first and is then overwritten with the client text that carries the stack
    // trace.
    String errorOutput;

    try {
      // A body that is not a JSON object makes readObject throw, which the catch turns into an
      // error response.
      jsonRequest = Json.createReader(new StringReader(jsonStringRequest)).readObject();
      // The service result is stringified directly; a null result would throw NullPointerException
      // here and also reach the catch.
      return reportingService.getCheckResponseTimes(jsonRequest).toString();
    } catch (Exception e) {
      errorOutput = "The following error occurred attempting to fetch check response times: ";
      errorOutput += e.getMessage() + ".";

      log.error(errorOutput, e);

      // The client text differs from the logged text by adding a "<br />" and the full stack
      // trace.
      errorOutput = "An error occurred when attempting to fetch check response times. The error was: ";
      errorOutput += e.getMessage() + "<br />" + getStackTraceString(e);

      // Sets no status code, so failure is visible only in the JSON body.
      return generateJsonErrorResponse(errorOutput);
    }
  }

  /**
   * Same parse, delegate and catch pattern as getCheckResponseTimes, calling the network request
   * count query.
   */
  @RequestMapping(
    value = "/reporting/getWebPageCheckNetworkRequestCounts.json",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getWebPageCheckNetworkRequestCounts(@RequestBody String jsonStringRequest) {
    JsonObject jsonRequest;
    String errorOutput;

    try {
      jsonRequest = Json.createReader(new StringReader(jsonStringRequest)).readObject();
      return reportingService.getWebCheckNetworkRequestCounts(jsonRequest).toString();
    } catch (Exception e) {
      errorOutput = "The following error occurred attempting to fetch web page check network request counts: ";
      errorOutput += e.getMessage() + ".";

      log.error(errorOutput, e);

      errorOutput = "An error occurred when attempting to fetch web page check network request counts. The error was: ";
      errorOutput += e.getMessage() + "<br />" + getStackTraceString(e);

      return generateJsonErrorResponse(errorOutput);
    }
  }

  /**
   * Mapped path and handler speak of request times, but the service method called is
   * getWebCheckNetworkResponseTimes.
   */
  @RequestMapping(
    value = "/reporting/getWebPageCheckNetworkRequestTimes.json",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getWebPageCheckNetworkRequestTimes(@RequestBody String jsonStringRequest) {
    JsonObject jsonRequest;
    String errorOutput;

    try {
      jsonRequest = Json.createReader(new StringReader(jsonStringRequest)).readObject();
      return reportingService.getWebCheckNetworkResponseTimes(jsonRequest).toString();
    } catch (Exception e) {
      errorOutput = "The following error occurred attempting to fetch web page check network request response times: ";
      errorOutput += e.getMessage() + ".";

      log.error(errorOutput, e);

      errorOutput = "An error occurred when attempting to fetch web page check network request response times. The error was: ";
      errorOutput += e.getMessage() + "<br />" + getStackTraceString(e);

      return generateJsonErrorResponse(errorOutput);
    }
  }

  /**
   * This and the handlers below have no catch, so an invalid body or a service error escapes to
   * Spring instead of becoming a generateJsonErrorResponse body.
   */
  @RequestMapping(
    value = "/reporting/getWebJourneyStepResults.json",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getWebJourneyStepResults(@RequestBody String jsonStringRequest) throws Exception {
    JsonObject jsonRequest = Json.createReader(new StringReader(jsonStringRequest)).readObject();
    return reportingService.getWebJourneyStepResults(jsonRequest).toString();
  }

  /**
   * Same shape as getWebJourneyStepResults; only the service query differs.
   */
  @RequestMapping(
    value = "/reporting/getWebJourneyNetworkStatusCounts.json",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getWebJourneyNetworkStatusCounts(@RequestBody String jsonStringRequest) throws Exception {
    JsonObject jsonRequest = Json.createReader(new StringReader(jsonStringRequest)).readObject();
    return reportingService.getWebJourneyNetworkStatusCounts(jsonRequest).toString();
  }

  /**
   * Same shape as getWebJourneyStepResults, delegating to the common failed network requests
   * query.
   */
  @RequestMapping(
    value = "/reporting/getWebJourneyCommonFailedNetworkRequests.json",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getWebJourneyCommonFailedNetworkRequests(@RequestBody String jsonStringRequest) throws Exception {
    JsonObject jsonRequest = Json.createReader(new StringReader(jsonStringRequest)).readObject();
    return reportingService.getWebJourneyCommonFailedNetworkRequests(jsonRequest).toString();
  }

  /**
   * Mapped path omits the get prefix the Java method name carries; callers must use the mapped
   * path.
   */
  @RequestMapping(
    value = "/reporting/checkStatusPercentages.json",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getCheckStatusPercentages(@RequestBody String jsonStringRequest) throws Exception {
    JsonObject jsonRequest = Json.createReader(new StringReader(jsonStringRequest)).readObject();
    return reportingService.getCheckStatusPercentages(jsonRequest).toString();
  }

}
