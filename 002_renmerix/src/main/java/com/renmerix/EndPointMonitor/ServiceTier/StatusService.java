/*
 * Builds the /health JSON report from the static flags and setup map in ApplicationConfiguration
 * and a live probe through the injected DatabaseConnection, which is called only once a pool
 * exists. Setup mode takes priority when the status is chosen. A snapshot of the setup-status map
 * is taken under its lock. Any exception is logged and answered with the fixed bad-health
 * document.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.DomainTier.DatabaseConnection;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The application's health for /health: "applicationStatus" is OK when the controller is initialised and its
 * database answers, "setup" in setup mode, else "errors" (as JSONConstants.jsonHealthCheckBad).
 */
@Service
@Log4j2
public class StatusService {

	@Autowired
	DatabaseConnection db;

	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

	public JsonObject getApplicationHealth() {
		try {
			boolean setupMode = ApplicationConfiguration.isSetupEnabled();
			// No pool until the database settings are known and the controller has connected
			boolean databaseAvailable = Objects.nonNull(DatabaseConnection.pool) && db.isDatabaseAvailable();

			String applicationStatus;
			// Setup mode wins even when the controller is initialised and the database answers, so
			// setupMode true with both of those true still yields "setup".
			if (setupMode) {
				applicationStatus = "setup";
			} else if (ApplicationConfiguration.initialised && databaseAvailable) {
				applicationStatus = "OK";
			} else {
				applicationStatus = "errors";
			}

			Map<String, String> setupStatuses;
			// Copying under the map's own lock lets the loop below walk a private snapshot in the
			// source's iteration order.
			synchronized (ApplicationConfiguration.setupStatuses) {
				setupStatuses = new LinkedHashMap<>(ApplicationConfiguration.setupStatuses);
			}
			JsonObjectBuilder jsonSetupStatuses = jsonFactory.createObjectBuilder();
			// Null statuses become empty strings because the JSON builder rejects a null value.
			setupStatuses.forEach((item, status) -> jsonSetupStatuses.add(item, Objects.isNull(status) ? "" : status));

			return jsonFactory.createObjectBuilder()
					.add("applicationStatus", applicationStatus)
					.add("version", GenericFunctions.getApplicationVersionNumber())
					.add("initialised", ApplicationConfiguration.initialised)
					.add("setupMode", setupMode)
					.add("databaseAvailable", databaseAvailable)
					.add("setupStatuses", jsonSetupStatuses)
					.build();
		} catch (Exception e) {
			log.error("Unable to determine the application health: " + e.getMessage(), e);
			// The fallback body is parsed from a constant, so callers still receive a JSON object
			// after a failure.
			return Json.createReader(new StringReader(JSONConstants.jsonHealthCheckBad)).readObject();
		}
	}
}
