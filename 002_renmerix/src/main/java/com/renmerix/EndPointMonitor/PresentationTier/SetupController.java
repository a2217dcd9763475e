/*
 * Serves setup and configuration endpoints: reading the application, database and runtime
 * settings, saving database and application settings, and running or checking database setup.
 * Reads and database work go to SetupCheckService or ConfigurationService, and each result is
 * returned through toString. Save endpoints parse a JSON body with jakarta.json and return the
 * shared jsonSuccessfulUpdate constant. No handler catches exceptions; a failed parse or service
 * call propagates to Spring's error handling.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.ServiceTier.ConfigurationService;
import com.renmerix.EndPointMonitor.ServiceTier.SetupCheckService;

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

import static com.renmerix.EndPointMonitor.CommonTier.JSONConstants.jsonSuccessfulUpdate;

@Controller
@Log4j2

public class SetupController {

  //<editor-fold desc="Injected values">

  @Autowired ConfigurationService configService;

  /**
   * Database config updates, setup, checks and runtime config go through this service; reading all
   * application config, reading database config and writing application config use configService.
   */
  @Autowired SetupCheckService setupService;
  //</editor-fold>

  //<editor-fold desc="Public methods">

  @RequestMapping(
    value = "/config/allApplicationConfig",
    method = RequestMethod.GET,
    consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getAllApplicationConfig() throws Exception {
    return configService.getAllApplicationConfig().toString();
  }

  @RequestMapping(
    value = "/config/databaseConfig",
    method = RequestMethod.GET,
    consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String getDatabaseConfiguration() throws Exception {
    // Read from configService, but updateDatabaseConfiguration writes through setupService, so the
    // two sides of the database settings use different services.
    return configService.getDatabaseConfig().toString();
  }


  @RequestMapping(
    value = "/config/updateDatabaseConfig",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String updateDatabaseConfiguration(@RequestBody String jsonRequestString) throws Exception {
    JsonObject jsonRequest;

    // A body that is not a JSON object throws here, before setupService is called.
    jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
    setupService.updateDatabaseConfig(jsonRequest);

    // Success text is returned only if updateDatabaseConfig returns without throwing.
    return jsonSuccessfulUpdate;
  }

  @RequestMapping(
    value = "/config/updateApplicationConfig",
    method = RequestMethod.POST,
    consumes = MediaType.APPLICATION_JSON_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String updateApplicationConfiguration(@RequestBody String jsonRequestString) throws Exception {
    JsonObject jsonRequest;

    jsonRequest = Json.createReader(new StringReader(jsonRequestString)).readObject();
    // Unlike the database settings, application settings are written through configService.
    configService.setApplicationConfiguration(jsonRequest);

    return jsonSuccessfulUpdate;
  }

  @RequestMapping(
    value = "/config/databaseSetup",
    method = RequestMethod.GET,
    consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String databaseSetup() throws Exception {
    // Starts database setup on a GET request and returns the service result as text.
    return setupService.setupDatabase().toString();
  }

  @RequestMapping(
    value = "/config/checkSetup",
    method = RequestMethod.GET,
    consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String checkSetup() throws Exception {
    // The response is the service's check result as text; this handler adds nothing to it.
    return setupService.checkSetup().toString();
  }

  @RequestMapping(
    value = "/config/runtimeConfig",
    method = RequestMethod.GET,
    consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
    produces = MediaType.APPLICATION_JSON_VALUE
  )
  public @ResponseBody String runtimeConfig() throws Exception {
    return setupService.getRuntimeConfiguration().toString();
  }
  //</editor-fold>

}
