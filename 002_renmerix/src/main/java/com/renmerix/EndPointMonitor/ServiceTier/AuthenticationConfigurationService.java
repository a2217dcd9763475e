/*
 * Manages stored authentication services and keeps the in-memory copies in
 * ApplicationConfiguration in step with them. Create and update stamp the current user and
 * validate, where validation also fills defaults, then persist and audit. Afterwards they refresh
 * the cached Google or Keycloak settings when the type calls for it, and queue a
 * REFRESH_AUTHENTICATION action for controller hosts. Remove runs the same refresh and queue steps
 * after checking that no users depend on the service. refreshCachedAuthenticationServices rebuilds
 * both caches together and records the outcome in the setup statuses.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.AuthenticationServiceDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class AuthenticationConfigurationService {
	
	@Autowired
	AuditLoggingService auditLog;
	@Autowired
	AuthenticationServiceDAO authServiceDao;
	@Autowired
	NodeActionCreationService actionCreationService;
	@Autowired
	UserSessionService userSession;
	
	/**
	 * One factory is created with the instance and reused for the JSON this service builds; a null
	 * config gives default builder settings.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
	
	public JsonObject getBasicConfigById(Integer id) throws Exception {
		AuthenticationServiceDTO authService = authServiceDao.getById(id);
		// A missing id is reported as an input error here, whereas the other lookups raise
		// NotFoundException.
		if (Objects.isNull(authService)) throw new InputValidationException("Authentication service not found.");
		
		return jsonFactory.createObjectBuilder()
				.add("mfaRequired", authService.getMfaRequired().booleanValue())
				.add("type", authService.getType().name())
				.build();
	}
	
	public Map<String, String> getKeycloakInitConfiguration(Integer id) {
		AuthenticationServiceDTO authService = authServiceDao.getById(id);
		// A service of any other type is treated as not found, so this map only ever holds
		// Keycloak settings.
		if (Objects.isNull(authService) || !authService.getType().equals(AuthenticationServiceType.KEYCLOAK)) throw new NotFoundException("Authentication Service not found.");
		
		HashMap<String, String> config = new HashMap<>(3);
		config.put("url", authService.getConfig().getKeycloakUrl());
		config.put("realm", authService.getConfig().getKeycloakRealm());
		config.put("clientId", authService.getConfig().getKeycloakClient());
		
		return config;
	}
	
	public List<AuthenticationServiceDTO> searchAuthenticationServices(JsonObject request) {
		// Only the search text is taken from the request; an absent "search" key searches with an
		// empty string.
		return authServiceDao.search(request.getString("search", ""), 0);
	}
	
	public AuthenticationServiceDTO getAuthenticationServiceById(Integer id) throws Exception {
		AuthenticationServiceDTO authService = authServiceDao.getById(id);
		if (Objects.isNull(authService)) throw new NotFoundException("Authentication Service not found.");
		return authService;
	}
	
	public void createAuthenticationService(AuthenticationServiceDTO authService) throws Exception {
		// The last-update user is set before validation so it is part of what gets stored and
		// audited.
		authService.setLastUpdate(userSession.getCurrentUser());
		// Validation also writes defaults into the DTO (disabled, MFA required, and per-type
		// config values), so it must run before create for those defaults to be persisted.
		validateAuthenticationService(authService);
		authServiceDao.create(authService);
		auditLog.submit("Authentication Service created: %s", authService);
		
		// LDAP and LOCAL have no cached configuration here, so only Google and Keycloak trigger a
		// refresh; the controller action below is queued for every type.
		switch(authService.getType()) {
		case GOOGLE_OAUTH:
			this.refreshGoogleAuthenticationConfiguration();			
			break;
		case KEYCLOAK:
			this.refreshKeycloakConfiguration();
			break;
		}
		
		actionCreationService.createForHostType(NodeAction.REFRESH_AUTHENTICATION, HostType.CONTROLLER);
	}
	
	public void updateAuthenticationService(AuthenticationServiceDTO authService) throws Exception {
		AuthenticationServiceDTO current = authServiceDao.getById(authService.getId());
		if (Objects.isNull(current)) throw new InputValidationException("Authentication Service not found.");
		
		// The stored salt is copied in before validation, and validation only generates a salt
		// when the field is blank, so a LOCAL service keeps its existing salt across updates.
		authService.getConfig().setPasswordSalt(current.getConfig().getPasswordSalt());
		authService.setLastUpdate(userSession.getCurrentUser());
		validateAuthenticationService(authService);
		// A placeholder password keeps the stored bind password
		if (!Objects.isNull(authService.getConfig().getLdapBindUserPassword()) && authService.getConfig().getLdapBindUserPassword().equals("LookingForSomething?=)")) {
			authService.getConfig().setLdapBindUserPassword(current.getConfig().getLdapBindUserPassword());
		}
		authServiceDao.update(authService);
		auditLog.submit("Authentication Service updated: %s", authService);
		// Once a service is no longer Google, the switch below stops refreshing Google settings,
		// so this call reloads them from the remaining Google services; e.g. GOOGLE_OAUTH changed
		// to LDAP runs only this refresh.
		if (AuthenticationServiceType.GOOGLE_OAUTH.equals(current.getType()) && !AuthenticationServiceType.GOOGLE_OAUTH.equals(authService.getType())) this.refreshGoogleAuthenticationConfiguration();
		
		switch(authService.getType()) {
		case GOOGLE_OAUTH:
			this.refreshGoogleAuthenticationConfiguration();			
			break;
		case KEYCLOAK:
			this.refreshKeycloakConfiguration();
			break;
		}
		
		actionCreationService.createForHostType(NodeAction.REFRESH_AUTHENTICATION, HostType.CONTROLLER);
	}
	
	public void removeAuthenticationService(Integer id) {
		AuthenticationServiceDTO authService = authServiceDao.getById(id);
		if (Objects.isNull(authService)) throw new NotFoundException("Authentication Service not found.");
		// A service that any user still references cannot be removed; the count is checked before
		// anything is deleted.
		if (authServiceDao.getUserCount(authService) > 0) throw new InputValidationException("Authentication Service still in use, unable to remove at this time.");
		// The record is removed before the refresh below, so the reload no longer includes it.
		authServiceDao.remove(authService);
		
		switch(authService.getType()) {
		case GOOGLE_OAUTH:
			this.refreshGoogleAuthenticationConfiguration();			
			break;
		case KEYCLOAK:
			this.refreshKeycloakConfiguration();
			break;
		}
		actionCreationService.createForHostType(NodeAction.REFRESH_AUTHENTICATION, HostType.CONTROLLER);
	}
	
	public void refreshGoogleAuthenticationConfiguration() {
		List<AuthenticationServiceDTO> authServices = authServiceDao.getByType(AuthenticationServiceType.GOOGLE_OAUTH);
		
		// When several Google services exist, only the first one returned is used; with none, the
		// flag is turned off and the cached service cleared.
		if (!authServices.isEmpty()) {
			ApplicationConfiguration.setGoogleAuthenticationService(authServices.get(0));
			ApplicationConfiguration.setGoogleOAuthEnabled(true);
		} else {
			ApplicationConfiguration.setGoogleOAuthEnabled(false);
			ApplicationConfiguration.setGoogleAuthenticationService(null);
		}
		// The OAuth setup item is marked OK after either branch, since having no Google service is
		// a valid state.
		ApplicationConfiguration.setupStatuses.put(SetupStatusItems.OAUTH_CONFIGURATION.friendlyName(), "OK");
	}
	
	private void refreshKeycloakConfiguration() {
		// Unlike Google, all Keycloak services are cached as a list, and each call replaces the
		// whole previous list.
		ApplicationConfiguration.setKeycloakAuthenticationServices(authServiceDao.getByType(AuthenticationServiceType.KEYCLOAK));
	}
	
	public void refreshCachedAuthenticationServices() {
		try {
			this.refreshGoogleAuthenticationConfiguration();
			this.refreshKeycloakConfiguration();
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.OAUTH_CONFIGURATION.friendlyName(), "OK");
		} catch(Exception e) {
			// The failure message is stored as the setup status before the exception is rethrown,
			// so the status shows the cause and callers still see the failure.
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.OAUTH_CONFIGURATION.friendlyName(), e.getMessage());
			throw e;
		}
	}
	
	private void validateAuthenticationService(AuthenticationServiceDTO authService) {
		if (Objects.isNull(authService.getName()) || authService.getName().isBlank()) throw new InputValidationException("Authentication Service must have a name.");
		if (Objects.isNull(authService.getType())) throw new InputValidationException("Authentication Service must have a type.");
		// Missing flags get defaults rather than errors: the service is disabled and MFA is
		// required.
		if (Objects.isNull(authService.getEnabled())) authService.setEnabled(false);
		if (Objects.isNull(authService.getMfaRequired())) authService.setMfaRequired(true);
		
		switch (authService.getType()) {
		case GOOGLE_OAUTH:
			if (Objects.isNull(authService.getConfig().getGoogleClientId()) || authService.getConfig().getGoogleClientId().isBlank()) throw new InputValidationException("Google Client ID must be set for Google authentication.");
			break;
		case KEYCLOAK:
			if (Objects.isNull(authService.getConfig().getKeycloakUrl()) || authService.getConfig().getKeycloakUrl().isBlank()) throw new InputValidationException("Keycloak URL must be set to use Keycloak authentication.");
			if (Objects.isNull(authService.getConfig().getKeycloakRealm()) || authService.getConfig().getKeycloakRealm().isBlank()) throw new InputValidationException("Keycloak Realm must be set to use Keycloak authentication.");
			if (Objects.isNull(authService.getConfig().getKeycloakClient()) || authService.getConfig().getKeycloakClient().isBlank()) throw new InputValidationException("Keycloak Client must be set to use Keycloak authentication.");
			// The scheme check comes after the blank checks, so a missing URL reports the blank
			// message first and startsWith never sees null.
			if (!authService.getConfig().getKeycloakUrl().startsWith("http://") && !authService.getConfig().getKeycloakUrl().startsWith("https://")) throw new InputValidationException("Keycloak URL must start with http:// or https://");
			if (Objects.isNull(authService.getConfig().getLoginButtonText()) || authService.getConfig().getLoginButtonText().isBlank()) throw new InputValidationException("Login Button Text must be set to use Keycloak authentication.");
			break;
		case LDAP:
			if (Objects.isNull(authService.getConfig().getLdapServiceURL()) || authService.getConfig().getLdapServiceURL().isBlank()) throw new InputValidationException("LDAP Service URL must be set for LDAP authentication.");
			if (!authService.getConfig().getLdapServiceURL().startsWith("ldap://") && !authService.getConfig().getLdapServiceURL().startsWith("ldaps://")) throw new InputValidationException("LDAP Service URL must start with ldap:// or ldaps://");
			if (Objects.isNull(authService.getConfig().getLdapSearchRoot()) || authService.getConfig().getLdapSearchRoot().isBlank()) throw new InputValidationException("LDAP Search Root must be set for LDAP authentication.");
			if (Objects.isNull(authService.getConfig().getLdapUserObjectName()) || authService.getConfig().getLdapUserObjectName().isBlank()) throw new InputValidationException("LDAP User Object Name must be set for LDAP authentication.");
			if (Objects.isNull(authService.getConfig().getLdapBindUserDN()) || authService.getConfig().getLdapBindUserDN().isBlank()) throw new InputValidationException("LDAP Bind user DN must be set for LDAP authentication.");
			// Only null is rejected here, so an empty password passes; on update, the placeholder
			// swap to the stored password runs after this check.
			if (Objects.isNull(authService.getConfig().getLdapBindUserPassword())) throw new InputValidationException("LDAP Bind User Password must be set for LDAP authentication.");
			if (Objects.isNull(authService.getConfig().getAllowPasswordChanges())) authService.getConfig().setAllowPasswordChanges(false);
			break;
		case LOCAL:
			// A LOCAL service gets a 64-character random salt only when none is set; expiry
			// defaults to 90 days and password changes to off.
			if (Objects.isNull(authService.getConfig().getPasswordSalt()) || authService.getConfig().getPasswordSalt().isBlank()) authService.getConfig().setPasswordSalt(GenericFunctions.getRandomString(64));
			if (Objects.isNull(authService.getConfig().getPasswordExpireDays())) authService.getConfig().setPasswordExpireDays(90);
			if (Objects.isNull(authService.getConfig().getAllowPasswordChanges())) authService.getConfig().setAllowPasswordChanges(false);
			break;
		}
	}
	
}
