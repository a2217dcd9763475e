package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.KeycloakUserIdentifier;
import com.renmerix.EndPointMonitor.CommonTier.Objects.SecureString;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The settings of an authentication service. AuthenticationServiceDAO stores each non-null field as one
 * EPM_AUTHENTICATIONSERVICECONFIG row (name = field name) and reads the rows back by reflection, so every
 * field must be a String, Integer, Boolean, enum, SecureString or ProxyHostDTO, and no other fields may be added.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthenticationServiceConfigDTO {
	// LOCAL. Never sent to or taken from JSON: creation makes it, an update keeps the stored one
	@JsonIgnore
	private String passwordSalt;
	private Integer passwordExpireDays;
	// LOCAL and LDAP
	private Integer maxLoginAttempts;
	private Boolean allowPasswordChanges;
	// LDAP
	private String ldapServiceURL;
	private String ldapSearchRoot;
	private String ldapUserObjectName;
	private String ldapBindUserDN;
	// Stored masked; shown to the console only as the placeholder that it sends back to keep the password
	private SecureString ldapBindUserPassword;
	// GOOGLE_OAUTH
	private String googleClientId;
	// GOOGLE_OAUTH: the proxy that the token check goes through, if any
	private ProxyHostDTO proxyHost;
	// KEYCLOAK
	private String keycloakUrl;
	private String keycloakRealm;
	private String keycloakClient;
	// KEYCLOAK: the token claim that gives the user's login name
	private KeycloakUserIdentifier keycloakUserIdentifier;
	private String loginButtonText;
}
