/*
 * Manages authentication service records, turning DAO results into JSON for clients and JSON
 * requests into DTOs with a per-type list of named configuration entries. Reads map each stored
 * entry by its value type, while writes store the service row first and then the config list built
 * for LOCAL, LDAP or GOOGLE_OAUTH. Secure entries go out only as a fixed placeholder, and on
 * update that same placeholder tells the LDAP branch to keep the stored password. Create, update
 * or remove of a service whose resulting type is GOOGLE_OAUTH ends by calling
 * setGoogleOAuthConfiguration, which copies the settings of the first such service into the static
 * ApplicationConfiguration.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.AuthenticationServiceDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceConfigDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.ProxyDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; its four collaborators are field-injected, so the methods below assume a
 * container-built instance.
 */
@Service
public class AuthenticationConfigurationService {

    private static final Logger log = LogManager.getLogger(AuthenticationConfigurationService.class);
	
	@Autowired AuditLoggingService auditLog;
	@Autowired AuthenticationServiceDAO authServiceDao;
	@Autowired ProxyDAO proxyDao;
	@Autowired UserSessionService userSession;
	
	/**
	 * A null map gives a factory with default settings; it is shared by all methods, which create
	 * fresh builders on each call.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

	
	/**
	 * Returns only the MFA flag and the type's enum name, not the full record; a missing id
	 * becomes an InputValidationException rather than a null result.
	 */
	public JsonObject getBasicConfigById(Integer id) throws Exception {
		AuthenticationServiceDTO authService = authServiceDao.getAuthenticationServiceById(id);
		if(Objects.isNull(authService))
			throw new InputValidationException("Authentication service not found.");
		
    	return jsonFactory.createObjectBuilder()
    			.add("mfaRequired", authService.getMfaRequired())
    			.add("type", authService.getType().name())
    			.build();
	}
	
	/**
	 * Search and offset go straight to the DAO, which decides the filtering and paging. Each row
	 * carries the type both as its integer value and as its enum name, and the last-update time as
	 * a string from the shared JSON timestamp format.
	 */
	public JsonObject getAllAuthenticationServices(String search, Integer offset) throws Exception {
		
		List<AuthenticationServiceDTO> authServices = authServiceDao.getAuthenticationServices(search, offset);
		
		JsonArrayBuilder jsonAuthServices = jsonFactory.createArrayBuilder();
		for(AuthenticationServiceDTO authService : authServices) {
			
			JsonObjectBuilder jsonAuthService = jsonFactory.createObjectBuilder();
			jsonAuthService.add("id", authService.getId())
					.add("name", authService.getName())
					.add("description", authService.getDescription())
					.add("enabled", authService.getEnabled())
					.add("mfaRequired", authService.getMfaRequired())
					.add("type", authService.getType().getIntegerValue())
					.add("typeName", authService.getType().name())
					.add("lastUpdateUserName", authService.getLastUpdateUserName())
					.add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(authService.getLastUpdateTime()));
			
			// Adding a builder to the array builds it, so later changes to jsonAuthService would
			// not reach the array.
			jsonAuthServices.add(jsonAuthService);
		}
		
    	return jsonFactory.createObjectBuilder().add("authenticationServices", jsonAuthServices).build();
	}
	
	/**
	 * A request without a "search" key searches with the empty string; a "search" value that is
	 * not a JSON string makes getString throw.
	 */
	public JsonObject searchAuthenticationServices(JsonObject jsonRequest) throws Exception {
		String search = "";
		if(jsonRequest.containsKey("search"))
			search = jsonRequest.getString("search");
		List<AuthenticationServiceDTO> authServices = authServiceDao.searchAuthenticationServices(search);
		
		JsonArrayBuilder jsonAuthServices = jsonFactory.createArrayBuilder();
		// Lighter rows than the paged listing: no enabled, MFA or audit fields, and only the type
		// name.
		authServices.forEach(authService -> {
			JsonObjectBuilder jsonAuthService = jsonFactory.createObjectBuilder()
					.add("id", authService.getId())
					.add("name", authService.getName())
					.add("description", authService.getDescription())
					.add("typeName", authService.getType().name());
			jsonAuthServices.add(jsonAuthService);
		});
		
    	return jsonFactory.createObjectBuilder().add("authenticationServices", jsonAuthServices).build();
	}
	
	/**
	 * Returns the full record plus its configuration flattened into a "config" object keyed by
	 * entry name.
	 */
	public JsonObject getAuthenticationServiceById(Integer id) throws Exception {
		
		AuthenticationServiceDTO authService = authServiceDao.getAuthenticationServiceById(id);
		if(authService == null)
			throw new InputValidationException("No authentication service found by id " + id + ".");
		// The config is loaded in a second DAO call and attached to the DTO so that
		// getConfigByName works for the proxy lookup below.
		authService.setConfig(authServiceDao.getAuthenticationServiceConfiguration(authService.getId()));
		
		
		JsonObjectBuilder jsonAuthService = jsonFactory.createObjectBuilder()
				.add("id", authService.getId())
				.add("name", authService.getName())
				.add("description", authService.getDescription())
				.add("enabled", authService.getEnabled())
				.add("mfaRequired", authService.getMfaRequired())
				.add("type", authService.getType().getIntegerValue())
				.add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(authService.getLastUpdateTime()))
				.add("lastUpdateUserName", authService.getLastUpdateUserName());
		
		// Entries become plain name/value pairs; if two entries share a name, JsonObjectBuilder
		// keeps the last one added.
		JsonObjectBuilder jsonAuthServiceConfig = jsonFactory.createObjectBuilder();
		for(AuthenticationServiceConfigDTO authServiceConfig : authService.getConfig()) {
			if(authServiceConfig.getSecure()) {
				// Secure values are never sent to the client, only a placeholder
				jsonAuthServiceConfig.add(authServiceConfig.getName(), "LookingForSomething?=)");
			} else {
				
				// Non-secure values are written with the JSON type matching their stored value
				// type; a type outside these five cases adds nothing for that entry.
				switch(authServiceConfig.getConfigValueType()) {
					case STRING: {
						jsonAuthServiceConfig.add(authServiceConfig.getName(), authServiceConfig.getStringValue());
						break;
					}
					case INTEGER: {
						jsonAuthServiceConfig.add(authServiceConfig.getName(), authServiceConfig.getIntegerValue());
						break;
					}
					case DOUBLE: {
						jsonAuthServiceConfig.add(authServiceConfig.getName(), authServiceConfig.getDoubleValue());
						break;
					}
					case BOOLEAN: {
						jsonAuthServiceConfig.add(authServiceConfig.getName(), authServiceConfig.getBooleanValue());
						break;
					}
					// Timestamps are sent as formatted strings, in the same format as
					// lastUpdateTimestamp.
					case TIMESTAMP: {
						jsonAuthServiceConfig.add(authServiceConfig.getName(), ApplicationConfiguration.jsonTimestampFormat.format(authServiceConfig.getTimestampValue()));
						break;
					}
				}
				
			}
		}
		
		// Only GOOGLE_OAUTH services get a "proxy" summary, and only when a proxyHostId entry
		// exists. For example, proxyHostId 4 leads to proxyDao.getProxyHostById(4), and if that
		// host no longer exists the "proxy" key is simply left out.
		if(authService.getType().equals(AuthenticationServiceType.GOOGLE_OAUTH) 
				&& Objects.nonNull(authService.getConfigByName("proxyHostId"))) {
			ProxyHostDTO proxy = proxyDao.getProxyHostById(authService.getConfigByName("proxyHostId").getIntegerValue());
			if(Objects.nonNull(proxy)) {
				jsonAuthService.add("proxy", jsonFactory.createObjectBuilder()
						.add("id", proxy.getId()).add("name", proxy.getName()));
			}
		}
		
		jsonAuthService.add("config", jsonAuthServiceConfig);
	
		return jsonFactory.createObjectBuilder().add("authenticationService", jsonAuthService).build();
	}
	
	/**
	 * Creates the service row, writes an audit entry, then builds and stores the type-specific
	 * config from the request's "config" object.
	 */
	public void createAuthenticationService(JsonObject jsonRequest) throws Exception {
		
		UserDTO user = userSession.getCurrentUser();
		
		// Both keys are checked before anything is written; name, description, enabled and
		// mfaRequired are read unchecked, so a missing one throws from the JsonObject getter.
		if(!jsonRequest.containsKey("type"))
			throw new InputValidationException("No type object found.");
		if(!jsonRequest.containsKey("config"))
			throw new InputValidationException("No config object found.");
		
		AuthenticationServiceDTO authService = AuthenticationServiceDTO.builder()
				.name(jsonRequest.getString("name"))
				.description(jsonRequest.getString("description"))
				.enabled(jsonRequest.getBoolean("enabled"))
				.mfaRequired(jsonRequest.getBoolean("mfaRequired"))
				.type(AuthenticationServiceType.findByValue(jsonRequest.getInt("type")))
				.lastUpdateUserId(user.getId())
				.lastUpdateTime(new Date())
				.build();
		
		// The row is stored and audited before the config is parsed, so a missing or wrongly typed
		// config field throws after the service row and audit entry already exist.
		authServiceDao.createAuthenticationService(authService);
		auditLog.submit(user, "Authentication Service " + authService.getName() + " created. " + authService.toString());
		
		JsonObject jsonAuthServiceConfig = jsonRequest.getJsonObject("config");
		
		
		// Other types set no config here and reach setAuthenticationServiceConfig with whatever
		// config the builder left.
		switch(authService.getType()) {
			case LOCAL:
				List<AuthenticationServiceConfigDTO> config = new ArrayList<AuthenticationServiceConfigDTO>(3);
				// The salt comes from GenericFunctions.getRandomString(32), not from the request,
				// and is marked secure so reads return only the placeholder.
				config.add(new AuthenticationServiceConfigDTO("passwordSalt", ConfigurationValueType.STRING, 
						GenericFunctions.getRandomString(32), true));
				
				config.add(new AuthenticationServiceConfigDTO("passwordExpireDays", ConfigurationValueType.INTEGER, 
						jsonAuthServiceConfig.getInt("passwordExpireDays"), false));
				config.add(new AuthenticationServiceConfigDTO("maxLoginAttempts", ConfigurationValueType.INTEGER, 
						jsonAuthServiceConfig.getInt("maxLoginAttempts"), false));
				authService.setConfig(config);
				break;
				
			case LDAP:

				config = new ArrayList<AuthenticationServiceConfigDTO>(8);
				config.add(new AuthenticationServiceConfigDTO("ldapServiceURL", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("ldapServiceURL"), false));
				config.add(new AuthenticationServiceConfigDTO("ldapBindUserDN", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("ldapBindUserDN"), false));
				config.add(new AuthenticationServiceConfigDTO("ldapSearchRoot", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("ldapSearchRoot"), false));
				config.add(new AuthenticationServiceConfigDTO("ldapUserObjectName", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("ldapUserObjectName"), false));
				config.add(new AuthenticationServiceConfigDTO("allowPasswordChanges", ConfigurationValueType.BOOLEAN, 
						jsonAuthServiceConfig.getBoolean("allowPasswordChanges"), false));
				config.add(new AuthenticationServiceConfigDTO("maxLoginAttempts", ConfigurationValueType.INTEGER, 
						jsonAuthServiceConfig.getInt("maxLoginAttempts"), false));
				// The bind password is stored only after GenericFunctions.maskString with the
				// "ldapKey" entry from the key file, and is flagged secure.
				config.add(new AuthenticationServiceConfigDTO("ldapBindUserPassword", ConfigurationValueType.STRING, 
						GenericFunctions.maskString(jsonAuthServiceConfig.getString("ldapBindUserPassword"), 
						GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(),"ldapKey")), true));
				authService.setConfig(config);
				break;
				
			case GOOGLE_OAUTH:
				config = new ArrayList<AuthenticationServiceConfigDTO>(2);
				config.add(new AuthenticationServiceConfigDTO("clientId", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("clientId"), false));
				// The proxy is optional: each of the four checks must pass, so an absent, null,
				// id-less or null-id proxy stores no proxyHostId entry.
				if(jsonRequest.containsKey("proxy") && !jsonRequest.isNull("proxy")
						&& jsonRequest.getJsonObject("proxy").containsKey("id") && !jsonRequest.getJsonObject("proxy").isNull("id"))
					config.add(new AuthenticationServiceConfigDTO("proxyHostId", ConfigurationValueType.INTEGER, 
							jsonRequest.getJsonObject("proxy").getInt("id"), false));
				authService.setConfig(config);
				break;
	
			default:
				break;
		}
		
		// Stores the list just built for the service; for LOCAL that is three entries, for LDAP
		// seven, for GOOGLE_OAUTH one or two.
		authServiceDao.setAuthenticationServiceConfig(authService);
		
		// Keeps the static Google OAuth settings in step with what was just stored.
		if(authService.getType().equals(AuthenticationServiceType.GOOGLE_OAUTH)) {
			setGoogleOAuthConfiguration();
		}
		
		
		
	}
	
	/**
	 * Replaces the service row and its whole config from the request, carrying over secure values
	 * the client never sees.
	 */
	public void updateAuthenticationService(JsonObject jsonRequest) throws Exception {
		
		if(!jsonRequest.containsKey("type"))
			throw new InputValidationException("No type object found.");

		UserDTO currentUser = userSession.getCurrentUser();
		// The old record is needed only for its config, which supplies the stored salt and LDAP
		// bind password; the id is read with getInt and not checked.
		AuthenticationServiceDTO oldAuthService = authServiceDao.getAuthenticationServiceById(jsonRequest.getInt("id"));
		
		oldAuthService.setConfig(authServiceDao.getAuthenticationServiceConfiguration(oldAuthService.getId()));
		
		AuthenticationServiceDTO authService = AuthenticationServiceDTO.builder()
				.id(jsonRequest.getInt("id"))
				.name(jsonRequest.getString("name"))
				.description(jsonRequest.getString("description"))
				.enabled(jsonRequest.getBoolean("enabled"))
				.mfaRequired(jsonRequest.getBoolean("mfaRequired"))
				.type(AuthenticationServiceType.findByValue(jsonRequest.getInt("type")))
				.lastUpdateTime(new Date())
				.lastUpdateUserId(currentUser.getId())
				.build();
		
		// For the three listed types this list is replaced in the switch below; for any other type
		// it is the stored config that gets written back.
		authService.setConfig(authServiceDao.getAuthenticationServiceConfiguration(oldAuthService.getId()));
		
		// The row is updated and audited before the "config" key is checked, so a request without
		// config changes the row and then throws.
		authServiceDao.updateAuthenticationService(authService);
		
		log.info("Authentication Service " + authService.getName() + " updated by user.");
		auditLog.submit(currentUser, "Authentication Service " + authService.getName() + "updated. " + authService.toString());
		
		
		if(!jsonRequest.containsKey("config"))
			throw new InputValidationException("No config object found.");
		
		JsonObject jsonAuthServiceConfig = jsonRequest.getJsonObject("config");
		
		switch(authService.getType()) {
			case LOCAL:
				List<AuthenticationServiceConfigDTO> config = new ArrayList<AuthenticationServiceConfigDTO>(3);
				
				config.add(new AuthenticationServiceConfigDTO("passwordExpireDays", ConfigurationValueType.INTEGER, 
						jsonAuthServiceConfig.getInt("passwordExpireDays"), false));
				config.add(new AuthenticationServiceConfigDTO("maxLoginAttempts", ConfigurationValueType.INTEGER, 
						jsonAuthServiceConfig.getInt("maxLoginAttempts"), false));
				// The salt is copied from the old config, or null if it had none; the request
				// cannot change it.
				config.add(new AuthenticationServiceConfigDTO("passwordSalt", ConfigurationValueType.STRING, 
						oldAuthService.getConfigByName("passwordSalt") != null
								? oldAuthService.getConfigByName("passwordSalt").getValue() : null, true));
				authService.setConfig(config);
				break;
				
			// Every LDAP field, including ldapBindUserPassword, must be present in the request
			// config, since each is read with a throwing getter.
			case LDAP:

				config = new ArrayList<AuthenticationServiceConfigDTO>(8);
				config.add(new AuthenticationServiceConfigDTO("ldapServiceURL", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("ldapServiceURL"), false));
				config.add(new AuthenticationServiceConfigDTO("ldapBindUserDN", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("ldapBindUserDN"), false));
				config.add(new AuthenticationServiceConfigDTO("ldapSearchRoot", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("ldapSearchRoot"), false));
				config.add(new AuthenticationServiceConfigDTO("ldapUserObjectName", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("ldapUserObjectName"), false));
				config.add(new AuthenticationServiceConfigDTO("allowPasswordChanges", ConfigurationValueType.BOOLEAN, 
						jsonAuthServiceConfig.getBoolean("allowPasswordChanges"), false));
				config.add(new AuthenticationServiceConfigDTO("maxLoginAttempts", ConfigurationValueType.INTEGER, 
						jsonAuthServiceConfig.getInt("maxLoginAttempts"), false));
				// The placeholder means the password was left unchanged, so the stored value is kept
				if(!jsonAuthServiceConfig.getString("ldapBindUserPassword").equals("LookingForSomething?=)"))
					config.add(new AuthenticationServiceConfigDTO("ldapBindUserPassword", ConfigurationValueType.STRING, 
							GenericFunctions.maskString(jsonAuthServiceConfig.getString("ldapBindUserPassword"), 
							GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(),"ldapKey")), true));
				else
					config.add(new AuthenticationServiceConfigDTO("ldapBindUserPassword", ConfigurationValueType.STRING, 
							oldAuthService.getConfigByName("ldapBindUserPassword").getValue(), true));
				// If the placeholder came back and the old config had no ldapBindUserPassword
				// entry, the else branch above throws before this line.
				authService.setConfig(config);
				break;
				
			case GOOGLE_OAUTH:
				config = new ArrayList<AuthenticationServiceConfigDTO>(2);
				config.add(new AuthenticationServiceConfigDTO("clientId", ConfigurationValueType.STRING, 
						jsonAuthServiceConfig.getString("clientId"), false));
				// Unlike create, this requires a "proxy" key (null is allowed) and, when proxy is
				// not null, an "id" key, because isNull throws for a missing name.
				if(!jsonRequest.isNull("proxy") && !jsonRequest.getJsonObject("proxy").isNull("id"))
					config.add(new AuthenticationServiceConfigDTO("proxyHostId", ConfigurationValueType.INTEGER, 
							jsonRequest.getJsonObject("proxy").getInt("id"), false));
				authService.setConfig(config);
				break;
	
			default:
				break;
		}
		
		// Delete then insert: entries absent from the new list are gone afterwards, so clearing
		// the proxy drops the proxyHostId entry.
		authServiceDao.removeAuthenticationServiceConfiguration(authService.getId());
		authServiceDao.setAuthenticationServiceConfig(authService);
		
		log.info("Authentication service configuration for authentication service " + authService.getName() + " updated by user.");
		// The audit text is the config list's toString, so secure entries appear in their stored
		// form, the LDAP password masked.
		auditLog.submit(currentUser, "Authentication Service Configuration updated: " + authService.getConfig().toString());
		
		if(authService.getType().equals(AuthenticationServiceType.GOOGLE_OAUTH)) {
			setGoogleOAuthConfiguration();
		}
	}
	
	/**
	 * Copies the first GOOGLE_OAUTH service's clientId and optional proxy host into
	 * ApplicationConfiguration, or clears all three settings when none exists, and records the
	 * outcome under the OAuth setup status.
	 */
	public void setGoogleOAuthConfiguration() throws Exception {
		try {
			List<AuthenticationServiceDTO> authServices = authServiceDao.getAuthenticationServicesIdByAuthenticationType(AuthenticationServiceType.GOOGLE_OAUTH);
			if(authServices.size() > 0) {
				// Only the first service the DAO returns is used; any further GOOGLE_OAUTH
				// services are ignored here.
				AuthenticationServiceDTO authService = authServices.get(0);
				authService.setConfig(authServiceDao.getAuthenticationServiceConfiguration(authService.getId()));
				ApplicationConfiguration.setGoogleOAuthEnabled(true);
				// A service without a clientId entry makes this line throw, which lands in the
				// catch below with the old client id still in place.
				ApplicationConfiguration.setGoogleOAuthClientId(authService.getConfigByName("clientId").getStringValue());
				
				if(authService.getConfigByName("proxyHostId") != null) {
					ApplicationConfiguration.setGoogleOAuthProxyHostId(authService.getConfigByName("proxyHostId").getIntegerValue());
				} else {
					ApplicationConfiguration.setGoogleOAuthProxyHostId(null);
				}
			} else {
				ApplicationConfiguration.setGoogleOAuthEnabled(false);
				ApplicationConfiguration.setGoogleOAuthClientId(null);
				ApplicationConfiguration.setGoogleOAuthProxyHostId(null);
			}
			// Reached on both branches, so having no Google service at all still counts as "OK".
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.OAUTH_CONFIGURATION.friendlyName(), "OK");
		} catch(Exception e) {
			// The exception message is stored as the status text and the exception is rethrown, so
			// callers such as create or update fail after their own writes are done.
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.OAUTH_CONFIGURATION.friendlyName(), e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Deletes a service only when no user is assigned to it, removing its config before the
	 * service row.
	 */
	public void removeAuthenticationService(JsonObject jsonRequest) throws Exception {
        UserDTO user = userSession.getCurrentUser();
        AuthenticationServiceDTO authService = authServiceDao.getAuthenticationServiceById(jsonRequest.getInt("id"));
		
		if(Objects.isNull(authService)) {
			// The id is formatted into the message through the %s pattern passed to
			// InputValidationException.
			throw new InputValidationException("Authentication Service of id %s could not be found.", jsonRequest.getInt("id"));
		} else if(authServiceDao.getAuthenticationServiceUserCount(authService.getId()) > 0) {
			throw new InputValidationException("Authentication Service can not be removed: The are still users set to use this authentication service.");
		} else {
			// Config rows go first, so the service row is never removed while its config still
			// exists.
			authServiceDao.removeAuthenticationServiceConfiguration(authService.getId());
			authServiceDao.removeAuthenticationService(authService.getId());
		}
		
		// Audited only after both deletes succeed, since every other branch has already thrown.
		auditLog.submit(user, "Authentication Service " + authService.getName() + " deleted.");
		
		// Removing the Google service makes the refresh clear the static settings, or switch to
		// another GOOGLE_OAUTH service if one remains.
		if(authService.getType().equals(AuthenticationServiceType.GOOGLE_OAUTH)) {
			setGoogleOAuthConfiguration();
		}
		
	}
	
}
