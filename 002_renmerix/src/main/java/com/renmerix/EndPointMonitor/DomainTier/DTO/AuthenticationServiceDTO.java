package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A way for console users to sign in (EPM_AUTHENTICATIONSERVICES): local passwords, LDAP, Google or Keycloak,
 * with the settings of its type in config.
 */
@Getter
@Setter
@ToString(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class AuthenticationServiceDTO extends BaseDTO {
	private String name;
	private String description;
	private Boolean enabled;
	private Boolean mfaRequired;
	private AuthenticationServiceType type;
	@Builder.Default
	private AuthenticationServiceConfigDTO config = new AuthenticationServiceConfigDTO();
}
