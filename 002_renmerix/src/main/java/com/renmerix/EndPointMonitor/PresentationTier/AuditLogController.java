/*
 * Exposes audit log data as JSON over HTTP, passing each request to the audit logging service and
 * returning the service result's string form as the response body. The POST endpoint parses the
 * raw body into a JSON object before calling the service, while the GET endpoint takes no input.
 * Both endpoints catch every exception, log it and reply with a JSON error message holding the
 * exception text and stack trace, so callers get a normal response body in place of a thrown
 * error.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.ServiceTier.AuditLoggingService;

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

@Controller
@Log4j2
public class AuditLogController
{
   @Autowired
   AuditLoggingService auditService;
   
   @RequestMapping(value = "/audit/logEntries.json", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String jsonLogEntries(@RequestBody String jsonStringRequestParams)
   {
      try
      {
         // Parsing sits inside the try, so malformed JSON or a body that is not a JSON object is
         // reported through the same JSON error response as a service failure.
         JsonObject jsonRequestParams = Json.createReader(new StringReader(jsonStringRequestParams)).readObject();
         return auditService.getAuditLogEntries(jsonRequestParams).toString();
      }
      catch(Exception e)
      {
         log.error("An unexpected error occurred when attempting to fetch audit log entries. The error was: " + e.getMessage() + ".", e);
         // The exception message and the stack trace are joined with an HTML line break tag inside
         // the error text.
         return GenericFunctions.generateJsonErrorResponse("An unexpected error occurred when attempting to fetch audit log entries. The error was: " + e.getMessage() + "<br />" + GenericFunctions.getStackTraceString(e));
      }
   }
   
   @RequestMapping(value = "/audit/allModules.json", method = RequestMethod.GET, consumes = MediaType.APPLICATION_JSON_VALUE)
   public @ResponseBody String getAllAuditLogModules()
   {
      try
      {
         return auditService.getAllAuditLogModules().toString();
      }
      catch(Exception e)
      {
         log.error("An unexpected error occurred when attempting to fetch audit log entry module names. The error was: " + e.getMessage() + ".", e);
         return GenericFunctions.generateJsonErrorResponse("An unexpected error occurred when attempting to fetch audit log entry module names. The error was: " + e.getMessage() + "<br />" + GenericFunctions.getStackTraceString(e));
      }
   }
}
