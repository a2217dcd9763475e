/*
 * Serves and changes the process-wide configuration held in the static
 * ApplicationConfiguration.globalConfig list and related statics, rendering it as JSON and writing
 * changes through ConfigurationDAO. Reads walk globalConfig in order and put a fixed placeholder
 * string in place of secure values. setApplicationConfiguration changes the same ConfigurationDTO
 * objects in place, persists each touched entry, then queues a REFRESH_CONFIGURATION node action
 * for each check host from checkHostDao.getAll(true). loadApplicationConfiguration rebuilds
 * globalConfig from stored rows and records the outcome in setupStatuses, while
 * loadAgentConfiguration replaces the list wholesale and resolves thisHost.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.ConfigurationDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;
import com.renmerix.EndPointMonitor.DomainTier.PermissionsDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class ConfigurationService {
	
	@Autowired
	ApplicationConfiguration appConfig;
	
	@Autowired
	CheckHostDAO checkHostDao;
	
	@Autowired
	ConfigurationDAO configDao;

	@Autowired
	NodeActionDAO nodeActionDao;
	
	@Autowired
	PermissionsDAO permissionsDao;

	@Autowired
	UserSessionService sessionService;
	
	/**
	 * Builder factory created with a null config map, so it uses default settings; it is shared by
	 * the methods below.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
	
	public String searchPermissions(JsonObject request) throws Exception {
		// A missing "search" key passes null to the DAO; a present key must hold a JSON string or
		// getString throws.
		String search = request.containsKey("search")?request.getString("search"):null;
		List<PermissionDTO> permissions = this.permissionsDao.search(search);
		
		JsonArrayBuilder jsonPermissions = this.jsonFactory.createArrayBuilder();
		permissions.forEach(permission -> {
			// add rejects a null name or description with NullPointerException, and a null id
			// fails at intValue().
			JsonObjectBuilder jsonPermission = this.jsonFactory.createObjectBuilder().add("id", permission.getId().intValue())
				.add("name", permission.getName())
				.add("description", permission.getDescription());
			jsonPermissions.add(jsonPermission);
		});
		
		// Returns text of the form {"permissions":[{"id":..,"name":..,"description":..}]}, with an
		// empty array when nothing matches.
		return this.jsonFactory.createObjectBuilder().add("permissions", jsonPermissions).build().toString();
	}

	public JsonObject getAllApplicationConfig() throws Exception {					
		// Reads the shared static list directly, so output order follows globalConfig; a repeated
		// name is replaced by the later entry in the builder.
		List<ConfigurationDTO> allConfig = ApplicationConfiguration.globalConfig;
		JsonObjectBuilder jsonConfig = this.jsonFactory.createObjectBuilder();
		for(ConfigurationDTO config : allConfig) {
			// Secure entries never expose their value; the placeholder sent here is the same
			// string setApplicationConfiguration treats as "leave unchanged".
			if(config.getSecure()) {
				jsonConfig.add(config.getName(), "LookingForSomething?=)");
			} else {
				// Each case casts the stored Object to the class implied by getType(), so a
				// mismatched value throws ClassCastException; null strings and dates become ""
				// while null numbers and booleans become JSON null.
				switch(config.getType()) {
					case STRING:
						jsonConfig.add(config.getName(), (config.getValue() == null)?"":(String)config.getValue());
						break;
					case INTEGER:
						if(config.getValue() == null) {
							jsonConfig.add(config.getName(), JsonValue.NULL);
						} else {
							jsonConfig.add(config.getName(), (Integer)config.getValue());
						}
						break;
					case DOUBLE:
						if(config.getValue() == null) {
							jsonConfig.add(config.getName(), JsonValue.NULL);
						} else {
							jsonConfig.add(config.getName(), (Double)config.getValue());
						}
						break;
					case BOOLEAN:
						if(config.getValue() == null) {
							jsonConfig.add(config.getName(), JsonValue.NULL);
						} else {
							jsonConfig.add(config.getName(), (Boolean)config.getValue());
						}
						break;
					case TIMESTAMP:
						// Uses the shared output formats, while setApplicationConfiguration parses
						// with the separate *ArgumentFormat objects.
						jsonConfig.add(config.getName(), (config.getValue() == null)?"":ApplicationConfiguration.jsonTimestampFormat.format(((Date)config.getValue())));
						break;
					case TIME:
						jsonConfig.add(config.getName(), (config.getValue() == null)?"":ApplicationConfiguration.jsonTimeFormat.format(((Date)config.getValue())));
						break;
					case DATE:
						jsonConfig.add(config.getName(), (config.getValue() == null)?"":ApplicationConfiguration.jsonDateFormat.format(((Date)config.getValue())));
						break;
					// Types without a case are left out of the output entirely.
					default:
						break;					
				}
			}
		}
				
		return this.jsonFactory.createObjectBuilder().add("config", jsonConfig).build();
	}
	
	/**
	 * Returns the same DTO objects, not copies, minus the entry named exactly
	 * "controllerPrivateKey" (case-sensitive match).
	 */
	public List<ConfigurationDTO> getGlobalConfigurationForAgent() throws Exception {
		List<ConfigurationDTO> agentGlobalConfig = new ArrayList<ConfigurationDTO>();
		for(ConfigurationDTO config : ApplicationConfiguration.globalConfig) {		
			if(config.getName().equals("controllerPrivateKey")) {
				continue;
			}
			agentGlobalConfig.add(config);
		}
		
		return agentGlobalConfig;
	}

	/**
	 * Null string fields become "", except the port, which defaults to "3306" (also when empty),
	 * and the name, which defaults to "endPointMonitor"; passwords appear only as "" or the
	 * placeholder, revealing whether one is set but not its value.
	 */
	public JsonObject getDatabaseConfig() throws Exception {
		JsonObjectBuilder jsonConfig = this.jsonFactory.createObjectBuilder()
			.add("databaseHost", (Objects.isNull(ApplicationConfiguration.getDatabaseHost()))?"":ApplicationConfiguration.getDatabaseHost())
			.add("databaseUser", (Objects.isNull(ApplicationConfiguration.getDatabaseUser()))?"":ApplicationConfiguration.getDatabaseUser())
			.add("databasePassword", (Objects.isNull(ApplicationConfiguration.getDatabasePassword()))?"":"LookingForSomething?=)")
			.add("databaseAdminUser", (Objects.isNull(ApplicationConfiguration.getDatabaseAdminUser()))?"":ApplicationConfiguration.getDatabaseAdminUser())
			.add("databaseAdminPassword", (Objects.isNull(ApplicationConfiguration.getDatabaseAdminPassword()))?"":"LookingForSomething?=)")
			.add("databasePort", (Objects.isNull(ApplicationConfiguration.getDatabasePort()) || ApplicationConfiguration.getDatabasePort().isEmpty())?"3306":ApplicationConfiguration.getDatabasePort())
			.add("databaseName", (Objects.isNull(ApplicationConfiguration.getDatabaseName()))?"endPointMonitor":ApplicationConfiguration.getDatabaseName())
			.add("databaseMinimumPoolSize", ApplicationConfiguration.getMinimumDatabasePoolSize())
			.add("databaseMaximumPoolSize", ApplicationConfiguration.getMaximumDatabasePoolSize())
			.add("databaseIdleConnectionTimeout", ApplicationConfiguration.getDatabaseIdleConnectionTimeout())
			.add("allowDatabaseUpgrades", ApplicationConfiguration.allowDatabaseUpgrades);
				
		return this.jsonFactory.createObjectBuilder().add("databaseConfig", jsonConfig).build();
	}
	
	/**
	 * Iterates globalConfig rather than the request, so request keys that match no entry are
	 * ignored and only named entries are touched; a JSON null clears the value whatever its type
	 * or secure flag.
	 */
	public void setApplicationConfiguration(JsonObject jsonRequest) throws Exception{
		for(ConfigurationDTO config : ApplicationConfiguration.globalConfig) {
			if(!jsonRequest.containsKey(config.getName())) {
				continue;
			}
			
			if(jsonRequest.isNull(config.getName())) {
				config.setValue(null);
			}
			else {
				if(config.getSecure()) {
					// A value equal to the placeholder is what getAllApplicationConfig sent out,
					// so the stored value is kept; any other string is passed through maskString
					// with the "globalConfigKey" key from the key file before storing.
					if(!jsonRequest.getString(config.getName()).equals("LookingForSomething?=)")) {
						config.setValue(GenericFunctions.maskString(jsonRequest.getString(config.getName()), GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey")));
					}
				} else {
					switch(config.getType()) {
						case STRING:
							config.setValue(jsonRequest.getString(config.getName()));
							break;
						case INTEGER:
							// getInt takes JsonNumber.intValue(), so 3.7 is stored as 3; a
							// non-number value throws ClassCastException.
							config.setValue(jsonRequest.getInt(config.getName()));
							break;
						case DOUBLE:
							config.setValue(jsonRequest.getJsonNumber(config.getName()).doubleValue());
							break;
						case BOOLEAN:
							config.setValue(jsonRequest.getBoolean(config.getName()));
							break;
						case TIMESTAMP:
							// parseObject throws ParseException on text not matching the argument
							// format, ending the loop after earlier entries have already been
							// persisted.
							config.setValue(ApplicationConfiguration.jsonTimestampArgumentFormat.parseObject(jsonRequest.getString(config.getName())));
							break;
						case TIME:
							config.setValue(ApplicationConfiguration.jsonTimeArgumentFormat.parseObject(jsonRequest.getString(config.getName())));
							break;
						case DATE:
							config.setValue(ApplicationConfiguration.jsonDateArgumentFormat.parseObject(jsonRequest.getString(config.getName())));
							break;
						default:
							break;					
					}
				}
			}
			
			// In setup mode the change is attributed to ApplicationConfiguration.applicationUser
			// instead of the session user.
			if(ApplicationConfiguration.isSetupEnabled()) {
				config.setLastUpdateUserId(ApplicationConfiguration.applicationUser.getId());
			} else {
				config.setLastUpdateUserId(this.sessionService.getCurrentUser().getId());
			}
			
			// Each entry named in the request is written, including a secure one left unchanged
			// because the placeholder was sent.
			this.configDao.updateConfig(config);
		}
		
		// Runs only after all entries are saved, queueing one unstarted REFRESH_CONFIGURATION
		// action per host; with no hosts nothing is queued.
		List<CheckHostDTO> checkHosts = this.checkHostDao.getAll(true);
		for(CheckHostDTO checkHost : checkHosts) {
			this.nodeActionDao.create(NodeActionDTO.builder().lastUpdateTime(new Date()).action(NodeAction.REFRESH_CONFIGURATION).checkHost(checkHost).started(false).build());
		}
	}
	
	/**
	 * Builds a new list in the order of the current globalConfig, taking the stored row per name
	 * and keeping the in-memory entry when getConfigByName returns null; stored names absent from
	 * globalConfig are not loaded.
	 */
	public void loadApplicationConfiguration() throws Exception {
		try {
			List<ConfigurationDTO> loadConfiguration = new ArrayList<ConfigurationDTO>();
			for(ConfigurationDTO config : ApplicationConfiguration.globalConfig) {
				ConfigurationDTO newConfig = configDao.getConfigByName(config.getName());
				
				if(newConfig == null) {
					loadConfiguration.add(config);
				} else {
					loadConfiguration.add(newConfig);					
				}				
			}
			
			// The static reference is swapped only after every lookup succeeds, so a failure
			// leaves the previous list in place.
			ApplicationConfiguration.globalConfig = loadConfiguration;
			
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.APPLICATION_CONFIGURATION.friendlyName(), "OK");
		} catch(Exception e) {
			// Records the failure message as the setup status, then rethrows so the caller also
			// sees the error.
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.APPLICATION_CONFIGURATION.friendlyName(), e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Takes getGlobalConfig's result as is, with no per-name fallback; when autoRegister() is true
	 * thisHost must already be set, because setVersion is called on it in both branches.
	 */
	public void loadAgentConfiguration() throws Exception {
		ApplicationConfiguration.globalConfig = this.configDao.getGlobalConfig();
		if(!ApplicationConfiguration.autoRegister()) {			
			ApplicationConfiguration.thisHost = this.checkHostDao.getByHostnameAndType(GenericFunctions.getHostName(), ApplicationConfiguration.hostType);
		}
		ApplicationConfiguration.thisHost.setVersion(GenericFunctions.getApplicationVersionNumber());
	}
	
	/**
	 * Clears the setup flag first, so saveRunningConfig writes a running configuration with setup
	 * mode already off.
	 */
	public void disableSetupMode() throws Exception {
		ApplicationConfiguration.disableSetupMode();
		this.appConfig.saveRunningConfig();
	}
}
